/*
 * Shows a pull-to-refresh list of class activities and loads them through the activity-scoped
 * MyActivitiesListViewModel, using the course id, activity type and source flag that newInstance
 * stores in the fragment arguments. initView reads those arguments, then observes a second
 * activity-scoped view model. Its class-course event swaps in a new course and activity type and
 * reloads the list. Its detail event opens a study task. Each row shows a status-dependent time
 * line and state icon plus a cover image, and tapping a row only shows a confirm-only dialog
 * chosen by the row's status.
 */
package cn.alnora.classactivity.mvvm.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.ActivityListResponse;
import cn.alnora.classactivity.data.model.ActivityTarget;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.mvvm.viewmodel.MyActivitiesListViewModel;
import cn.alnora.classactivity.mvvm.viewmodel.MyClassActivitiesListViewModel;
import cn.alnora.classactivity.navigation.StudyTaskRouter;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonAlertDialog;

import java.util.List;

/**
 * The base class receives a list of ActivityItem as its data and MyActivitiesListViewModel as the
 * view model that createViewModel returns.
 */
public class ActivitiesListFragment extends BaseRecyclerLoadFragment<List<ActivityListResponse.ActivityItem>,
        MyActivitiesListViewModel> {

    private static final String TAG = ActivitiesListFragment.class.getSimpleName();

    private ImageView emptyIcon;
    private TextView emptyTip;
    private RelativeLayout tagFilterContainer;

    /**
     * pageIndex and pageSize are never changed in this class, so every load asks for page 1 with a
     * size of 2000.
     */
    private int pageIndex = 1;
    private int pageSize = 2000;


    private CommonAdapter<ActivityListResponse.ActivityItem> activityAdapter;
    private String classCourseId;
    private String classCourseName;
    /**
     * keyword is never assigned in this class, so both loaders always receive its default null.
     */
    private String keyword;
    private int activityType;
    /**
     * Set once from the "typeFrom" argument; loadData uses it to pick which view model loader to
     * call.
     */
    private int typeFrom;
    private MyClassActivitiesListViewModel classActivitiesViewModel;


    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        // Missing int arguments fall back to 0, and missing string arguments read as null.
        activityType = requireArguments().getInt("type", 0);
        typeFrom = requireArguments().getInt("typeFrom", 0);
        classCourseId = requireArguments().getString("classCourseId");
        classCourseName = requireArguments().getString("classCourseName");
        setBarsEnabled(false, false);
        // The observer is bound to the fragment's lifecycle. An event whose data is null is
        // ignored; any other data is cast to ActivityTarget.
        classActivitiesViewModel.getClassCourseData().observe(this, event -> {
            ActivityTarget rs = (ActivityTarget) event.data;
            if (rs == null) {
                return;
            }
            // Copies targetName into classCourseId, targetUrl into classCourseName and targetType
            // into activityType, then reloads with load type 102. The next loadData call therefore
            // queries the new course and type.
            classCourseId = rs.targetName;
            classCourseName = rs.targetUrl;
            activityType = rs.targetType;
            loadData(102);
        });

        // A non-null ResourceFile from the detail event is handed with the host activity to
        // StudyTaskRouter.openStudyTask.
        classActivitiesViewModel.detail.observe(this, event -> {
            ResourceFile rs = (ResourceFile) event.data;
            if (rs == null) {
                return;
            }
            StudyTaskRouter.openStudyTask(getActivity(), rs);
        });
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup container) {
        // The view is inflated against loadingPager for its layout params but is not attached; the
        // base class decides where to place the returned view.
        View emptyView = LayoutInflater.from(getContext())
                .inflate(R.layout.activity_item_list_comm_empty, loadingPager, false);
        emptyIcon = emptyView.findViewById(R.id.iv_empty);
        emptyTip = emptyView.findViewById(R.id.tv_empty_tip);
        tagFilterContainer = emptyView.findViewById(R.id.rl_tag_filter_container);
        // The empty view's tag filter row is always hidden, and the tip and icon are set to shared
        // defaults.
        tagFilterContainer.setVisibility(View.GONE);
        emptyTip.setText(R.string.base_empty_data_tip);
        emptyIcon.setImageResource(getDefaultEmptyImageRes(null));
        return emptyView;
    }


    @Override
    protected void loadData(int type) {
        // A typeFrom of 0 loads through loadActivities. Any other value loads through
        // loadFilteredActivities with the same arguments.
        if (typeFrom == 0) {
            viewModel.loadActivities(type, classCourseId, pageIndex, pageSize, keyword, activityType);
        } else {
            viewModel.loadFilteredActivities(type, classCourseId, pageIndex, pageSize, keyword, activityType);
        }

    }

    /**
     * The argument keys here must match the keys read in initView.
     */
    public static ActivitiesListFragment newInstance(int typeFrom, String classCourseId, String classCourseName, int type) {
        ActivitiesListFragment fragment = new ActivitiesListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("typeFrom", typeFrom);
        args.putString("classCourseId", classCourseId);
        args.putString("classCourseName", classCourseName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected MyActivitiesListViewModel createViewModel() {
        // When the fragment is not attached, null is returned and classActivitiesViewModel is not
        // assigned.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // classActivitiesViewModel is assigned only here, so the observers in initView
        // depend on createViewModel having run first. Both view models are scoped to the host
        // activity, so other fragments in that activity share the same instances.
        classActivitiesViewModel = new ViewModelProvider(activity).get(MyClassActivitiesListViewModel.class);
        return new ViewModelProvider(activity).get(MyActivitiesListViewModel.class);
    }

    @Override
    public void applyListData(List list) {
        // Adds nothing to the base behaviour; the call only delegates.
        super.applyListData(list);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(RecyclerView.OVER_SCROLL_ALWAYS);
        // The adapter is built over the base class's data field with the activities_item_all_class
        // row layout.
        activityAdapter = new CommonAdapter<ActivityListResponse.ActivityItem>(getContext(),
                R.layout.activities_item_all_class, data) {
            @Override
            protected void convert(ViewHolder holder, ActivityListResponse.ActivityItem item, int position) {
                ImageView ivClassCover = holder.getView(R.id.iv_cover);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvTypeName = holder.getView(R.id.tv_type_name);
                TextView tvTime = holder.getView(R.id.tv_time);
                ImageView ivState = holder.getView(R.id.iv_state);
                // Status 0 shows a placeholder time and the not-started icon. Status 1 hides the
                // icon and shows the start time followed by a dash. Status 2 shows the over icon
                // and, only when endTime is non-null, the end time. Any other status changes
                // neither the time text nor the icon.
                if (item.status == 0) {
                    tvTime.setText("时间：-");
                    ivState.setVisibility(View.VISIBLE);
                    ivState.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_start));
                } else if (item.status == 1) {
                    ivState.setVisibility(View.GONE);
                    // Start and end times are both formatted with the pattern "yyyy.MM.dd HH:mm".
                    tvTime.setText("时间：" + DateUtils.formatDate(item.startTime, "yyyy.MM.dd HH:mm") + "-");
                } else if (item.status == 2) {
                    ivState.setVisibility(View.VISIBLE);
                    ivState.setImageDrawable(getResources().getDrawable(R.drawable.icon_over));
                    if (item.endTime != null) {
                        tvTime.setText("截止时间：" + DateUtils.formatDate(item.endTime, "yyyy.MM.dd HH:mm"));
                    }
                }
                tvName.setText(item.name);
                tvTypeName.setText(item.typeName);

                // A null or empty imgUrl uses the CourseCoverManager cover for index 0. Otherwise
                // the image loads with 5-radius rounded corners, and comm_course_cover serves as
                // both the placeholder and the error image.
                if (TextUtils.isEmpty(item.imgUrl)) {
                    ivClassCover.setImageResource(CourseCoverManager.getInstance().getCoverRes(0));
                } else {
                    ImageLoader.getInstance().loadImage(getActivity(), GlideRequestBuilder.builder().url(item.imgUrl).transformation(new RoundedCornersTransform(5)).placeholder(R.drawable.comm_course_cover).errorPic(R.drawable.comm_course_cover).imageView(ivClassCover).build());
                }
                RelativeLayout rl_content = holder.getView(R.id.rl_content);
                // A new listener replaces the previous one on each bind, so a recycled row's click
                // always uses the item bound last.
                rl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.q.a_2.a(v);
                        // Each dialog disables cancelling and hides the cancel button, leaving
                        // only confirm. Status 2 and status 1 each get their own message, and
                        // every other status, including 0, gets a third one.
                        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                        if (item.status == 2) {
                            dialog.setBoldContent(getString(R.string.comm_check_class_interaction_from_box)).disableCancel().setConfirmText(getString(R.string.comm_confirm)).hideCancelButton().show();
                        } else if (item.status == 1) {
                            dialog.setBoldContent(getString(R.string.comm_start_class_check_interaction)).disableCancel().setConfirmText(getString(R.string.comm_confirm)).hideCancelButton().show();
                        } else {
                            dialog.setBoldContent(getString(R.string.comm_start_class_interaction_from_box)).disableCancel().setConfirmText(getString(R.string.comm_confirm)).hideCancelButton().show();
                        }
                    }
                });
            }
        };
        return activityAdapter;
    }

    @Override
    protected boolean canPullToRefresh() {
        // Always enables pull-to-refresh for this list.
        return true;
    }

}
