/*
 * Shows the student home screen: a greeting and study-stats header above a paged list that holds
 * either the student's tasks or their class activities. The list is built in two steps. The base
 * class calls onLoadPage, which asks the view model for the current tab and the selected status
 * filter. The result then arrives in showResult, which fills the header and finishes paging, while
 * createAdapter builds the list and its click handling from the same loaded data. The currentTab,
 * selectedTaskIndex and header views are state shared by the click handlers, the loader and the
 * adapter. A tab or filter change only updates that state and reloads the pager.
 */
package cn.alnora.learning.student.mvvm.view.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSCallback;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.entity.msg.HomeRedDotEvent;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.push.PushManager;
import cn.alnora.commonsdk.weight.CommonStatusBarHeightView;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.ActivityDetailBean;
import cn.alnora.learning.student.entity.AssignmentBean;
import cn.alnora.learning.student.entity.AssignmentStatusBean;
import cn.alnora.learning.student.entity.AssignmentTitleBean;
import cn.alnora.learning.student.entity.GetStudentIndexInfoResult;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.LearningStudentViewModel;
import cn.alnora.learning.student.study.adapter.ActivityTitleItem;
import cn.alnora.learning.student.study.adapter.StudentTaskItem;
import cn.alnora.learning.student.study.adapter.StudentTaskStatusItem;
import cn.alnora.learning.student.study.adapter.TaskTitleItem;

import com.google.android.material.appbar.AppBarLayout;
import com.xiaojinzi.component.impl.Router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click listener itself, so every header and title control is routed through the
 * single onClick switch on view id.
 */
public class LearningStudentFragment extends BaseAutoRecyclerLoadFragment<GetStudentIndexInfoResult, LearningStudentViewModel> implements View.OnClickListener {
    /**
     * The header controls below are all looked up in initHeaderViews. Until the first successful
     * load has called bindHeaderData, they are null.
     */
    private ImageView robotView;
    private TextView nameView;
    private ImageView scanView;
    private ImageView msgView;
    /**
     * Keeps the same instance that createViewModel returns, so initView's observer and the
     * class-activity click handler work on the model that loads the page.
     */
    private LearningStudentViewModel studentViewModel;
    // 头部相关
    private View headerView;
    /**
     * Title strip holding the two tabs and the status selector. It is installed as the collapsing
     * toolbar header rather than as a list row.
     */
    private View titleView;
    /**
     * Overlay added to the root container whose background follows the app bar offset; see
     * updateTitleBackground.
     */
    private CommonStatusBarHeightView statusBarHeightView;
    private ConstraintLayout totalStudyLayout;
    private LinearLayout myselfStudyLayout;
    private LinearLayout assignmentLayout;
    private LinearLayout performanceLayout;
    private LinearLayout myTaskLayout;
    private TextView myTaskText;
    private View myTaskIndicator;
    private LinearLayout myClassActivityLayout;
    private TextView myClassActivityText;
    private View myClassActivityIndicator;

    private TextView taskSelectorView;
    /**
     * Popup for the status filter, created lazily on the first tap and reused afterwards; it is
     * dismissed and cleared in onDestroy.
     */
    private TextListPopupWindow<AssignmentStatusBean> taskSelector;
    /**
     * Fixed once in initView to deadline, new, all and over, in that order. selectedTaskIndex is a
     * position in this list, not a status value.
     */
    private List<AssignmentStatusBean> taskStatusList = new ArrayList<>();

    private View redDotView;
    private TextView continuityView;
    private TextView alreadyView;
    private TextView leadView;

    /**
     * Defaults to 0, so the first load filters by the deadline status.
     */
    private int selectedTaskIndex;
    /**
     * 0 means the task tab and 1 means the class-activity tab; it decides both the load request
     * and which delegates createAdapter adds.
     */
    int currentTab = 0;
    /**
     * Scroll distance, in pixels, after which the status bar overlay turns solid. It starts at
     * 70dp and is replaced by the greeting height plus 40dp once the greeting has been measured.
     */
    private int headerOffset;

    private static final String TAG = LearningStudentFragment.class.getSimpleName();

    /**
     * Latest unread-message state received through the event bus. It is kept even while the header
     * does not exist yet, so bindHeaderData can apply it later.
     */
    private MsgRedDotBean redDotBean;

