/*
 * Personal-center screen: initView sets up the title bar and inflates the header,
 * createSuccessView inflates the body, and initViews wires both to this fragment's click handler.
 * loadData asks MyViewModel for the user's info. setData, the first success view and UserInfo
 * events from the event bus all go through updateView, which redraws the role-dependent rows, the
 * study card expiry, the name and the portrait. onClick opens activities or router paths, and the
 * study card route depends on the stored data.
 */
package cn.alnora.my.mvvm.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.ui.BaseLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.view.activity.MySettingActivity;
import cn.alnora.my.mvvm.view.activity.UserInfoDetailActivity;
import cn.alnora.my.mvvm.viewmodel.MyViewModel;

import com.xiaojinzi.component.impl.Router;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseLoadFragment<UserInfo, MyViewModel> implements View.OnClickListener {

    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Header with the user's name and portrait. It is kept separate from the body layout because
     * initViews hands it to the toolbar rather than adding it to the body.
     */
    private View headView;
    private RelativeLayout userInfoLayout;
    private TextView userNameView;
    private CommonCircleImageView headPortraitView;
    private CommonSettingItemView myClassItem;
    private CommonSettingItemView schoolReportItem;
    private CommonSettingItemView studyCardItem;
    private CommonSettingItemView systemDescItem;
    private CommonSettingItemView commonProblemItem;
    private CommonSettingItemView classActivityItem;
    /**
     * Help card shown only to non-teachers; updateView sets its visibility on every refresh.
     */
    private CardView helpContainer;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected View createSuccessView() {
        // initView must already have inflated headView, because initViews adds it to the
        // toolbar and reads views from it.
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.my_fragment_center, null);
        // updateView runs as soon as the views are found, because data may already be loaded when
        // the success view is built. With data still null it returns without touching any view.
        initViews(bodyView);
        updateView(data);
        return bodyView;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView2) {
        setTitle(getString(R.string.my_person_center));
        setLeftDrawable((Drawable) null);
        setRightOneIcon(R.drawable.my_icon_my_settings);
        setTitleBarLineVisible(false);
        // Passing the content view as parent with attachToRoot false gives the header proper
        // layout params without adding it there. setToolbarHeader places it later.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.my_fragment_center_head, (ViewGroup) contentView2, false);
    }

    @Override
    protected void onRightOneClick(View v) {
        Intent intent = new Intent(getContext(), MySettingActivity.class);
        DensityUtils.startActivity(intent);
    }

    @Override
    public void onFragmentStop() {
    }


    /**
     * Header widgets come from headView and rows from bodyView. Seven views send clicks to
     * onClick; the help container gets no listener.
     */
    private void initViews(View bodyView) {
        setToolbarHeader(headView);
        userInfoLayout = headView.findViewById(R.id.rl_user_info);
        userNameView = headView.findViewById(R.id.tv_user_name);
        headPortraitView = headView.findViewById(R.id.civ_head_portrait);
        myClassItem = bodyView.findViewById(R.id.csiv_my_class);
        schoolReportItem = bodyView.findViewById(R.id.csiv_school_report);
        studyCardItem = bodyView.findViewById(R.id.csiv_study_card);
        systemDescItem = bodyView.findViewById(R.id.csiv_system_dec);
        commonProblemItem = bodyView.findViewById(R.id.csiv_common_problem);
        classActivityItem = bodyView.findViewById(R.id.csiv_common_class_activity);
        helpContainer = bodyView.findViewById(R.id.mcv_help_container);
        userInfoLayout.setOnClickListener(this);
        myClassItem.setOnClickListener(this);
        schoolReportItem.setOnClickListener(this);
        studyCardItem.setOnClickListener(this);
        systemDescItem.setOnClickListener(this);
        commonProblemItem.setOnClickListener(this);
        classActivityItem.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // AppLog click tracking
        com.bytedance.applog.q.a_2.a(v);
        // Dispatches on view id; an id not listed below falls through with no action.
        int id = v.getId();
        if (id == R.id.rl_user_info) {     //点击个人信息
            Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
            DensityUtils.startActivity(intent);
        } else if (id == R.id.csiv_my_class) {
            Router.with(getActivity()).host("my").path("my_class").forward();
        } else if (id == R.id.csiv_school_report) {
            Router.with(getActivity()).host("my").path("my_report").forward();
        } else if (id == R.id.csiv_study_card) {
            // The route depends on studyCardEndTime. Any positive value, or exactly -1, opens the
            // card detail page; 0 or any other negative value opens the description page.
            if (data.studyCardEndTime > 0) {
                Router.with(getActivity()).host("leas").path("student_study_card_detail").forward();
            } else if (data.studyCardEndTime == -1) {
                Router.with(getActivity()).host("leas").path("student_study_card_detail").forward();
            } else {
                Router.with(getActivity()).host("leas").path("student_study_card_desc").forward();
            }
        } else if (id == R.id.csiv_system_dec) {
            Intent introIntent = new Intent(getActivity(), CommonWebViewActivity.class);
            introIntent.putExtra("webview_url", "https://learning.example/v2/h5/txsm/index.html");
            introIntent.putExtra("webview_title", getString(R.string.my_system_description));
            DensityUtils.startActivity(introIntent);
        } else if (id == R.id.csiv_common_problem) {
            Intent questionIntent = new Intent(getActivity(), CommonWebViewActivity.class);
            String url;
            // The FAQ page depends on the role: teachers get the teacher page and everyone else
            // gets the student page.
            if (UserSession.isTeacher()) {
                url = "https://learning.example" + "/v2/h5/app/help/tchfaq.html";
            } else {
                url = "https://learning.example" + "/v2/h5/app/help/stufaq.html";
            }
            questionIntent.putExtra("webview_url", url);
            questionIntent.putExtra("webview_title", getString(R.string.my_common_problem));
            DensityUtils.startActivity(questionIntent);
        } else if (id == R.id.csiv_common_class_activity) {
            // Opens the class activity list with no course filter: an empty id and name, and
            // typeFrom set to 1.
            Router.with(getActivity()).host("activities").path("my_class_activities_list")
                    .putString("classCourseId", "")
                    .putString("classCourseName", "")
                    .putInt("typeFrom", 1)
                    .forward();
        }

    }


    /**
     * Runs on the main thread for each UserInfo posted to the event bus, so the screen redraws
     * without a new load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UserInfo userInfo) {
        updateView(userInfo);
    }

    @Override
    protected void loadData(int mode) {
        // Forwards the base class's load mode to the view model unchanged.
        viewModel.loadUserInfo(mode);
    }

    @Override
    protected void setData(UserInfo data) {
        super.setData(data);
        updateView(data);
    }

    @Override
    protected MyViewModel createViewModel() {
        // Scoped to this fragment, so repeated calls return the same MyViewModel while the
        // fragment lives.
        return new ViewModelProvider(this).get(MyViewModel.class);
    }

    private void updateView(UserInfo data) {
        // Null input is ignored, which covers calls made before the first load completes.
        if (data == null) {
            return;
        }

        // Teachers see the class activity row and no help card; everyone else sees the reverse.
        if (UserSession.isTeacher()) {
            helpContainer.setVisibility(View.GONE);
            classActivityItem.setVisibility(View.VISIBLE);
        } else {
            helpContainer.setVisibility(View.VISIBLE);
            // The study card row is shown only when useMode in the fragment's stored data field is
            // 0.
            studyCardItem.setVisibility((this.data.useMode == 0) ? View.VISIBLE : View.GONE);
            classActivityItem.setVisibility(View.GONE);
        }

        // A positive end time is treated as epoch milliseconds and formatted as yyyy-MM-dd in the
        // device time zone, after the expiry prefix. 0 and -1 both clear the text.
        if (data.studyCardEndTime > 0) {
            studyCardItem.setRightText(getString(R.string.comm_exp_is) +
                    new SimpleDateFormat("yyyy-MM-dd").format(data.studyCardEndTime));
        } else {
            studyCardItem.setRightText("");
        }

        // Name and portrait are only overwritten when non-empty, so an update with missing fields
        // keeps what is already shown.
        if (!TextUtils.isEmpty(data.name)) {
            userNameView.setText(data.name);
        }
        if (!TextUtils.isEmpty(data.img)) {
            ImageLoader.getInstance().loadImage(getActivity(), GlideRequestBuilder.builder()
                    .load(data.img)
                    .placeholder(R.drawable.comm_icon_default_user_head)
                    .into(headPortraitView)
                    .build());
        }

    }

    @Override
    public boolean isEventBusEnabled() {
        // Returning true opts this fragment into event bus registration, which updateUserInfo
        // depends on.
        return true;
    }
}
