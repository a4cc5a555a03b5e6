/*
 * Shows one class's task list for a teacher, with a class-activities card above the rows and a
 * batch "manage" mode in which rows slide right to reveal check icons and a bottom bar slides up
 * with select-all and remove. loadData asks AllTaskViewModel for home data. The task list reaches
 * setData, and a LiveData of task events observed in initView answers the remove, end-time and
 * confirm requests made from row and bar clicks. The data list's isSelected flags, selectedCount,
 * editMode and the set of bound view holders are shared state that the click handlers, animations
 * and data updates must keep in step. The overflow menu is built once, on first use, and its item
 * positions shift with readOnly and scheduleMode.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.event.ChangeTermTimeEvent;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.entity.jgy.ChangeTaskTimeBean;
import cn.alnora.commonsdk.entity.jgy.ClassActivitiesItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherTaskItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.commonsdk.weight.SettingListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.view.activity.ClassPerformanceActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.CurrentTermActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskCheckAnswerAnalysisActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskDetailActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskModeSettingActivity;
import cn.alnora.learning.teacher.mvvm.viewmodel.AllTaskViewModel;
import cn.alnora.my.mvvm.view.activity.ClassSettingActivity;

import com.bigkoo.pickerview.c.b_2;
import com.bigkoo.pickerview.g.a_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Destription 所有任务页面
 */
public class ClassAllTasksFragment extends BaseRecyclerLoadFragment<List<TeacherTaskItemBean>, AllTaskViewModel> {

    private final static String TAG = ClassAllTasksFragment.class.getSimpleName();
    /**
     * The class this page shows, read from the "extra_data_1" argument in initView. Its startTime
     * and endTime are overwritten by ChangeTermTimeEvent and feed the end-time bounds and several
     * activity extras.
     */
    private TeacherHomeItemBean classInfo;
    /**
     * Read from the "read_only" argument. When true, the management menu items are left out, every
     * row gets the ended badge, and end-time editing is ignored.
     */
    private boolean readOnly;

    /**
     * Built lazily on the first right-icon click and reused afterwards, so its items reflect
     * readOnly and scheduleMode as they stood at that first click.
     */
    private SettingListPopupWindow moreMenu;

    /**
     * True while manage mode is on. It is set or cleared at the start of the slide animation, not
     * at its end, so a second call during an animation returns early.
     */
    private boolean editMode = false;
    private FrameLayout manageBar;
    private ImageView selectAllIcon;

    /**
     * Horizontal shift of a row's content in manage mode (40dp), set in initView.
     */
    private int selectOffset;
    /**
     * Height the bottom bar hides below the screen (50dp), used as a negative bottom margin.
     */
    private int manageBarHeight;
    private TextView removeText;
    /**
     * Must equal the number of data items whose isSelected is true. toggleSelection, select-all,
     * setData's carry-over and the removal handler each update it, and refreshSelectionUi reads
     * it.
     */
    private int selectedCount = 0;
    private CommonAdapter adapter;
    /**
     * Overwritten with server time on every row bind. convert also declares a local of the same
     * name for the end-time bounds.
     */
    private long currentTime;
    /**
     * Defaults to 1 and is replaced by the config's schMgtMode when a config exists. A value of 0
     * drops the publish-management menu item, the time arrow and time editing.
     */
    private int scheduleMode = 1;
    /**
     * Latest activities list from home event type 2, written by both home-event observers and read
     * when choosing the empty view.
     */
    private List<ClassActivitiesItemBean> activities;

    // 选择时间类型
    private boolean[] pickerTypes = new boolean[]{
            true, true, true, true, true, false};

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected AllTaskViewModel createViewModel() {
        // A provider keyed on this fragment scopes the view model to the fragment, so it outlives
        // configuration changes of the view.
        return new ViewModelProvider(this).get(AllTaskViewModel.class);
    }


    /**
     * Resets selection rather than building an adapter: it animates out of manage mode, clears
     * every flag and zeroes the count. The cancel button and setData, on an empty list in manage
     * mode, both call it.
     */
    private void setupAdapter() {
        exitEditMode(false);
        for (TeacherTaskItemBean item : data) {
            item.isSelected = false;
        }

        selectedCount = 0;
        refreshSelectionUi();
    }

    // 刷新选择UI
    private void refreshSelectionUi() {
        // The select-all icon is active only when every row is selected. With an empty list 0 ==
        // 0, so it shows as active.
        selectAllIcon.setActivated(selectedCount == data.size());
        // With nothing selected the button shows a faded red and a plain label. Otherwise it shows
        // solid red with the count, e.g. 3 selected gives "移除(3)".
        if (selectedCount == 0) {
            removeText.setBackgroundColor(getResources().getColor(R.color.comm_red_per_30));
            removeText.setText("移除");
        } else {
            removeText.setBackgroundColor(0xffff0000);
            removeText.setText("移除(" + selectedCount + ")");
        }
    }