    /**
     * Status codes sent to the loader and to the item delegates through taskStatusList.
     */
    public static final int TYPE_DEADLINE = 1; // 	截止时间
    public static final int TYPE_NEW = 2; // 	新布置的任务
    public static final int TYPE_ALL = 3; // 	所有任务
    public static final int TYPE_OVER = 4; // 	所有已过截止时间的任务

    public static LearningStudentFragment newInstance() {
        LearningStudentFragment fragment = new LearningStudentFragment();
        return fragment;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        // Turns off the base bars; the header and the title strip built in initHeaderViews take
        // their place.
        this.setBarsEnabled(false, false);

        // The add order fixes the index that the popup reports back in onItemSelected.
        taskStatusList.add(new AssignmentStatusBean(getString(R.string.comm_task_type_deadline), TYPE_DEADLINE));
        taskStatusList.add(new AssignmentStatusBean(getString(R.string.comm_task_type_new), TYPE_NEW));
        taskStatusList.add(new AssignmentStatusBean(getString(R.string.comm_task_type_all), TYPE_ALL));
        taskStatusList.add(new AssignmentStatusBean(getString(R.string.comm_task_type_over), TYPE_OVER));

        // A non-null state carries the activity detail requested by a class-activity click, and
        // the screen opens its url in the study-task web page. Null data is ignored, so other
        // state updates do not navigate.
        this.studentViewModel.state.observe(this, uiState -> {
            Object detail = uiState.data;
            if (detail == null) {
                return;
            }
            ActivityDetailBean bean = (ActivityDetailBean) detail;
            Router.with(getActivity())
                    .host("cors")
                    .path("study_task")
                    .putString("webview_url", bean.url)
                    .forward();
        });

    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    protected void onLoadPage(long offset, int size, int action) {
        // Paging offset and size are not passed on: each request asks for the whole index for the
        // current tab and the chosen status, and `action` tells the base class how to merge the
        // answer.
        viewModel.loadIndexInfo(this.currentTab, this.taskStatusList.get(this.selectedTaskIndex).status, action);
    }

    @Override
    protected LearningStudentViewModel createViewModel() {
        // ViewModelProvider scoped to this fragment hands back the same instance for as long as
        // the fragment's store lives.
        this.studentViewModel = new ViewModelProvider(this).get(LearningStudentViewModel.class);
        return this.studentViewModel;
    }

    /**
     * Fills the header from the loaded index result in `data`. The header views are created here
     * on the first call only, so the order inside showResult matters: this must run after the base
     * class has stored the result.
     */
    private void bindHeaderData() {
        if (this.headerView == null) {
            this.initHeaderViews();
        }

        // Without a red-dot event received yet, the dot keeps its layout visibility.
        if (this.redDotBean != null) {
            this.redDotView.setVisibility(this.redDotBean.hasRedDot() ? View.VISIBLE : View.GONE);
        }

        // The greeting depends on the device's local hour: 5 to 11 gives morning, 12 to 17
        // afternoon, and 18 to 4 night. For example, 04:30 reads as night.
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
        String hourStr;
        if (hour >= 5 && hour < 12) {
            hourStr = this.getString(R.string.comm_morning);
        } else if (hour >= 12 && hour < 18) {
            hourStr = this.getString(R.string.comm_afternoon);
        } else {
            hourStr = this.getString(R.string.comm_night);
        }
        this.nameView.setText(hourStr.concat(this.getString(R.string.comm_hi)).concat(UserSession.getUserInfo().name));
        // The greeting's height is only known after layout, so a one-shot pre-draw listener
        // removes itself and then recomputes headerOffset. Returning false skips that one frame.
        this.nameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                nameView.getViewTreeObserver().removeOnPreDrawListener(this);
                LearningStudentFragment.this.headerOffset = LearningStudentFragment.this.nameView.getMeasuredHeight() + UiUtils.dpToPx(40);
                return false;
            }
        });

        // One 28dp size span is shared by the three stat texts. Each sets it on the leading number
        // and leaves the trailing unit text at normal size.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(UiUtils.dpToPx(28));
        String workingDaysStr = data.workDaysVo.dayNum + this.getString(R.string.comm_day);
        SpannableString spannableString = new SpannableString(workingDaysStr);
        // The span covers everything but the last character, the one-character day unit: for a day
        // count of 12 it enlarges the digits "12".
        spannableString.setSpan(absoluteSizeSpan, 0, workingDaysStr.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.continuityView.setText(spannableString);

        // 学习如果不大于0，就显示0分钟
        if (data.exciseTime <= 0) {
            data.exciseTime = 0;
        } else {
            // The stored study time in milliseconds becomes whole minutes, and a partial minute
            // counts once it reaches one second. For example, 61000 gives (61000+59000)/60000 = 2,
            // while 60500 gives 1. The value is written back into data.exciseTime.
            data.exciseTime = (data.exciseTime + 59000) / 60000;
        }
        String studyTime = data.exciseTime + this.getString(R.string.comm_minute);
        SpannableString spannableString2 = new SpannableString(studyTime);
        // Leaves the last two characters, the minute unit, at normal size.
        spannableString2.setSpan(absoluteSizeSpan, 0, studyTime.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.alreadyView.setText(spannableString2);

        String leadStr = data.overPercentage + this.getString(R.string.comm_percent_student);
        SpannableString spannableString3 = new SpannableString(leadStr);
        // Leaves the last three characters, the percent-of-students suffix, at normal size.
        spannableString3.setSpan(absoluteSizeSpan, 0, leadStr.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.leadView.setText(spannableString3);
    }

    @Override
    public void showResult(GetStudentIndexInfoResult resExtData, List data, int action) {
        super.showResult(resExtData, data, action);
        // Called after the base class so `data` already holds the new result; the header is built
        // here on the first success.
        this.bindHeaderData();
        // Ends the refresh or load-more indicator as successful. onRequestFailed ends it as
        // failed, so every load finishes one way or the other.
        this.pagingHelper.finishLoad(true);
    }

    @Override
    public void onRequestFailed(String errorMessage, int errorCode, int action) {
        super.onRequestFailed(errorMessage, errorCode, action);
        this.pagingHelper.finishLoad(false);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // Each first-page load builds a new list, which takes the same header view: it leaves the
        // old list first.
        UiUtils.removeFromParent(this.headerView);
        // Gives the list 15dp sides and bottom and a 10dp top. The empty view in
        // getDefaultEmptyView uses the same margins. clipToPadding(false) lets rows scroll through
        // the padding.
        int padding = UiUtils.dpToPx(15);
        int paddingTop = UiUtils.dpToPx(10);
        this.getRecyclerView().setPadding(padding, paddingTop, padding, padding);
        this.getRecyclerView().setClipToPadding(false);
        this.setRecyclerOverScrollType(2);
        // Hands the class list from the loaded index to the push manager each time the list is
        // rebuilt.
        PushManager.getInstance().updateClassInfo(UiUtils.getAppContext(), data.classInfoList);

        // Both tabs use the task list from the result. The delegates added below decide how each
        // row kind is drawn for the current tab.
        StudentCommonAdapter adapter = new StudentCommonAdapter(this.getContext(), data.taskList);
        if (currentTab == 0) {
            adapter.addItemDelegate(new TaskTitleItem());
            // The task delegate gets the server's current date and the chosen status so rows can
            // be drawn against that reference.
            adapter.addItemDelegate(new StudentTaskStatusItem(data.systemDate, taskStatusList.get(selectedTaskIndex).status));
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                    // Negative positions, such as a holder no longer bound, are ignored.
                    if (position < 0) {
                        return;
                    }
                    // The position counts the list's header view; the data index does not.
                    position -= getLoadMoreWrapper().getHeadersCount();
                    // Section title rows are not clickable. Other rows are read as AssignmentBean
                    // and open the task detail with their id and type.
                    if (adapter.getData().get(position) instanceof AssignmentTitleBean) {
                        return;
                    }
                    Router.with(LearningStudentFragment.this.getActivity()).host("cor").path("task_desc")
                            .putString("extra_data_1", ((AssignmentBean) data.taskList.get(position)).id)
                            .putInt("extra_data_2", ((AssignmentBean) data.taskList.get(position)).type).forward();

                }
            });
        } else {
            adapter.addItemDelegate(new ActivityTitleItem());
            // Class activities get the same date and status as task rows but use a different row
            // delegate.
            adapter.addItemDelegate(new StudentTaskItem(data.systemDate, taskStatusList.get(selectedTaskIndex).status));
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                    if (position < 0) {
                        return;
                    }
                    position -= getLoadMoreWrapper().getHeadersCount();
                    // Title rows are ignored here as in the task tab. Only AssignmentBean rows
                    // start a detail load, and the result reaches the state observer set up in
                    // initView.
                    if (adapter.getData().get(position) instanceof AssignmentTitleBean) {
                        return;
                    }
                    if (adapter.getData().get(position) instanceof AssignmentBean) {
                        AssignmentBean bean = (AssignmentBean) adapter.getData().get(position);
                        studentViewModel.loadAssignmentDetail(bean);
                    }
                }
            });
        }
        return adapter;
    }

    /**
     * Builds the header and the title strip once. It runs before any data is bound, so the tab
     * styling here must match currentTab = 0.
     */
    void initHeaderViews() {
        // Starts a load of the app configuration with no callback whenever the header is created.
        AppConfigManager.getInstance().loadConfig(null);
        this.headerView = LayoutInflater.from(this.getContext()).inflate(R.layout.leas_layout_home_header, null, false);
        this.titleView = LayoutInflater.from(this.getContext()).inflate(R.layout.leas_layout_home_title, null, false);
        this.setHeaderView(this.headerView);

        // The title strip becomes the collapsing toolbar header and the plain toolbar is hidden,
        // so the tabs stay pinned while the header scrolls away.
        this.setToolbarHeader(this.titleView);
        this.getToolbar().setVisibility(View.GONE);

        // The toolbar's content scrim is removed. The status bar overlay added next handles the
        // collapsed look through updateTitleBackground instead.
        this.getCollapsingToolbar().setContentScrim(null);
        this.statusBarHeightView = new CommonStatusBarHeightView(getContext());
        this.statusBarHeightView.setBackgroundResource(R.drawable.leas_shape_gradient_top);
        // Fills the width and wraps its own height, which the view sets to the status bar height.
        // It starts with the same gradient as the partly scrolled state.
        this.getRootContainer().addView(this.statusBarHeightView, new FrameLayout.LayoutParams(-1, -2));

        // Used until the greeting's measured height replaces it in bindHeaderData.
        this.headerOffset = UiUtils.dpToPx(70);

        this.robotView = this.headerView.findViewById(R.id.iv_robot);
        this.nameView = this.headerView.findViewById(R.id.leas_tv_name);
        this.scanView = this.headerView.findViewById(R.id.iv_leas_scan);
        this.msgView = this.headerView.findViewById(R.id.iv_leas_msg);
        this.redDotView = this.headerView.findViewById(R.id.v_red_dot);

        this.continuityView = this.headerView.findViewById(R.id.tv_continuity);
        this.alreadyView = this.headerView.findViewById(R.id.tv_already);
        this.leadView = this.headerView.findViewById(R.id.tv_lead);
        this.totalStudyLayout = this.headerView.findViewById(R.id.cl_total_study);

        this.myselfStudyLayout = this.headerView.findViewById(R.id.ll_leas_myself_study);
        this.assignmentLayout = this.headerView.findViewById(R.id.ll_my_assignment);
        this.performanceLayout = this.headerView.findViewById(R.id.ll_leas_performance);

        this.myTaskLayout = this.titleView.findViewById(R.id.ll_my_task);
        this.myTaskText = this.titleView.findViewById(R.id.tv_my_task);
        this.myTaskIndicator = this.titleView.findViewById(R.id.view_my_class_task);

        this.myClassActivityLayout = this.titleView.findViewById(R.id.ll_my_class_activity);
        this.myClassActivityText = this.titleView.findViewById(R.id.tv_my_class_activity);
        this.myClassActivityIndicator = this.titleView.findViewById(R.id.view_my_class_activity);
        this.taskSelectorView = this.titleView.findViewById(R.id.tv_task_selector);
        this.currentTab = 0;
        // Typeface styles 1 and 0 are bold and normal, the same pair set with named constants in
        // onClick.
        this.myTaskText.setTypeface(null, 1);
        this.myTaskText.setTextSize(17);
        this.myTaskIndicator.setVisibility(View.VISIBLE);
        this.taskSelectorView.setVisibility(View.VISIBLE);
        this.myClassActivityText.setTypeface(null, 0);
        this.myClassActivityText.setTextSize(15);
        this.myClassActivityIndicator.setVisibility(View.INVISIBLE);

        this.robotView.setOnClickListener(this);
        this.scanView.setOnClickListener(this);
        this.msgView.setOnClickListener(this);
        this.myselfStudyLayout.setOnClickListener(this);
        this.assignmentLayout.setOnClickListener(this);
        this.performanceLayout.setOnClickListener(this);
        this.taskSelectorView.setOnClickListener(this);
        this.myTaskLayout.setOnClickListener(this);
        this.myClassActivityLayout.setOnClickListener(this);

        // The guide shows once per user: the key includes the user id, and nothing is posted once
        // the flag is true.
        if (!PreferenceUtils.getBoolean("guide_student_task_new" + UserSession.getUserInfo().id)) {
            this.totalStudyLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Posted from the first global layout, so the guide receives views
                            // that already have sizes. The listener then removes itself so the
                            // event is posted only once.
                            EventBus2.getInstance().post(new GuideEvent(totalStudyLayout, 5, taskSelectorView));
                            totalStudyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }

    }

    private void requestCameraAndScan() {
        // Opens the class invite-code scanner only after the camera permission is granted; if it
        // is refused, a toast is shown.
        this.requestPermissions2(1001, new String[]{"android.permission.CAMERA"}, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... permissions) {
                Router.with(LearningStudentFragment.this.getActivity())
                        .host("leat")
                        .path("scan_class_invite_code")
                        .forward();
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... permissions) {
                LearningStudentFragment fragment = LearningStudentFragment.this;
                fragment.showToast(LearningStudentFragment.this.getString(R.string.comm_get_camera_permission_fail));
            }
        });
    }

    /**
     * verticalOffset from AppBarLayout is 0 when fully expanded and negative as it collapses. With
     * headerOffset at 210px, offset 0 gives transparent, -250 gives the solid page colour (since
     * -250 + 210 <= 0), and -100 keeps the gradient.
     */
    private void updateTitleBackground(int offset) {
        // Offsets can arrive before initHeaderViews has created the overlay.
        if (this.statusBarHeightView == null) {
            return;
        }

        if (offset == 0) {
            this.statusBarHeightView.setBackgroundColor(this.getResources().getColor(R.color.base_transparent));
        } else if (offset + headerOffset <= 0) {
            this.statusBarHeightView.setBackgroundColor(this.getResources().getColor(R.color.base_color_bg));
        } else {
            this.statusBarHeightView.setBackgroundResource(R.drawable.leas_shape_gradient_top);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelRedDot(HomeRedDotEvent event) {
        // The bean is stored before the lifecycle checks, so a hidden or not-yet-built header
        // still picks it up in bindHeaderData.
        redDotBean = event.redDotBean;
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.getActivity().isDestroyed()) {
            if (this.redDotView != null) {
                this.redDotView.setVisibility(this.redDotBean.hasRedDot() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onFragmentStop() {
        this.onPagerClick();
    }


    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        if (v.getId() == R.id.iv_leas_scan) {
            this.requestCameraAndScan();
        } else if (v.getId() == R.id.iv_robot) {
            AICSComponent.openService(getActivity(), new AICSCallback() {
                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "error:" + code + " msg:" + msg);
                }

                @Override
                public void onSuccess(Object obj) {
                    Log.e(TAG, "success:" + obj);
                }
            });
        } else if (v.getId() == R.id.iv_leas_msg) {
            // When no red-dot event has arrived yet, an empty MsgRedDotBean is sent so the message
            // screen always receives an object.
            Router.with(this.getActivity())
                    .host("leat")
                    .path("message_type")
                    .putSerializable("extra_data_1", this.redDotBean == null ? new MsgRedDotBean() : this.redDotBean)
                    .forward();
        } else if (v.getId() == R.id.ll_leas_myself_study) {
            Router.with(this.getActivity())
                    .host("leas")
                    .path("myself_study")
                    .forward();
        } else if (v.getId() == R.id.ll_my_assignment) {
            Router.with(this.getActivity())
                    .host("tss")
                    .path("tss_list")
                    .forward();
        } else if (v.getId() == R.id.ll_leas_performance) {
            Router.with(this.getActivity())
                    .host("leas")
                    .path("study_report")
                    .forward();
        } else if (v.getId() == R.id.tv_task_selector) {
            if (this.taskSelector == null) {
                // The popup receives the live taskStatusList. Picking an entry stores its index
                // and reloads, which runs onLoadPage with the new status.
                this.taskSelector = new TextListPopupWindow<AssignmentStatusBean>(this.taskSelectorView, this.taskStatusList, 5) {
                    @Override
                    public String getItemText(List<AssignmentStatusBean> items, int position) {
                        return items.get(position).name;
                    }

                    @Override
                    public void onItemSelected(String itemText, int itemIndex) {
                        LearningStudentFragment.this.taskSelectorView.setText(itemText);
                        selectedTaskIndex = itemIndex;
                        getLoadingPager().reload();
                    }

                    @Override
                    public void onVisibilityChanged(boolean expanded) {
                        // The arrow on the selector flips between up and down with the popup.
                        // Bounds must be set because setCompoundDrawables does not size the
                        // drawable.
                        Drawable drawable = LearningStudentFragment.this.getResources().getDrawable(expanded ? R.drawable.comm_icon_arrow_up : R.drawable.comm_icon_arrow_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        LearningStudentFragment.this.taskSelectorView.setCompoundDrawables((Drawable) null, (Drawable) null, drawable, (Drawable) null);
                    }
                };
            }

            // Opens with the current filter passed as the selected index.
            this.taskSelector.show(this.selectedTaskIndex);
        } else if (v.getId() == R.id.ll_my_task) {
            // Tapping the active tab does nothing, which avoids a needless reload.
            if (currentTab == 0) {
                return;
            }
            currentTab = 0;
            myTaskText.setTypeface(null, Typeface.BOLD);
            myTaskText.setTextSize(17);
            myTaskIndicator.setVisibility(View.VISIBLE);
            taskSelectorView.setVisibility(View.VISIBLE);
            myClassActivityText.setTypeface(null, Typeface.NORMAL);
            myClassActivityText.setTextSize(15);
            myClassActivityIndicator.setVisibility(View.INVISIBLE);

            // Reload refetches with currentTab = 0, and the new result rebuilds the list with the
            // task delegates.
            this.getLoadingPager().reload();
        } else if (v.getId() == R.id.ll_my_class_activity) {
            if (currentTab == 1) {
                return;
            }
            currentTab = 1;
            myTaskText.setTypeface(null, Typeface.NORMAL);
            myTaskText.setTextSize(15);
            myTaskIndicator.setVisibility(View.INVISIBLE);
            // The status selector is hidden on the activity tab, but onLoadPage still sends the
            // last chosen status.
            taskSelectorView.setVisibility(View.GONE);
            myClassActivityText.setTypeface(null, Typeface.BOLD);
            myClassActivityText.setTextSize(17);
            myClassActivityIndicator.setVisibility(View.VISIBLE);

            this.getLoadingPager().reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps its window from outliving the fragment, and clearing the
        // field makes a new instance get built if needed.
        if (this.taskSelector != null) {
            this.taskSelector.dismiss();
            this.taskSelector = null;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        // Passes every app bar offset on to the status bar overlay.
        this.updateTitleBackground(verticalOffset);
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        // The empty state is styled as a white rounded card whose 15dp side and bottom margins and
        // 10dp top margin match the list padding set in createAdapter.
        View emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.comm_layout_empty_student, this.getContentContainer(), false);
        TextView tipText = emptyView.findViewById(R.id.tv_tip);
        RelativeLayout layout = emptyView.findViewById(R.id.layout);
        layout.setBackgroundResource(R.drawable.comm_shape_white_corner_11);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int margin = UiUtils.dpToPx(15);
        layoutParams.setMargins(margin, UiUtils.dpToPx(10), margin, margin);
        layout.setPadding(0, UiUtils.dpToPx(74), 0, 0);
        tipText.setText(this.getString(R.string.comm_no_task_tip));
        return emptyView;
    }
}
