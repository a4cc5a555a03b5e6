/*
 * Teacher home screen: once the view model loads the home info, the screen shows a header of
 * totals and a list of class courses, laid over a background view that shrinks as the page
 * scrolls. initView inflates that background and wires its icons. createSuccessView builds the
 * content, computes the scroll thresholds and adds the background to the root container, and
 * setData refreshes the same views after later loads. EventBus subscribers edit the cached data in
 * place for student deletions and term-time changes, update the message red dot, and reload
 * through onPagerClick on archive or class-list events.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSCallback;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.ChangeTermTimeEvent;
import cn.alnora.commonsdk.entity.event.DeleteStudentEvent;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.entity.event.UpdateMyClassListEvent;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeInfoBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.msg.HomeRedDotEvent;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.push.PushManager;
import cn.alnora.commonsdk.weight.CommonSuffixTextView;
import cn.alnora.commonsdk.weight.SettingListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.event.ArchiveTermEvent;
import cn.alnora.learning.teacher.mvvm.view.activity.ClassTotalTasksActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.HistoryClassActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.MessageTypeActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScanClassInviteCodeActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TotalClassesListActivity;
import cn.alnora.learning.teacher.mvvm.view.adapter.LearningTeacherAdapter;
import cn.alnora.learning.teacher.mvvm.viewmodel.LearningTeacherViewModel;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class LearningTeacherFragment extends BaseLoadFragment<TeacherHomeInfoBean, LearningTeacherViewModel> implements View.OnClickListener {
    private static final String TAG = LearningTeacherFragment.class.getSimpleName();
    private View redDotView, homeBgView;
    private ImageView robotIcon, settingIcon, messageIcon;
    private TextView classSumText;
    private TextView studentSumText;
    private TextView courseSumText;
    private TextView trainSumText;
    private CommonSuffixTextView welcomeText;
    private NestedScrollView scrollView;
    private RecyclerView courseRecyclerView;
    private LearningTeacherAdapter courseAdapter;
    private LinearLayout emptyLayout;
    private SettingListPopupWindow settingPopup;
    private MsgRedDotBean redDotBean;
    /**
     * Latest vertical scroll of the content, stored on every scroll event so that
     * checkCanDoRefresh can allow pulling only at offset 0.
     */
    int scrollOffset;
    /**
     * Background heights and scroll range in pixels, all set in createSuccessView; the scroll
     * listener uses them to shrink the background from maxBgHeight down to minBgHeight.
     */
    int minBgHeight;
    int maxBgHeight;
    int scrollStartThreshold;
    int scrollEndThreshold;

    public static LearningTeacherFragment newInstance() {
        return new LearningTeacherFragment();
    }

    /**
     * 设置课程列表空状态
     */
    private void refreshEmptyView() {
        // The empty hint shows when the class-course list is null or has no items; it reads the
        // field data, so it must run after data is set.
        emptyLayout.setVisibility((data.classCourseVoList != null && data.classCourseVoList.size() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the header from the field data and the session user; the red dot changes only once a
     * HomeRedDotEvent has supplied redDotBean, and the name only when a user is logged in.
     */
    private void refreshHeader() {
        if (redDotBean != null) {
            redDotView.setVisibility(redDotBean.hasRedDot() ? View.VISIBLE : View.GONE);
        }
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            welcomeText.setText(userInfo.name);
        }
        classSumText.setText(String.valueOf(data.classNum));
        studentSumText.setText(String.valueOf(data.stuNum));
        courseSumText.setText(String.valueOf(data.courseNum));
        trainSumText.setText(String.valueOf(data.exerciseNum));
    }

    /**
     * The icons are looked up in the background view rather than the content, so homeBgView must
     * already be inflated; initView calls this right after inflating it.
     */
    private void initTopIcons() {
        robotIcon = homeBgView.findViewById(R.id.iv_robot);
        messageIcon = homeBgView.findViewById(R.id.iv_msg);
        settingIcon = homeBgView.findViewById(R.id.iv_setting);
        redDotView = homeBgView.findViewById(R.id.v_red_dot);
        robotIcon.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
    }

    private void requestCameraPermission() {
        // Asks for the camera permission under request code 1001; when it is granted the
        // invite-code scanner opens, and when it is denied a toast reports the failure.
        requestPermissions2(1001, new String[]{"android.permission.CAMERA"}, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull String... perms) {
                // Both callbacks act only for request code 1001, the code passed to
                // requestPermissions2 above.
                if (requestCode == 1001) {
                    Intent it = new Intent(getActivity(), ScanClassInviteCodeActivity.class);
                    DensityUtils.startActivity(it);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull String... perms) {
                if (requestCode == 1001) {
                    showToast(getString(R.string.comm_get_camera_permission_fail));
                }
            }
        });
    }

    private void initContentViews(View contentView) {
        scrollView = (NestedScrollView) contentView.findViewById(R.id.scrollView);
        welcomeText = (CommonSuffixTextView) contentView.findViewById(R.id.tv_welcome);
        classSumText = (TextView) contentView.findViewById(R.id.tv_class_sum);
        studentSumText = (TextView) contentView.findViewById(R.id.tv_student_sum);
        courseSumText = (TextView) contentView.findViewById(R.id.tv_course_sum);
        trainSumText = (TextView) contentView.findViewById(R.id.tv_train_sum);
        courseRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_teacher_index);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given data.classCourseVoList itself, so the item click below can index
        // that same list by adapter position.
        courseAdapter = new LearningTeacherAdapter(getActivity(), data.classCourseVoList);
        // A tap on a row's join code passes the class id, course id and code to the view model,
        // which shows the join-code dialog.
        courseAdapter.setCodeClickListener((classId, courseId, code) -> viewModel.showJoinCodeDialog(classId, courseId, code));
        courseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Rapid repeated taps are dropped so that only one task screen opens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                TeacherHomeItemBean firstCourse = data.classCourseVoList.get(position);
                Intent it = new Intent();
                it.putExtra("extra_data_1", firstCourse);
                it.setClass(getActivity(), ClassTotalTasksActivity.class);
                DensityUtils.startActivity(it);
            }
        });
        courseRecyclerView.setAdapter(courseAdapter);

        emptyLayout = contentView.findViewById(R.id.ll_empty);
        TextView tvEmptyTip = contentView.findViewById(R.id.tv_empty_tip);
        // The span from character 15 up to, but not including, 19 is drawn in the primary color
        // without an underline and opens the full class list; the LinkMovementMethod set below is
        // what lets the span receive taps.
        SpannableString spannableString = new SpannableString("您当前未加入任何教学班级\n请先加入班级或浏览您感兴趣的课程和训练");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent it = new Intent(getContext(), TotalClassesListActivity.class);
                DensityUtils.startActivity(it);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                ds.setUnderlineText(false);
            }
        }, 15, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvEmptyTip.setText(spannableString);
        tvEmptyTip.setMovementMethod(LinkMovementMethod.getInstance());

        refreshEmptyView();

        // Collapses the background as the page scrolls: with max 150dp, min 80dp and end 205dp,
        // the start is 135dp, and between the two the height is 150dp minus the distance past the
        // start, so scrollY at 170dp gives 115dp and at 205dp gives 80dp. Outside that range the
        // height is pinned, and layout params are set only when the height actually changes.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            scrollOffset = scrollY;
            if (homeBgView == null) {
                return;
            }
            FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) homeBgView.getLayoutParams();
            if (scrollY >= scrollStartThreshold && scrollY <= scrollEndThreshold) {
                bgLayoutParams.height = maxBgHeight - (scrollY - scrollStartThreshold);
                homeBgView.setLayoutParams(bgLayoutParams);
            } else if (scrollY < scrollStartThreshold) {
                if (bgLayoutParams.height != maxBgHeight) {
                    bgLayoutParams.height = maxBgHeight;
                    homeBgView.setLayoutParams(bgLayoutParams);
                }
            } else if (scrollY > scrollEndThreshold) {
                if (bgLayoutParams.height != minBgHeight) {
                    bgLayoutParams.height = minBgHeight;
                    homeBgView.setLayoutParams(bgLayoutParams);
                }
            }
        });

        //通过反射修改下拉刷新头部标题的文字颜色
        PtrClassicDefaultHeader header = getRefreshLayout().getHeader();
        // If the header has no such field, or the field is not a TextView, the exception is
        // printed and the title keeps its default color.
        try {
            Field field = header.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            TextView tv = (TextView) field.get(header);
            tv.setTextColor(getResources().getColor(R.color.color_999999));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果从没有显示过老师设置按钮的提示，则显示
        if (!PreferenceUtils.getBoolean("guide_teacher_class_setting" + UserSession.getUserInfo().id)) {
            settingIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    EventBus2.getInstance().post(new GuideEvent(settingIcon, 3));
                    //移除布局完成监听
                    settingIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

    }

    @Override
    protected View createSuccessView() {
        // The config load is started with a null callback, so nothing here waits on its result.
        AppConfigManager.getInstance().loadConfig(null);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.leat_fragment_learning_index, null);
        // The loaded class list is handed to PushManager before any view is built.
        PushManager.getInstance().updateClasses(UiUtils.getAppContext(), data.classCourseVoList);
        initContentViews(contentView);
        refreshHeader();
        //把背景图添加到最底层
        getRootContainer().addView(homeBgView, 0);
        minBgHeight = UiUtils.dpToPx(80);
        maxBgHeight = UiUtils.dpToPx(150);
        scrollEndThreshold = UiUtils.dpToPx(205);
        // The start is chosen so that the scroll span equals the height lost: 205 - 150 + 80 =
        // 135dp, and 205 - 135 = 70 = 150 - 80, which is why the height reaches minBgHeight
        // exactly at scrollEndThreshold.
        scrollStartThreshold = scrollEndThreshold - maxBgHeight + minBgHeight;
        // The collapsed background height is passed as the refresh top margin.
        setRefreshTopMargin(minBgHeight);
        return contentView;
    }


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void archiveTermAndUpdate(ArchiveTermEvent event) {
        // Archiving a term and changing the class list both reload through onPagerClick instead of
        // editing the cached data.
        onPagerClick();
    }

    //取消消息红点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelRedDot(HomeRedDotEvent event) {
        // The bean is stored even when the activity is gone, so a later refreshHeader still shows
        // the current red-dot state.
        redDotBean = event.redDotBean;
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (redDotView != null) {
            redDotView.setVisibility(redDotBean.hasRedDot() ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh may start only while the scroll view sits at offset 0, and only if the
        // base class also allows it.
        return scrollOffset == 0 && super.checkCanDoRefresh(frame, content, header);
    }

    @Override
    protected LearningTeacherViewModel createViewModel() {
        return new ViewModelProvider(this).get(LearningTeacherViewModel.class);
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteStudentAndUpdate(DeleteStudentEvent event) {
        // Only the first class with a matching classId has event.deleteNum subtracted from its
        // student count; the whole list is then redrawn.
        for (int i = 0; i < data.classCourseVoList.size(); i++) {
            if (data.classCourseVoList.get(i).classId.equals(event.classId)) {
                data.classCourseVoList.get(i).studentNum = data.classCourseVoList.get(i).studentNum - event.deleteNum;
                break;
            }
        }
        courseAdapter.notifyDataSetChanged();
    }


    @Override
    protected void setData(TeacherHomeInfoBean data) {
        // refreshHeader and refreshEmptyView read the field data rather than this parameter, so
        // they are called after super.setData; finishRefresh ends any pull-to-refresh that is
        // running.
        super.setData(data);
        finishRefresh();
        refreshHeader();
        courseAdapter.replaceData(data.classCourseVoList);
        refreshEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateClassList(UpdateMyClassListEvent event) {
        onPagerClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTermTimeEvent(ChangeTermTimeEvent event) {
        // Nothing is cached before the first load, so there is nothing to update.
        if (data == null) {
            return;
        }

        for (int i = 0; i < data.classCourseVoList.size(); i++) {
            TeacherHomeItemBean classCourseItem = data.classCourseVoList.get(i);
            // Rows are matched by the item's id, not its classId; only the first match is updated,
            // and only that row is redrawn.
            if (event.classCourseId.equals(classCourseItem.id)) {
                classCourseItem.startTime = event.startTime;
                classCourseItem.endTime = event.endTime;
                courseAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    protected void loadData(int mode) {
        // mode is passed unchanged to the view model, which loads the home info.
        viewModel.loadHomeInfo(mode);
    }


    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        setBarsEnabled(false, false);
        setLeftDrawable((Drawable) null);
        // The parent is passed only to produce layout params. The view is not attached here but
        // added to the root container in createSuccessView, and the scroll listener casts these
        // params to FrameLayout.LayoutParams.
        homeBgView = LayoutInflater.from(getContext()).inflate(R.layout.leat_home_bg, (ViewGroup) view, false);
        initTopIcons();

    }


    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        int viewId = v.getId();
        // The message screen receives the latest red-dot bean, which stays null until a
        // HomeRedDotEvent has arrived.
        if (viewId == R.id.iv_msg) {
            Intent it = new Intent(getContext(), MessageTypeActivity.class);
            it.putExtra("extra_data_1", redDotBean);
            DensityUtils.startActivity(it);

        } else if (viewId == R.id.iv_setting) {
            // The popup is built once and then reused; positions 0, 1 and 2 follow the order of
            // itemList, so reordering the items also means changing the switch.
            if (settingPopup == null) {
                List<SettingListPopupWindow.PopupItem> itemList = new ArrayList<>();
                itemList.add(new SettingListPopupWindow.PopupItem("加入班级", R.drawable.comm_icon_setting_add_class));
                itemList.add(new SettingListPopupWindow.PopupItem("扫一扫", R.drawable.comm_icon_setting_scan));
                itemList.add(new SettingListPopupWindow.PopupItem("历史班级", R.drawable.comm_icon_setting_history_class));
                settingPopup = new SettingListPopupWindow(settingIcon, itemList, UiUtils.dpToPx(2)) {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                Intent lastClassList = new Intent(LearningTeacherFragment.this.getContext(), TotalClassesListActivity.class);
                                DensityUtils.startActivity(lastClassList);
                                break;
                            case 1:
                                requestCameraPermission();
                                break;
                            case 2:
                                Intent historyClassList = new Intent(LearningTeacherFragment.this.getContext(), HistoryClassActivity.class);
                                DensityUtils.startActivity(historyClassList);
                                break;
                            default:
                                break;
                        }
                    }
                };

            }
            settingPopup.show();

        } else if (viewId == R.id.iv_robot) {
            // Both callbacks only log, so a failed open shows nothing to the user.
            AICSComponent.openService(getActivity(), new AICSCallback() {
                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "error:" + code + " msg:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    Log.e(TAG, "success:" + result);
                }
            });
        }

    }

}
