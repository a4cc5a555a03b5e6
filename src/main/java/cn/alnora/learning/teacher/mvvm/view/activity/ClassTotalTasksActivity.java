/*
 * Sets up one class's task screen. The class bean and the read-only flag come from the intent, the
 * fragments are built from them, and a custom bottom bar hands each tab position straight to
 * switchFragment as an index into fragments. Fragments stay attached and are toggled with hide and
 * show, so each one is added to fl_content only the first time it is shown. The centre button
 * depends on schMgtMode from the app config, which is read before the bar is built.
 * UpdateMyClassListEvent and ArchiveTermEvent both close the screen, and guide events of type 1 or
 * 4 put a CommonGuideView on top.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.entity.event.UpdateMyClassListEvent;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppManager;
import cn.alnora.commonsdk.weight.CommonGuideView;
import cn.alnora.commonsdk.weight.CommonNavigationView;
import cn.alnora.commonsdk.weight.CommonTipDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.event.ArchiveTermEvent;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassAllTasksFragment;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassStudyResultFragment;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassStudySituationFragment;
import cn.alnora.learning.teacher.mvvm.view.weight.PublishTaskPopup;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassTotalTaskViewModel;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the class task screen: a bottom bar switches between the task list, class study
 * situation and term results fragments, and a centre button either opens the publish dialog or
 * explains that publishing is not allowed.
 */
public class ClassTotalTasksActivity extends BaseLoadActivity<Integer, ClassTotalTaskViewModel> implements CommonNavigationView.OnTabSelectedListener {
    public static final String TAG = ClassTotalTasksActivity.class.getSimpleName();
    private CommonNavigationView navigationView;
    /**
     * Indexed by tab position: 0 is the task list, 1 the study situation and 2 the results
     * fragment. Read-only mode leaves only index 0.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at the default 0, matching the first tab selected in initNavigation. switchFragment
     * reads it to know which fragment to hide and then overwrites it with the new position.
     */
    private int currentIndex; // 当前选中的导航栏id
    /*
     * 发布权限
     * 0：不允许
     * 1：允许（默认）
     */
    private int publishPermission = 1;
    /**
     * 当前班级
     */
    private TeacherHomeItemBean currentClass;
    /**
     * Read from the read_only extra. When true, only the task list fragment exists, the bar is
     * hidden and guide events are ignored.
     */
    private boolean readOnly;

