/*
 * Shows one page of training plans as a scrollable list of cards and opens a plan's detail screen
 * when a card is tapped. The list index and teacher item come from the arguments that newInstance
 * writes. initView reads them before the base class asks for data through loadData, which hands
 * the stored position to the view model. The base class then binds the loaded PlanTag list through
 * the adapter built in createAdapter. Card corners, margins and padding depend on whether a row is
 * first or last. The cover image falls back to a local resource picked from the row's tag types.
 */
package cn.alnora.training.mvvm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.FilterResult;
import cn.alnora.training.mvvm.model.entity.PlanTag;
import cn.alnora.training.mvvm.view.activity.TrainingPlanActivity;
import cn.alnora.training.mvvm.viewmodel.TrainingPlanListViewModel;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class TrainingListPlanFragment extends BaseRecyclerLoadFragment<List<PlanTag>, TrainingPlanListViewModel> {

    private static final String TAG99 = TrainingListPlanFragment.class.getSimpleName();
    private CommonAdapter<PlanTag> adapter9;
    /**
     * List index read from the "position" argument; it is -1 when the key is absent and is
     * forwarded unchanged to the view model on every load.
     */
    private int position;
    private RelativeLayout filterContainer;
    private ImageView emptyImage;
    private TextView emptyTip;
    /**
     * Teacher item taken from the "extra_data_2" argument and passed on to TrainingPlanActivity
     * when a card is tapped.
     */
    private TeacherHomeItemBean teacherHomeItem;

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        super.initView(savedInstanceState, rootView);
        // requireArguments throws IllegalStateException when no Bundle was set, so this fragment
        // must be created through newInstance or given arguments some other way.
        position = requireArguments().getInt("position", -1);
        teacherHomeItem = (TeacherHomeItemBean) requireArguments().getSerializable("extra_data_2");
        setBarsEnabled(false, false);

    }

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        // Inflated against loadingPager without attaching, so the base class decides where the
        // empty view is placed.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tra_item_training_list_comm_empty, loadingPager, false);
        emptyImage = view.findViewById(R.id.iv_empty);
        emptyTip = view.findViewById(R.id.tv_empty_tip);
        filterContainer = view.findViewById(R.id.rl_tag_filter_container);

        // The tag filter row in the empty layout is never shown by this fragment.
        filterContainer.setVisibility(View.GONE);
        // While the view model reports loading, the empty view shows the no-permission message and
        // icon; otherwise it shows the generic empty tip and default image.
        if (viewModel.isLoading()) {
            emptyTip.setText(R.string.comm_no_training_module_permission);
            emptyImage.setImageResource(R.drawable.comm_icon_no_train_permission);
        } else {
            emptyTip.setText(R.string.base_empty_data_tip);
            emptyImage.setImageResource(getDefaultEmptyImageRes(null));
        }
        return view;
    }

    @Override
    protected void loadData(int mode) {
        // The position stored in initView selects which plan list the view model fetches, and mode
        // is whatever load mode the base class requests.
        viewModel.loadPlans(mode, position);
    }

    public static TrainingListPlanFragment newInstance(int position, Tag tagData, TeacherHomeItemBean teacherHomeItem) {
        TrainingListPlanFragment fragment = new TrainingListPlanFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("extra_data_1", tagData);
        args.putSerializable("extra_data_2", teacherHomeItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TrainingPlanListViewModel createViewModel() {
        // Scoped to this fragment, so each page gets its own view model instance.
        return new ViewModelProvider(this).get(TrainingPlanListViewModel.class);
    }

    /**
     * Returns the img of the first stage tag marked selected, or null when the filter result, its
     * stage list or any selected tag is missing.
     */
    private String getSelectedImg(FilterResult mFilterResult) {
        if (null != mFilterResult && null != mFilterResult.stageSelectedTag) {
            List<Tag> stageSelectedTag = mFilterResult.stageSelectedTag;
            for (Tag t : stageSelectedTag) {
                if (t.selected) {
                    return t.img;
                }
            }
        }
        return null;
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(final RecyclerView recyclerView) {
        setRecyclerOverScrollType(0);
        adapter9 = new CommonAdapter<PlanTag>(getContext(), R.layout.tra_item_training_list, data) {
            @Override
            protected void convert(final ViewHolder holder, final PlanTag data, final int position) {

                View mRootLayout = holder.getView(R.id.layout);
                // The last row gets 15dp of bottom padding so the list ends with space below it;
                // every other row gets 4dp.
                mRootLayout.setPadding(0, 0, 0, UiUtils.dpToPx((position == getData().size() - 1) ? 15 : 4));
                FlexboxLayout mTagLayout = holder.getView(R.id.fbl_tag_container);

                holder.setVisible(R.id.ll_checkbox, false);
                holder.setVisible(R.id.rl_tag_filter_container, false);
                // Cover index for rows without an image URL; it stays 0 unless a visible tag has a
                // positive type.
                int resIndex = 0;
                if (data.visibleTagList != null) {
                    // Tag views are cleared before re-adding because view holders are recycled
                    // between rows.
                    mTagLayout.removeAllViews();
                    for (int i = 0; i < data.visibleTagList.size(); i++) {
                        Tag tag = data.visibleTagList.get(i);
                        // The last positive tag type wins; for tag types 0, 2, 0 the index ends at
                        // 2.
                        if (tag.tagType > 0) {
                            resIndex = tag.tagType;
                        }
                        TextView tagItem = (TextView) LayoutInflater.from(TrainingListPlanFragment.this.getContext()).inflate(R.layout.comm_item_tag, recyclerView, false);
                        tagItem.setText(tag.name);
                        mTagLayout.addView(tagItem);
                    }
                }
                CommonRadiusCardView container = holder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // Only the first card gets a 15dp top margin and 11dp top corners, and only the
                // last card gets the bottom equivalents, so the rows read as one rounded block; a
                // single-item list gets both.
                containerParams.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                containerParams.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                container.setLayoutParams(containerParams);
                int topRadius = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottomRadius = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                container.setRadius(topRadius, topRadius, bottomRadius, bottomRadius);
                holder.setText(R.id.tv_listening_title, data.name);
                holder.setText(R.id.tv_number, String.valueOf(data.studyNum));
                // Duration is treated as milliseconds and rounded up to minutes once at least a
                // full second is left over: 61000 gives 2, 60500 gives 1 and 0 gives 0.
                holder.setText(R.id.tv_time, String.format(UiUtils.getStringById(R.string.tra_training_time_min), (data.duration + 59000L) / 60000L));
                holder.setVisible(R.id.view_top_line, position == 0);
                holder.setVisible(R.id.tv_filter, true);
                holder.setVisible(R.id.tv_publish_teacher_num, false);
                // Opens TrainingPlanActivity with the plan id, its name and the teacher item read
                // in initView.
                holder.setOnClickListener(R.id.crc_item_container, v -> {
                    Intent intent = new Intent(TrainingListPlanFragment.this.getContext(), TrainingPlanActivity.class);
                    intent.putExtra("extra_data_1", data.id);
                    intent.putExtra("extra_data_2", data.name);
                    intent.putExtra("extra_data_3", teacherHomeItem);
                    startActivity(intent);
                });

                ImageView ivCoverImage = holder.getView(R.id.iv_card_cover);
                // Without an image URL, the cover comes from CourseCoverManager using the tag type
                // found above; otherwise the image loads with 5-unit rounded corners and the
                // default cover as placeholder and error image.
                if (TextUtils.isEmpty(data.imgUrl)) {
                    ivCoverImage.setImageResource(CourseCoverManager.getInstance().getCoverRes(resIndex));
                } else {
                    ImageLoader.getInstance().load(getActivity(), GlideRequestBuilder.create().load(data.imgUrl)
                            .transform(new RoundedCornersTransform(5))
                            .placeholder(R.drawable.comm_course_cover)
                            .error(R.drawable.comm_course_cover)
                            .into(ivCoverImage)
                            .build());
                }
            }
        };
        return adapter9;
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }


}