    /**
     * Holds every holder passed to convert, so the enter and exit animations can move each bound
     * row. A holder is never removed here, and a set keeps a rebound holder from being added
     * twice.
     */
    private HashSet<ViewHolder> visibleHolders = new HashSet<>();

    /**
     * Does nothing if already editing or if there are no tasks to select.
     */
    private void enterEditMode() {
        if (editMode) {
            return;
        }

        if (data.size() == 0) {
            return;
        }

        // 播放动画，进入管理模式
        editMode = true;
        // With a single value the animator runs from 0 to selectOffset over 200ms.
        ValueAnimator animator = ValueAnimator.ofFloat(selectOffset).setDuration(200);
        animator.addUpdateListener(animation -> {
            for (ViewHolder holder : visibleHolders) {
                RelativeLayout contentLayout = holder.getView(R.id.rl_content);
                ImageView selectedIcon = holder.getView(R.id.iv_selected);

                // Each row slides right by the animated value while its check icon fades in and is
                // shown unchecked.
                contentLayout.setTranslationX((float) animation.getAnimatedValue());
                selectedIcon.setAlpha(animation.getAnimatedFraction());
                selectedIcon.setActivated(false);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) manageBar.getLayoutParams();
            // The margin runs from -manageBarHeight at fraction 0 to 0 at fraction 1. At fraction
            // 0.5 with a 50dp bar it is -25dp, half the bar showing.
            layoutParams.bottomMargin = (int) ((animation.getAnimatedFraction() - 1) * manageBarHeight);
            manageBar.setLayoutParams(layoutParams);
        });

        animator.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTermTimeEvent(ChangeTermTimeEvent e) {
        classInfo.startTime = e.startTime;
        classInfo.endTime = e.endTime;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishTaskEvent(PublishTaskEvent e) {
        // Reloads through the loading pager so a newly published task appears in the list.
        getLoadingPager().reload();
    }

    @Override
    protected void loadData(int mode) {
        // Home data is requested with the load mode and the class id. Its results drive the
        // activities header.
        viewModel.loadHomeData(mode, classInfo.id);
    }

    private void openTaskDetail(TeacherTaskItemBean item) {
        Intent intent = new Intent();
        intent.putExtra("task_info", buildAnalysisIntent(item));
        intent.putExtra("extra_data_2", readOnly);
        intent.setClass(getContext(), TaskDetailActivity.class);
        DensityUtils.startActivity(intent);
    }

    /**
     * Passes the task's id, resource id and name with the class term bounds as numbered extras.
     * readOnly goes in as extra_data_2.
     */
    private void openTaskModeSetting(TeacherTaskItemBean item) {
        Intent intent = new Intent(getActivity(), TaskModeSettingActivity.class);
        intent.putExtra("extra_data_1", item.id);
        intent.putExtra("extra_data_2", readOnly);
        intent.putExtra("extra_data_3", classInfo.startTime);
        intent.putExtra("extra_data_4", item.resourceId);
        intent.putExtra("extra_data_5", item.name);
        intent.putExtra("extra_data_6", classInfo.endTime);
        startActivity(intent);
    }

    @Override
    protected void onRightOneClick(View v) {
        if (moreMenu == null) {
            List<SettingListPopupWindow.PopupItem> items = new ArrayList<>();
            if (!readOnly) {
                items.add(new SettingListPopupWindow.PopupItem(getString(R.string.comm_manager_assignment), R.drawable.comm_icon_publish));
                if (scheduleMode != 0) {
                    items.add(new SettingListPopupWindow.PopupItem(getString(R.string.comm_manager_publish), R.drawable.comm_icon_setting_manage, !readOnly));
                }
            }
            items.add(new SettingListPopupWindow.PopupItem(getString(R.string.comm_class_score), R.drawable.comm_icon_setting_score));
            items.add(new SettingListPopupWindow.PopupItem(getString(R.string.comm_class_setting), R.drawable.comm_icon_setting_setting));
            if (!readOnly) {
                items.add(new SettingListPopupWindow.PopupItem(getString(R.string.leat_term_setting), R.drawable.comm_icon_setting_setting));
            }
            moreMenu = new SettingListPopupWindow(v, items, -UiUtils.dpToPx(3)) {
                @Override
                public void onItemSelected(int position) {
                    // The term setting comes last, after the positions handled below.
                    if (!readOnly && position == items.size() - 1) {
                        Intent intent = new Intent(getContext(), CurrentTermActivity.class);
                        // Sends classInfo.classId, whereas the home data request and class
                        // performance use classInfo.id.
                        intent.putExtra("classId", classInfo.classId);
                        DensityUtils.startActivity(intent);
                        return;
                    }
                    // Read-only menus hold only score and setting, so positions are shifted onto
                    // the full layout. E.g. with scheduleMode 1, tapping setting at position 1
                    // becomes 3, which is the class-setting case below.
                    if (readOnly) {
                        //只读模式下不显示 作业管理 上课模式设置
                        if (scheduleMode == 0) {
                            // With scheduleMode 0 the full layout lacks the publish item, so score
                            // is 1 and setting is 2, one shift fewer.
                            position += 1;
                        } else {
                            position += 2;
                        }
                    }
                    if (scheduleMode == 0) {
                        switch (position) {
                            // Opens the "tst_list" route on host "tst" with the class's classId
                            // and id.
                            case 0:
                                // 作业管理
                                Router.with(activity)
                                        .host("tst").path("tst_list")
                                        .putString("extra_data_1", classInfo.classId)
                                        .putString("extra_data_2", classInfo.id)
                                        .forward();
                                break;

                            // Class performance receives the class id, name, readOnly and the term
                            // bounds.
                            case 1:
                                // 课堂表现
                                Intent intent1 = new Intent(getContext(), ClassPerformanceActivity.class);
                                intent1.putExtra("extra_data_1", classInfo.id);
                                intent1.putExtra("extra_data_2", classInfo.name);
                                intent1.putExtra("extra_data_3", readOnly);
                                intent1.putExtra("extra_data_4", classInfo.startTime);
                                intent1.putExtra("extra_data_5", classInfo.endTime);
                                DensityUtils.startActivity(intent1);
                                break;

                            case 2:
                                // 班级设置
                                Intent intent = new Intent(getContext(), ClassSettingActivity.class);
                                intent.putExtra("extra_data_1", classInfo.classId);
                                intent.putExtra("extra_data_2", classInfo.name);
                                intent.putExtra("extra_data_3", readOnly);
                                DensityUtils.startActivity(intent);
                                break;
                            default:
                                break;

                        }
                    } else {
                        switch (position) {
                            case 0:
                                // 作业管理
                                Router.with(activity)
                                        .host("tst").path("tst_list")
                                        .putString("extra_data_1", classInfo.classId)
                                        .putString("extra_data_2", classInfo.id)
                                        .forward();
                                break;

                            // Only present when scheduleMode != 0. Starts manage mode, which does
                            // nothing on an empty list.
                            case 1:
                                //管理发布
                                enterEditMode();
                                break;

                            // Case labels here follow the full five-item layout. Their order in
                            // the source does not affect matching.
                            case 3:
                                // 班级设置
                                Intent intent = new Intent(getContext(), ClassSettingActivity.class);
                                intent.putExtra("extra_data_1", classInfo.classId);
                                intent.putExtra("extra_data_2", classInfo.name);
                                intent.putExtra("extra_data_3", readOnly);
                                DensityUtils.startActivity(intent);
                                break;

                            case 2:
                                // 课堂表现
                                Intent intent1 = new Intent(getContext(), ClassPerformanceActivity.class);
                                intent1.putExtra("extra_data_1", classInfo.id);
                                intent1.putExtra("extra_data_2", classInfo.name);
                                intent1.putExtra("extra_data_3", readOnly);
                                intent1.putExtra("extra_data_4", classInfo.startTime);
                                intent1.putExtra("extra_data_5", classInfo.endTime);
                                DensityUtils.startActivity(intent1);
                                break;

                            default:
                                break;

                        }
                    }

                }
            };
        }
        moreMenu.showAtAnchor();
    }


    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        setBarsEnabled(true, true);

        // getArguments() must be non-null and "extra_data_1" must hold a TeacherHomeItemBean, or
        // setTitle throws.
        readOnly = getArguments().getBoolean("read_only", false);

        classInfo = (TeacherHomeItemBean) getArguments().getSerializable("extra_data_1");
        setTitle(classInfo.name);

        // Without a config, scheduleMode keeps its default of 1.
        AppConfig config = AppConfigManager.getInstance().getConfig();
        if (config != null) {
            scheduleMode = config.schMgtMode;
        }

        Drawable drawable = getResources().getDrawable(R.drawable.comm_icon_setting);
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        drawable.mutate();
        drawable.setTint(Color.parseColor("#595959"));
        setRightOneIcon(drawable);

        // Converted once here. The animations, convert and bindBottomContainer read these values.
        selectOffset = UiUtils.dpToPx(40);
        manageBarHeight = UiUtils.dpToPx(50);

        ((AllTaskViewModel) viewModel).getTaskEvents().observe(this, response -> {
            // Task events are told apart by numeric type: 10081 removal done, 10083 end time
            // changed, 10085 confirm deletion, and the rest carry a message to show.
            switch (response.type) {
                // Walks from the end so removing index i does not shift an unvisited item. Going
                // forward from [a(sel), b(sel)], removing a would move b to 0 and skip it.
                case 10081:
                    for (int i = data.size() - 1; i >= 0; i--) {
                        if (data.get(i).isSelected) {
                            data.remove(i);
                        }
                    }

                    // Every selected row was just removed, so the count and bar return to the
                    // empty state.
                    selectedCount = 0;
                    refreshSelectionUi();

                    // When every task has been removed, edit mode is exited with its animation and
                    // the status view is shown.
                    if (data.size() > 0) {
                        getLoadMoreWrapper().replaceData((Collection) data);
                    } else {
                        exitEditMode(false);
                        showStatusView();
                    }
                    break;

                // Message-only outcome: the String payload is shown as a toast.
                case 10082:
                    showToast((String) response.data);
                    break;

                case 10083:
                    // The payload carries the position and the new end time for that row.
                    ChangeTaskTimeBean changeTaskTimeBean = (ChangeTaskTimeBean) response.data;
                    // pos is the adapter position captured when the row was bound and passed to
                    // changeTaskEndTime. It indexes data directly; the wrapper's rows count the
                    // activities header too.
                    data.get(changeTaskTimeBean.pos).endTime = changeTaskTimeBean.endTime;
                    getLoadMoreWrapper().notifyItemChanged(changeTaskTimeBean.pos + getLoadMoreWrapper().getHeadersCount());
                    showToast("截止时间设置成功");
                    break;

                case 10084:
                    showToast((String) response.data);
                    break;

                case 10085:
                    // The payload list is handed to showDeleteConfirm, whose dialog drives the
                    // next request.
                    showDeleteConfirm((List<TeacherTaskItemBean>) response.data);
                    break;

                case 10086:
                    showToast((String) response.data);
                    break;

                default:
                    break;
            }
        });

        // The guide flag is stored per user id. While it is false, the guide is triggered once the
        // right icon has been laid out, so it has a real position.
        if (!PreferenceUtils.getBoolean("guide_teacher_class_manage" + UserSession.getUserInfo().id)) {
            ImageView rightIcon = getTitleBar().getRightCustomView().findViewById(R.id.base_iv_custom_title_right_one);
            rightIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The GuideEvent is posted with the icon view and 1, after layout, so the
                    // icon's bounds are available.
                    EventBus2.getDefault().post(new GuideEvent(rightIcon, 1));
                    // Removing the listener right away keeps later layout passes from posting the
                    // event again.
                    rightIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Inflates the activities card, sizes it to the screen width less 30dp, and fills it from home
     * event type 2. type 1 adds a top margin for use as the empty view, and type 0 has none, for
     * use as the list header.
     */
    private View createActivitiesView(RecyclerView rv, int type) {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.leat_item_class_activities, rv, false);
        LinearLayout ll_class_activities = header.findViewById(R.id.ll_class_activities);

        LinearLayout ll_item_1 = header.findViewById(R.id.ll_item1);
        TextView mTvName1 = header.findViewById(R.id.tv_name1);

        LinearLayout ll_item_2 = header.findViewById(R.id.ll_item2);
        TextView mTvName2 = header.findViewById(R.id.tv_name2);

        ImageView mImgV1 = header.findViewById(R.id.imgv_1);
        ImageView mImgV2 = header.findViewById(R.id.imgv_2);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // E.g. a 1080px-wide screen at 3x density gives 1080 - 90 = 990px for the card.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int w = screenWidth - UiUtils.dpToPx(15 * 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 1) {
            params.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(15), UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        } else {
            params.setMargins(UiUtils.dpToPx(15), 0, UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        }
        ll_class_activities.setLayoutParams(params);

        ((AllTaskViewModel) viewModel).getHomeEvents().observe(this, response -> {
            switch (response.type) {
                case 2:
                    activities = (List<ClassActivitiesItemBean>) response.data;
                    // A null or empty list hides the whole card.
                    if (activities != null && activities.size() > 0) {
                        ll_class_activities.setVisibility(View.VISIBLE);

                        // One activity fills only the first row. With two or more, the first two
                        // fill the rows and the rest are not shown.
                        if (activities.size() == 1) {
                            ll_item_1.setVisibility(View.VISIBLE);
                            ll_item_2.setVisibility(View.GONE);

                            mTvName1.setText(activities.get(0).name);
                            // Types 21 to 24 each map to an icon. Any other type leaves the image
                            // view as it was.
                            switch (activities.get(0).type) {
                                case 21:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_21));
                                    break;
                                case 22:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_22));
                                    break;
                                case 23:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_23));
                                    break;
                                case 24:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_24));
                                    break;
                            }
                        } else {
                            ll_item_1.setVisibility(View.VISIBLE);
                            ll_item_2.setVisibility(View.VISIBLE);

                            mTvName1.setText(activities.get(0).name);
                            mTvName2.setText(activities.get(1).name);
                            switch (activities.get(0).type) {
                                case 21:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_21));
                                    break;
                                case 22:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_22));
                                    break;
                                case 23:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_23));
                                    break;
                                case 24:
                                    mImgV1.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_24));
                                    break;
                            }
                            switch (activities.get(1).type) {
                                case 21:
                                    mImgV2.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_21));
                                    break;
                                case 22:
                                    mImgV2.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_22));
                                    break;
                                case 23:
                                    mImgV2.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_23));
                                    break;
                                case 24:
                                    mImgV2.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_24));
                                    break;
                            }
                        }
                        // The card and both rows open the same activities list for this class,
                        // with typeFrom 0.
                        ll_class_activities.setOnClickListener(v -> {
                            Router.with(getActivity())
                                    .host("activities")
                                    .path("my_class_activities_list")
                                    .putInt("typeFrom", 0)
                                    .putString("classCourseId", classInfo.id)
                                    .putString("classCourseName", classInfo.name)
                                    .forward();
                        });
                        ll_item_1.setOnClickListener(v -> {
                            Router.with(getActivity())
                                    .host("activities")
                                    .path("my_class_activities_list")
                                    .putInt("typeFrom", 0)
                                    .putString("classCourseId", classInfo.id)
                                    .putString("classCourseName", classInfo.name)
                                    .forward();
                        });
                        ll_item_2.setOnClickListener(v -> {
                            Router.with(getActivity())
                                    .host("activities")
                                    .path("my_class_activities_list")
                                    .putString("classCourseId", classInfo.id)
                                    .putString("classCourseName", classInfo.name)
                                    .putInt("typeFrom", 0)
                                    .forward();
                        });
                    } else {
                        ll_class_activities.setVisibility(View.GONE);
                    }

                    break;

            }
        });
        return header;
    }

    /**
     * With a non-empty list, the names in that list are joined with "、" (e.g. "A、B") into the tip3
     * text. Otherwise the names of the selected rows go into the tip text. Either way, confirming
     * sends the ids of the rows selected in data to exportTasks.
     */
    private void showDeleteConfirm(List<TeacherTaskItemBean> list) {
        String title2 = getString(R.string.comm_delete_course_confirm_tip2);
        String name = "";
        String content = "";
        if (list != null && list.size() != 0) {
            title2 = getString(R.string.comm_delete_course_confirm_tip2);
            for (TeacherTaskItemBean taskItem : list) {
                if (TextUtils.isEmpty(name)) {
                    name = taskItem.name;
                } else {
                    name = name + "、" + taskItem.name;
                }
            }
            content = String.format(getString(R.string.comm_delete_course_confirm_tip3), name);
        } else {
            for (TeacherTaskItemBean taskItem : data) {
                if (taskItem.isSelected) {
                    if (TextUtils.isEmpty(name)) {
                        name = taskItem.name;
                    } else {
                        name = name + "、" + taskItem.name;
                    }
                }
            }
            content = String.format(getString(R.string.comm_delete_course_confirm_tip), name);
        }
        new ImageAlertDialog(getActivity())
                .setImageResource(R.drawable.comm_ic_dialog_warning)
                .setTitle(title2)
                .setContentText(content)
                .setConfirmListener(v -> {
                    List<String> ids = new ArrayList<>();
                    for (TeacherTaskItemBean taskItem : data) {
                        if (taskItem.isSelected) {
                            ids.add(taskItem.id);
                        }
                    }
                    ((AllTaskViewModel) viewModel).exportTasks(ids);
                })
                .show();
    }

    /**
     * Does nothing unless manage mode is on. Otherwise it reverses the enter animation: content
     * slides back, icons fade out and the bar sinks.
     */
    private void exitEditMode(boolean select) {
        if (!editMode) {
            return;
        }

        editMode = false;
        ValueAnimator animator = ValueAnimator.ofFloat(selectOffset, 0).setDuration(200);
        animator.addUpdateListener(animation -> {
            for (ViewHolder holder : visibleHolders) {
                RelativeLayout contentLayout = holder.getView(R.id.rl_content);
                ImageView selectedIcon = holder.getView(R.id.iv_selected);

                contentLayout.setTranslationX((float) animation.getAnimatedValue());
                selectedIcon.setAlpha(1 - animation.getAnimatedFraction());
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) manageBar.getLayoutParams();
            // At fraction 0.5 with a 50dp bar the margin is -25dp. At 1 the bar is fully below the
            // edge again.
            layoutParams.bottomMargin = (int) (animation.getAnimatedFraction() * -manageBarHeight);
            manageBar.setLayoutParams(layoutParams);
        });

        animator.start();
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup callback) {
        ((AllTaskViewModel) viewModel).getHomeEvents().observe(this, response -> {
            switch (response.type) {
                case 2:
                    activities = (List<ClassActivitiesItemBean>) response.data;
                    break;
            }
        });
        if (activities != null && activities.size() > 0) {
           return createActivitiesView(getRecyclerView(), 1);
        } else {
            if (readOnly) {
                return null;
            }

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.leat_layout_all_task_empty, null);
            TextView tipView = view.findViewById(R.id.tv_tip);

            Drawable drawable = getResources().getDrawable(R.drawable.leat_icon_navigation_add_pressed);
            // An ImageSpan needs bounds on its drawable, and here it is drawn 15dp square.
            drawable.setBounds(0, 0, UiUtils.dpToPx(15), UiUtils.dpToPx(15));
            ImageSpan imageSpan = new ImageSpan(drawable);

            SpannableString spannableString = new SpannableString("暂无进行中的必修内容\n您可点击下方 + 去发布");
            // Index 18 of the tip text is the "+" (10 characters, the newline at 10, then "您可点击下方
            // " at 11 to 17), so the icon replaces that character.
            spannableString.setSpan(imageSpan, 18, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipView.setText(spannableString);

            return view;
        }
    }

    @Override
    protected void setData(List<TeacherTaskItemBean> items) {
        if (editMode) {
            if (items == null || items.size() == 0) {
                setupAdapter();
            } else {
                // 老数据中，将选中的项放入到新数据中
                if (selectedCount != 0) {
                    HashSet<String> ids = new HashSet<>();
                    for (TeacherTaskItemBean item : data) {
                        if (item.isSelected) {
                            ids.add(item.id);
                        }
                    }

                    // The count is rebuilt from the new list, since ids no longer present drop
                    // out.
                    selectedCount = 0;
                    for (TeacherTaskItemBean item : items) {
                        if (ids.contains(item.id)) {
                            item.isSelected = true;
                            selectedCount++;
                        }
                    }

                    data = items;
                    refreshSelectionUi();
                }
            }
        }

        // Runs in every case, after any carry-over, so the list is shown with the updated flags.
        super.setData(items);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rv) {
        attachHeader(rv);
        getRecyclerView().setPadding(0, UiUtils.dpToPx(20),  0, 0);
        getRecyclerView().setClipToPadding(false);

        setRecyclerOverScrollType(2);

        adapter = new CommonAdapter<TeacherTaskItemBean>(getContext(), R.layout.leat_item_all_task, data) {

            @Override
            protected void convert(ViewHolder holder, TeacherTaskItemBean item, int position) {
                // Server time is read on every bind, so badges follow the server clock.
                currentTime = AppConfigManager.getInstance().getServerTime();
                visibleHolders.add(holder);

                RelativeLayout contentLayout = holder.getView(R.id.rl_content);
                ImageView selectedIcon = holder.getView(R.id.iv_selected);

                // Rows show the ended badge when read-only or past their end time. Otherwise they
                // show the new badge if created less than 3 days (259,200,000 ms) ago, e.g.
                // created 2 days ago shows it and 4 days ago shows none.
                if (readOnly || currentTime >= item.endTime) {
                    holder.setImageResource(R.id.iv_state, R.drawable.leat_ic_all_task_end).setVisible(R.id.iv_state, true);
                } else {
                    if (currentTime < item.createTime + 3 * 24 * 3600 * 1000L) {
                        holder.setImageResource(R.id.iv_state, R.drawable.leat_ic_all_task_new).setVisible(R.id.iv_state, true);
                    } else {
                        holder.setVisible(R.id.iv_state, false);
                    }
                }

                // The end-time bounds default to the class term.
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(classInfo.startTime);
                endCalendar.setTimeInMillis(classInfo.endTime);

                long currentTime = AppConfigManager.getInstance().getServerTime();

                // Past the term end, the bounds become now through the same instant ten years on.
                // E.g. server time in 2024 gives 2024 to 2034.
                if (currentTime > classInfo.endTime) {
                    startCalendar.setTimeInMillis(currentTime);
                    endCalendar.setTimeInMillis(currentTime);
                    endCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) + 10);
                }


                // The edit arrow beside the time shows only when scheduleMode != 0, for non-course
                // rows, and when not read-only.
                if (scheduleMode != 0) {
                    // 时间的右侧箭头
                    TextView timeView = holder.getView(R.id.tv_time);
                    Drawable rightDrawable;
                    if (item.type == 2 || readOnly) {
                        rightDrawable = null;
                    } else {
                        rightDrawable = getResources().getDrawable(R.drawable.leat_ic_edit_task_time);
                    }

                    if (rightDrawable != null) {
                        // setCompoundDrawables draws nothing for a drawable without bounds, so its
                        // intrinsic minimum size is set first.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    }
                    timeView.setCompoundDrawables(null, null, rightDrawable, null);
                }

                // Only the not-read-only case with scheduleMode != 0 labels the setting button as
                // a mode-setting action. Otherwise it reads as viewing the learning mode.
                if (readOnly) {
                    holder.setText(R.id.tv_class_check, UiUtils.getStringById(R.string.leat_task_check_answer_analysis))
                            .setText(R.id.tv_mode_setting, UiUtils.getStringById(R.string.leat_task_check_learning_mode));
                } else {
                    if (scheduleMode == 0) {
                        holder.setText(R.id.tv_class_check, UiUtils.getStringById(R.string.leat_task_check_answer_analysis))
                                .setText(R.id.tv_mode_setting, UiUtils.getStringById(R.string.leat_task_check_learning_mode));
                    } else {
                        holder.setText(R.id.tv_class_check, UiUtils.getStringById(R.string.leat_task_check_answer_analysis))
                                .setText(R.id.tv_mode_setting, UiUtils.getStringById(R.string.leat_task_learning_mode_set));
                    }
                }
                // Course rows (type 2) hide the training count and show v_mid and the setting
                // button. Other types show the count and hide the button.
                holder
                        .setText(R.id.tv_name, item.name)
                        .setText(R.id.tv_time, "截止时间：" + DateUtils.formatDate(item.endTime, "yyyy.MM.dd"))
                        .setText(R.id.tv_sum, item.publishCardNum + "个训练").setVisible(R.id.tv_sum, item.type != 2)
                        .setVisible(R.id.v_mid, item.type == 2)
                        .setVisible(R.id.rl_setting, item.type == 2)
                        .setOnClickListener(R.id.tv_time, v -> {

                            // Time clicks do nothing when read-only or with scheduleMode 0. In
                            // manage mode they toggle selection, and course rows ignore them.
                            if (readOnly) {
                                return ;
                            }

                            if (scheduleMode == 0) {
                                return;
                            }
                            if (editMode) {
                                toggleSelection(item, selectedIcon);
                            } else {
                                // 可点击编辑
                                if (item.type == 2) {
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(item.endTime);
                                // The callback skips an unchanged time. Otherwise it sends the new
                                // time with this bind's adapter position, which the 10083 handler
                                // uses to update the row.
                                a_2 pickerView = new b_2(mContext, (date, v1) -> {
                                    if (item.endTime == date.getTime()) {
                                        return;
                                    }
                                    ((AllTaskViewModel) viewModel).changeTaskEndTime(item, date.getTime(), position, classInfo);
                                })
                                        .a(calendar)
                                        .a(startCalendar, endCalendar)
                                        .i(15)
                                        .a(2.0F)
                                        .c(getResources().getColor(R.color.color_333333))
                                        .j(getResources().getColor(R.color.base_colorPrimary))
                                        .a(pickerTypes)
                                        .a();
                                // The rv_topbar view inside the built object gets a background
                                // with rounded top corners.
                                View rv_topbar = pickerView.a(R.id.rv_topbar);
                                rv_topbar.setBackground(getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11));
                                pickerView.l();
                            }
                        })
                        .setOnClickListener(R.id.rl_detail, v -> {
                            // Outside manage mode this opens answer analysis. Inside it, the same
                            // tap selects the row.
                            if (editMode) {
                                toggleSelection(item, selectedIcon);
                            } else {
                                openAnswerAnalysis(item);
                            }
                        })
                        .setOnClickListener(R.id.rl_setting, v -> {
                            // Outside manage mode this opens mode setting. Inside it, the tap
                            // toggles selection.
                            if (editMode) {
                                toggleSelection(item, selectedIcon);
                            } else {
                                openTaskModeSetting(item);
                            }
                        })
                ;

                // Covers get 3-unit rounded corners. On load failure the default cover is shown
                // with the same rounding.
                Glide.with(mContext).load(item.imgUrl)
                        .error(Glide.with(mContext).load(Integer.valueOf(R.drawable.comm_course_cover))
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(3))))
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(3)))
                        .into((ImageView) holder.getView(R.id.iv_cover));

                // 标签文字
                TextView typeView = holder.getView(R.id.tv_type);
                // Types 2, 3 and 8 get a label and badge shape. Other types keep whatever the
                // recycled view last showed.
                switch (item.type) {
                    case 2:
                        typeView.setText("课程");
                        typeView.setBackground(mContext.getResources().getDrawable(R.drawable.comm_shape_mark_course));
                        break;

                    case 3:
                        typeView.setText("训练");
                        typeView.setBackground(mContext.getResources().getDrawable(R.drawable.comm_shape_mark_train));
                        break;

                    case 8:
                        typeView.setText("实训计划");
                        typeView.setBackground(mContext.getResources().getDrawable(R.drawable.comm_shape_mark_train_plan));
                        break;

                    default:
                        break;
                }

                // Binding sets the position and alpha outright, so rows bound after an animation
                // appear already shifted or hidden.
                contentLayout.setTranslationX(editMode ? selectOffset : 0);
                selectedIcon.setAlpha(editMode ? 1 : 0);
                selectedIcon.setActivated(item.isSelected);

                // The check icon toggles selection even outside manage mode, where it is
                // transparent.
                holder.setOnClickListener(R.id.iv_selected, v -> {
                    toggleSelection(item, selectedIcon);
                });

            }
        };
        // Row-level taps count only in manage mode.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (editMode) {
                    ImageView selectedIcon = holder.itemView.findViewById(R.id.iv_selected);
                    // Adapter positions include the header rows. E.g. one header and position 3
                    // give data index 2.
                    TeacherTaskItemBean item = data.get(position - getLoadMoreWrapper().getHeadersCount());

                    toggleSelection(item, selectedIcon);
                }
            }
        });

       return adapter;
    }

    /**
     * The manage bar slides in from below, so the bottom container sits in a RelativeLayout.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.leat_fragment_all_tasks;
    }

    /**
     * The card built here becomes the list header with type 0 margins.
     */
    private void attachHeader(RecyclerView rv) {
        // 活动列表信息
        setHeaderView(createActivitiesView(rv, 0));
    }


    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    /**
     * The analysis screen receives the built task info and readOnly under "read_only".
     */
    private void openAnswerAnalysis(TeacherTaskItemBean item) {
        Intent intent = new Intent();
        intent.putExtra("task_info", buildAnalysisIntent(item));
        intent.putExtra("read_only", readOnly);
        intent.setClass(getContext(), TaskCheckAnswerAnalysisActivity.class);
        DensityUtils.startActivity(intent);
    }


    /**
     * Flips the flag and icon and moves the count by one, keeping selectedCount equal to the
     * number of selected items.
     */
    public void toggleSelection(TeacherTaskItemBean item, ImageView selectedIcon) {
        item.isSelected = !item.isSelected;
        selectedIcon.setActivated(item.isSelected);

        if (item.isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        refreshSelectionUi();
    }

    /**
     * courseId and courseName come from the task's id and name, startTime comes from its
     * createTime, and the class name and classId come from classInfo.
     */
    private AnswerAnalysisIntent buildAnalysisIntent(TeacherTaskItemBean item) {
        AnswerAnalysisIntent intent = new AnswerAnalysisIntent();

        intent.courseId = item.id;
        intent.courseName = item.name;
        intent.type = item.type;
        intent.endTime = item.endTime;

        intent.className = classInfo.name;
        intent.classId = classInfo.classId;

        intent.startTime = item.createTime;
        intent.resourceId = item.resourceId;
        return intent;
    }

    @Override
    protected void bindBottomContainer(FrameLayout container, Button addBtn) {
        manageBar = container;
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        View itemView = getLayoutInflater().inflate(R.layout.leat_layout_all_task_manage, container, true);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.bottomMargin = -manageBarHeight;
        container.setLayoutParams(layoutParams);

        selectAllIcon = itemView.findViewById(R.id.iv_selected_all);
        removeText = itemView.findViewById(R.id.tv_remove);
        itemView.findViewById(R.id.rl_selected_all).setOnClickListener(v -> {
            // The icon state decides the action: when everything is already selected it clears
            // all, and otherwise it selects all. notifyDataSetChanged then rebinds rows so their
            // icons match the flags.
            if (selectAllIcon.isActivated()) {
                for (TeacherTaskItemBean item : data) {
                    item.isSelected = false;
                }

                selectedCount = 0;
            } else {
                for (TeacherTaskItemBean item : data) {
                    item.isSelected = true;
                }

                selectedCount = data.size();
            }

            refreshSelectionUi();
            getLoadMoreWrapper().notifyDataSetChanged();
        });

        // Cancel clears the selection and animates out of manage mode.
        itemView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            setupAdapter();
        });

        removeText.setOnClickListener(v -> {
            // With no selection the button does nothing.
            if (selectedCount == 0) {
                return;
            }

            // Collects the selected ids in list order and sends them to loadTasksByIds. The
            // outcome arrives through the task events observed in initView.
            List<String> ids = new ArrayList<>();
            for (TeacherTaskItemBean item : data) {
                if (item.isSelected) {
                    ids.add(item.id);
                }
            }
            ((AllTaskViewModel) viewModel).loadTasksByIds(ids);
        });
    }
}