    @Override
    protected View createSuccessView() {
        getTitleBar().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_total_tasks, null, false);
        // The order matters here. publishPermission is taken from schMgtMode before initNavigation
        // picks the centre button; with no config the default 1 stays, and only 0 changes the
        // behaviour. initFragments must run before initNavigation, because initNavigation ends
        // with switchFragment(0), which reads fragments.get(0).
        AppConfig config = AppManager.getInstance().getAppConfig();
        if (config != null) {
            publishPermission = config.schMgtMode;
        }
        initFragments();
        initNavigation(rootView);
        return rootView;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarFlags(false, false);
        // extra_data_1 is expected to hold a TeacherHomeItemBean. The check returns false when its
        // classId is null or empty.
        currentClass = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_1");
        readOnly = getIntent().getBooleanExtra("read_only", false);
        return !TextUtils.isEmpty(currentClass.classId);
    }

    private void initFragments() {
        // The task list and study situation fragments share this one Bundle; the term results
        // fragment reads the class's id and name. In read-only mode only the task list fragment
        // is created, so fragments holds a single entry.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_1", currentClass);
        bundle.putBoolean("read_only", readOnly);

        ClassAllTasksFragment firstFragment = new ClassAllTasksFragment();
        firstFragment.setArguments(bundle);
        fragments.add(firstFragment);

        if (!readOnly) {
            ClassStudySituationFragment secondFragment = new ClassStudySituationFragment();
            secondFragment.setArguments(bundle);
            fragments.add(secondFragment);

            Bundle resultBundle = new Bundle();
            resultBundle.putString("classId", currentClass.classId);
            resultBundle.putString("class_name", currentClass.name);
            ClassStudyResultFragment thirdFragment = new ClassStudyResultFragment();
            thirdFragment.setArguments(resultBundle);
            fragments.add(thirdFragment);
        }
    }

    private void initNavigation(View rootView) {
        // Two circular centre icons are loaded with Glide's CircleCrop: iv1 for the no-permission
        // case and iv2 for the publish case. Only the one added to the bar gets a click listener.
        ImageView iv1 = new ImageView(this);
        Glide.with(this)
                .load(R.drawable.leat_icon_navigation_add_pressed_false)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(iv1);
        ImageView iv2 = new ImageView(this);
        Glide.with(this)
                .load(R.drawable.leat_icon_navigation_add_pressed)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(iv2);
        navigationView = rootView.findViewById(R.id.bnv_bottom);
        int normalTextPadding = UiUtils.dpToPx(12);
        // In read-only mode the bar is hidden. The study situation and results items added below
        // are then never reachable, which matches fragments having only index 0.
        if (readOnly) {
            navigationView.addItem(R.drawable.leat_icon_my_task, R.drawable.leat_icon_my_task_sel, "我发布的", normalTextPadding, normalTextPadding, 11);
            navigationView.setVisibility(View.GONE);
        } else {
            // With permission 0, the first tab is labelled as already-published tasks and the
            // centre button only explains the restriction. Any other value makes the centre button
            // open PublishTaskPopup.
            if (publishPermission == 0) {
                navigationView.addItem(R.drawable.leat_icon_my_task, R.drawable.leat_icon_my_task_sel, "已发布的任务", normalTextPadding, normalTextPadding, 11);
                navigationView.addCenterView(iv1, 53, 53, 0);
                iv1.setOnClickListener(v -> showNoPermissionDialog());
            } else {
                navigationView.addItem(R.drawable.leat_icon_my_task, R.drawable.leat_icon_my_task_sel, "我发布的", normalTextPadding, normalTextPadding, 11);
                navigationView.addCenterView(iv2, 53, 53, 0);
                iv2.setOnClickListener(v -> showPublishDialog());
            }
        }

        // These two items are added in every mode after the first item, so they take positions 1
        // and 2, matching the study situation and results fragments.
        navigationView.addItem(R.drawable.leat_icon_study, R.drawable.leat_icon_study_sel, "班级学情", normalTextPadding, normalTextPadding, 11);
        navigationView.addItem(R.drawable.leat_icon_study, R.drawable.leat_icon_study_sel, getString(R.string.leat_daily_score_manage), normalTextPadding, normalTextPadding, 11);

        navigationView.setTabSelectedListener(this);

        navigationView.selectTab(0, false);

        // The first fragment is put on screen by calling switchFragment(0) directly, while
        // currentIndex is still 0.
        switchFragment(0);
    }

    @Override
    public void onTabSelected(int position) {
        switchFragment(position);
    }

    /**
     * When the position changes, the old fragment is hidden and the new one is added on first use
     * or shown again later. Example: going from 0 to 2 the first time hides the task list and adds
     * the results fragment; going back to 0 hides it and shows the task list. When both are 0, the
     * task list is added, or shown if hidden. Repeating the same non-zero position commits an
     * empty transaction.
     */
    private void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentIndex != position) {
            Fragment currentFragment = fragments.get(currentIndex);
            Fragment willShowFragment = fragments.get(position);
            if (!willShowFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fl_content, willShowFragment);
            } else {
                transaction.hide(currentFragment).show(willShowFragment);
            }
        } else if (currentIndex == 0 && 0 == position) {
            Fragment fragment = fragments.get(currentIndex);
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_content, fragment);
            } else if (fragment.isHidden()) {
                transaction.show(fragment);
            }
        }

        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, though that change is then not kept in the saved state.
        transaction.commitAllowingStateLoss();

        currentIndex = position;
    }

    private void showNoPermissionDialog() {
        new CommonTipDialog(this)
                .setIcon(R.drawable.comm_ic_dialog_warning)
                .setMessage("贵校目前使用的校管模式，不能发布任务，请联系校管理员发布任务哈～")
                .setButton(UiUtils.getString(cn.alnora.commonsdk.R.string.comm_i_know), R.drawable.comm_bg_purple_line_corners, R.color.base_colorPrimary)
                .show();
    }

    private void showPublishDialog() {
        // inTerm is true only strictly between the class's startTime and endTime, compared with
        // AppManager's current time. A time equal to either bound counts as outside the term.
        long currentMills = AppManager.getInstance().getCurrentTime();
        boolean inTerm = currentMills > currentClass.startTime && currentMills < currentClass.endTime;
        PublishTaskPopup dialog = new PublishTaskPopup(this, new PublishTaskPopup.PublishTypeListener() {
            @Override
            public void onTypeSelected(int position) {
                // The popup reports the chosen type as a position. Each case opens a route with
                // the current class attached, and a RuntimeException thrown while routing is
                // swallowed, so the screen stays open. Positions outside 0 to 3 do nothing.
                switch (position) {
                    case 0:
                        try {
                            Router.with(ClassTotalTasksActivity.this)
                                    .host("activities")
                                    .path("class_activities_list")
                                    .putSerializable("extra_data_3", currentClass)
                                    .forward();
                        } catch (RuntimeException ignore) {
                        }
                        break;
                    case 1:

                        try {
                            // This route starts from ActivityTracker's top activity rather than
                            // this one, and it passes the class under current_class instead of
                            // extra_data_3.
                            Router.with(ActivityTracker.getInstance().getTopActivity())
                                    .host("cor")
                                    .path("channel_list")
                                    .putString("extra_data_2", "发布课程")
                                    .putSerializable("current_class", currentClass)
                                    .forward();
                        } catch (RuntimeException ignore) {
                        }

                        break;
                    case 2:
                        try {
                            Router.with(ClassTotalTasksActivity.this)
                                    .host("tra")
                                    .path("tra_list")
                                    .putSerializable("extra_data_3", currentClass)
                                    .forward();
                        } catch (RuntimeException ignore) {
                        }
                        break;
                    case 3:
                        try {
                            // This is the same tra_list route as position 2, with extra_data_2 set
                            // to 1 added.
                            Router.with(ClassTotalTasksActivity.this)
                                    .host("tra")
                                    .path("tra_list")
                                    .putInt("extra_data_2", 1)
                                    .putSerializable("extra_data_3", currentClass)
                                    .forward();
                        } catch (RuntimeException ignore) {
                        }
                        break;
                }
            }
        }, inTerm);

        dialog.showAtBottom();
    }

    @Override
    protected ClassTotalTaskViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassTotalTaskViewModel.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMyClassListEvent(UpdateMyClassListEvent event) {
        // Finishes when the class list changes, skipping the call when the activity is already
        // finishing or destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideEvent(GuideEvent event) {
        int type = event.type;
        // Only guide types 1 and 4 are handled, and none in read-only mode, where the bottom bar
        // is hidden.
        if (type != 1 && type != 4) {
            return;
        }
        if (readOnly) {
            return;
        }
        // The guide view is added as a full-size child of the content root, which is cast to
        // FrameLayout. Each handled event adds another overlay.
        FrameLayout rootView = (FrameLayout) findViewById(android.R.id.content); //获取根节点视图
        CommonGuideView guideView = new CommonGuideView(this);
        rootView.addView(guideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guideView.showGuide(event.target, event.type);
    }

    @Override
    protected void loadData(int mode) {
        // Nothing is fetched: success is reported at once with 0, so this screen's content comes
        // from the intent extras and the fragments.
        onSuccess(0, mode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void archiveTermAndUpdate(ArchiveTermEvent event) {
        // An archived term also closes the screen, with the same finishing and destroyed guard as
        // the class-list event.
        if (!this.isFinishing() && !this.isDestroyed()) {
            finish();
        }
    }
}
