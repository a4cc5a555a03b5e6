/*
 * Main screen reached through the router path "main": a bottom tab bar over a content frame, with
 * one fragment per tab taken from provider services. checkInitBundle reads the starting tab from
 * the "tab_key" extra, builds the fragment list and binds course sync. createSuccessView inflates
 * the layout and builds the tabs, which show a fragment at once, so the fragment list must already
 * be filled by then. Tab positions from the bar, the intent or saved state are used directly as
 * indexes into the fragment list. currentTabIndex remembers the fragment on screen so the next
 * switch can hide it. Teachers get four tabs and a teacher learning fragment; other users also get
 * the interaction tab.
 */
package cn.alnora.utalk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSConfig;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.viewmodel.TokenViewModel;
import cn.alnora.commonsdk.router.fragment.course.CourseFragmentProvider;
import cn.alnora.commonsdk.router.fragment.interact.InteractFragmentProvider;
import cn.alnora.commonsdk.router.fragment.my.MyFragmentProvider;
import cn.alnora.commonsdk.router.fragment.studentlearning.StudentLearningFragmentProvider;
import cn.alnora.commonsdk.router.fragment.teacherlearning.TeacherLearningFragmentProvider;
import cn.alnora.commonsdk.router.fragment.training.TrainingFragmentProvider;
import cn.alnora.commonsdk.weight.CommonGuideView;
import cn.alnora.commonsdk.weight.CommonNavigationView;
import cn.alnora.course.study.localserver.misc.LocalServerHelper;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.course.study.websocket.WebSocketManager;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.umeng.socialize.UMShareAPI;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@RouterAnno(path = "main", desc = "主界面")
public class MainActivity extends BaseLoadActivity<UserInfo, TokenViewModel> implements CommonNavigationView.OnTabSelectedListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private CommonNavigationView navigationView;
    private FrameLayout contentLayout;
    private View rootView;
    /**
     * Fragments in tab order; a tab position is used directly as an index, so this list lines up
     * with the tab bar only when every needed provider was found.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the quit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime;
    /**
     * Index of the fragment on screen; it starts at 0, so the first switch treats fragment 0 as
     * the one to hide.
     */
    private int currentTabIndex;
    /**
     * Tab requested by the "tab_key" extra or by saved state, 0 when absent.
     */
    private int initialTabIndex;

    /**
     * Adds the target fragment on first use, tagged with its simple class name for restoreFragment
     * to find after recreation. Example: starting tab 2 with currentTabIndex 0 hides fragment 0
     * and adds fragment 2, while starting tab 0 takes the same-index branch and adds fragment 0.
     */
    private void switchFragment(int to) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int from = currentTabIndex;
        if (from != to) {
            Fragment fFrom = fragments.get(from);
            Fragment fTo = fragments.get(to);
            if (!fTo.isAdded()) {
                ft.hide(fFrom)
                        .add(R.id.fl_content, fTo, fTo.getClass().getSimpleName())
                        .show(fTo);
            } else {
                ft.hide(fFrom).show(fTo);
            }
        } else {
            // When from equals to, only index 0 gets work: it is added if missing or shown if
            // hidden; any other repeated index commits an empty transaction.
            if (from == 0 && to == 0) {
                Fragment fFrom = fragments.get(from);
                if (!fFrom.isAdded()) {
                    ft.add(R.id.fl_content, fFrom, fFrom.getClass().getSimpleName());
                } else if (fFrom.isHidden()) {
                    ft.show(fFrom);
                }
            }
        }
        // commitAllowingStateLoss lets the switch run even after onSaveInstanceState, where commit
        // would throw; such a change may be lost on restore.
        ft.commitAllowingStateLoss();
        // Set after the transaction is queued, so the next call hides this fragment.
        currentTabIndex = to;
    }

    private void switchFragmentById(int tabId) {
        LogUtils.debugWithTag(TAG, " switchFragmentById : " + tabId);
        switchFragment(tabId);
    }

    /**
     * 初始化底部Tab
     */
    private void initNavigation() {
        // Both views come from rootView, so this must run after the layout is inflated in
        // createSuccessView.
        navigationView = rootView.findViewById(R.id.bnv_bottom);
        contentLayout = rootView.findViewById(R.id.fl_content);
        UserSession.isTeacher();
        // Tab order must match the fragment order in initFragments: learning, course, training,
        // interaction for non-teachers only, then the my page.
        navigationView.addTab(R.drawable.comm_icon_home, R.drawable.comm_icon_home_sel, "首页");

        navigationView.addTab(R.drawable.comm_icon_course, R.drawable.comm_icon_course_sel, "课程");

        navigationView.addTab(R.drawable.comm_icon_train, R.drawable.comm_icon_train_sel, "训练");

        if (!UserSession.isTeacher()) {
            navigationView.addTab(R.drawable.comm_icon_interact, R.drawable.comm_icon_interact_sel, "互动");
        }

        navigationView.addTab(R.drawable.comm_icon_me, R.drawable.comm_icon_me_sel, "我的");

        navigationView.setTabSelectedListener(this);
        // Marks the starting tab in the bar; the fragment for it is shown by a separate call so
        // bar and content stay in step.
        navigationView.selectTab(initialTabIndex, false);
        switchFragmentById(initialTabIndex);
    }

    /**
     * Rebuilds the AICS config with the user's SSO id, numeric id as text and user name; does
     * nothing when there is no user or no config yet.
     */
    private void updateAicsUser() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        AICSConfig config = AICSComponent.getConfig();
        if (config != null) {
            AICSComponent.updateConfig(config.newBuilder().setSSOId(userInfo.ssoId)
                    .setUserId(String.valueOf(userInfo.id)).setUserName(userInfo.username).build());
        }
    }

    /**
     * 初始化课程同步
     */
    private void initCourseSync() {
        // The application context is passed, so the binding does not hold this activity instance.
        ServiceConnector.getInstance().bindWebServer(AppContextHolder.getAppContext());
    }

    /**
     * With null state the new fragment is used. After recreation the fragment manager may already
     * hold one under the simple-class-name tag set in switchFragment, and reusing it avoids a
     * second copy in the content frame; the new fragment is the fallback.
     */
    private Fragment restoreFragment(Bundle savedInstanceState, Fragment newFragment) {
        if (savedInstanceState == null) {
            return newFragment;
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(newFragment.getClass().getSimpleName());
            if (fragment != null) {
                return fragment;
            } else {
                return newFragment;
            }
        }
    }

    /**
     * Fragments are added in tab order. A missing provider is skipped, so every later fragment
     * moves down one index.
     */
    private void initFragments(Bundle savedInstanceState) {
        StudentLearningFragmentProvider stuLearningProvider = ServiceManager.get(StudentLearningFragmentProvider.class);
        TeacherLearningFragmentProvider teacherLearningProvider = ServiceManager.get(TeacherLearningFragmentProvider.class);
        TrainingFragmentProvider trainingProvider = ServiceManager.get(TrainingFragmentProvider.class);
        CourseFragmentProvider myCourseProvider = ServiceManager.get(CourseFragmentProvider.class);

        InteractFragmentProvider interactProvider = ServiceManager.get(InteractFragmentProvider.class);
        MyFragmentProvider myProvider = ServiceManager.get(MyFragmentProvider.class);
        // Teachers get the teacher learning fragment in slot 0 and, below, no interaction
        // fragment, matching their four tabs.
        if (UserSession.isTeacher()) {
            if (teacherLearningProvider != null) {
                Fragment tFragment = teacherLearningProvider.getTeacherLearningFragment();
                fragments.add(restoreFragment(savedInstanceState, tFragment));
            }
        } else {
            if (stuLearningProvider != null) {
                Fragment sFragment = stuLearningProvider.getStudentLearningFragment();
                fragments.add(restoreFragment(savedInstanceState, sFragment));
            }
        }
        if (myCourseProvider != null) {
            Fragment coFragment = myCourseProvider.getCourseFragment();
            fragments.add(restoreFragment(savedInstanceState, coFragment));
        }
        if (trainingProvider != null) {
            Fragment traFragment = trainingProvider.getTrainingFragment();
            fragments.add(restoreFragment(savedInstanceState, traFragment));
        }

        if (!UserSession.isTeacher() && interactProvider != null) {
            Fragment inteFragment = interactProvider.getInteractFragment();
            fragments.add(restoreFragment(savedInstanceState, inteFragment));
        }
        if (myProvider != null) {
            Fragment myFragment = myProvider.getMyFragment();
            fragments.add(restoreFragment(savedInstanceState, myFragment));
        }
    }


    @Override
    protected View createSuccessView() {
        AnalyticsTracker.bindUserId(UserSession.getUserInfo().id);
        CourseCoverManager.getInstance().load();

        rootView = LayoutInflater.from(this).inflate(R.layout.app_activity_main, null);
        // 初始化底部导航
        initNavigation();
        updateAicsUser();
        return rootView;
    }


    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Starting tab from the intent, 0 when the extra is absent.
        initialTabIndex = getIntent().getIntExtra("tab_key", 0);
        // Built here so the list is ready for the tab setup; the bundle is treated as saved state,
        // and a null bundle means fresh fragments.
        initFragments(bundle);
        AnalyticsTracker.getInstance().bindUser(UserSession.getUserInfo());
        setTitleBarFlags(false, false);
        setTitleBarCompact(false);
        initCourseSync();
        return super.checkInitBundle(bundle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so share flows started from this activity
        // receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the log client and web socket here ends both connections together with the main
        // screen.
        LogClient.getInstance().disconnect();
        WebSocketManager.getInstance().close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideEvent(GuideEvent guideEvent) {
        // Only guide types 2, 3 and 5 are handled; any other type returns before a guide view is
        // created.
        switch (guideEvent.type){
            case 2:
            case 5:
            case 3:
                break;
            default:
                return;

        }

        FrameLayout contentView = findViewById(android.R.id.content);
        CommonGuideView guideView = new CommonGuideView(this);
        // Type 5 also needs a next target; without one the guide view is never attached and
        // nothing is shown.
        if (guideEvent.type == 5) {
            View tNext = guideEvent.targetNext;
            if (tNext == null) {
                return;
            }
            guideView.setTargetNext(tNext);
        }
        // Added last as a full-size child of the content frame, so the guide covers the whole
        // screen on top of the existing views.
        contentView.addView(guideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guideView.show(guideEvent.target, guideEvent.type);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Double-back to exit: a first press shows the quit toast and stamps the time, and a
        // second within 1000 ms exits. Example: presses at 0 and 700 ms exit, while presses at 0
        // and 1500 ms show the toast twice.
        long now = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (now - lastBackPressTime > 1000) {
                showToast(getString(R.string.comm_app_quit));
                lastBackPressTime = now;
            } else {
                // Before closing everything, a LocalServerHelper instance is posted on EventBus2
                // for its subscribers.
                EventBus2.getDefault().post(new LocalServerHelper());
                ActivityTracker.getInstance().finishAll();
                finish();
            }
        } else {
            // Every key, back included, returns false, so this method never reports an event as
            // consumed.
            return false;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tab is re-read from the new intent; before the tabs exist it is only stored, and
        // initNavigation applies it later.
        initialTabIndex = intent.getIntExtra("tab_key", 0);
        if (navigationView == null) return;
        navigationView.selectTab(initialTabIndex, false);
        switchFragmentById(initialTabIndex);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing, so a restore without a saved tab goes to the
        // first tab.
        initialTabIndex = savedInstanceState.getInt("tab_key");
        if (navigationView != null) {
            navigationView.selectTab(initialTabIndex, false);
            switchFragmentById(initialTabIndex);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the tab shown so onRestoreInstanceState can return to it; super is not called, so
        // only this value is written here.
        outState.putInt("tab_key", navigationView.getCurSelected());
    }

    @Override
    public boolean isEventBusEnabled() {
        // Enables event-bus delivery for this activity, which onGuideEvent depends on.
        return true;
    }


    @Override
    protected TokenViewModel createViewModel() {
        // Scoped to this activity, so the same TokenViewModel survives configuration changes.
        return new ViewModelProvider(this).get(TokenViewModel.class);
    }

    @Override
    public boolean isPermissionDialogEnabled() {
        return false;
    }

    @Override
    protected void loadData(int mode) {
        // With no token, one is requested first. Otherwise the cached user info is used at once
        // with the given mode.
        if (TextUtils.isEmpty(UserSession.getUserToken())) {
            viewModel.requestToken(mode);
        } else {
            onSuccess(UserSession.getUserInfo(), mode);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // The bar's position is passed straight through as the fragment index.
        switchFragmentById(position);
    }

}
