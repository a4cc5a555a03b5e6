/*
 * Shows the training home page. A header card for listening and one for speaking each open
 * TrainingListActivity. Below it, task cards come from the view model's convertCardList, grouped
 * under big titles. initView reads the position argument and builds the header. The base class
 * calls loadData and later createAdapter, which needs the loaded TrainingPlanInfo to be present.
 * Each card's corners and its "all training" button depend on its neighbours. That button calls
 * openTaskList, which looks up the matching listening or speaking plan in the same data. The view
 * model is shared at activity scope.
 */
package cn.alnora.training.mvvm.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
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
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;
import cn.alnora.training.mvvm.view.activity.TrainingListActivity;
import cn.alnora.training.mvvm.viewmodel.TrainingPlanViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.xiaojinzi.component.impl.Router;

public class TrainingPlanFragment extends BaseRecyclerLoadFragment<TrainingPlanInfo, TrainingPlanViewModel> {

    private static final String TAG100 = TrainingPlanFragment.class.getSimpleName();
    private int position;
    /**
     * Plan types used with TrainingListActivity are these constants plus one: 1 for listening and
     * 2 for speaking, matching the header cards and the checks in openTaskList.
     */
    private static final int TYPE_LISTENING = 0;//听力训练
    private static final int TYPE_ORAL = 1;//口语训练


    private TrainingPlanInfo setupAdapter() {
        return data;
    }

    public static TrainingPlanFragment newInstance(int position) {
        TrainingPlanFragment fragment = new TrainingPlanFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        super.initView(savedInstanceState, rootView);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without the key, position stays 0.
            position = args.getInt("position", 0);
        }
        setBarsEnabled(false, false);
        initHeader();
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadPlans(mode);
    }

    @Override
    protected int getDefaultEmptyImageRes(ViewGroup parent) {
        // A static permission type of 0 switches the empty image and, below, the empty tip to the
        // no-training-permission versions; any other value falls back to the base class.
        if (UserTagPermission.permissionType == 0) {
            return R.drawable.comm_icon_no_train_permission;
        }
        return super.getDefaultEmptyImageRes(parent);
    }

    @Override
    protected String getDefaultEmptyTip(ViewGroup parent) {
        if (UserTagPermission.permissionType == 0) {
            return getResources().getString(R.string.comm_no_training_permission);
        }
        return super.getDefaultEmptyTip(parent);
    }

    /**
     * 初始化听力练习 口语练习的Header选项
     */
    private void initHeader() {
        // Inflated with no parent, so the header's root layout params come from whatever
        // setHeaderView attaches it to.
        View mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.tra_item_training_comm_head, null);
        CardView cardListening = mHeaderView.findViewById(R.id.cd_listening_container);
        CardView cardOral = mHeaderView.findViewById(R.id.cd_oral_container);
        cardListening.setOnClickListener(view -> {
            // Opens the listening list (type 1) with no tag, unlike openTaskList, which may pass
            // the listening plan id.
            TrainingListActivity.start(getActivity(), 1, 1, null);
        });
        cardOral.setOnClickListener(view -> {
            TrainingListActivity.start(getActivity(), 1, 2, null);
        });
        setHeaderView(mHeaderView);
    }

    @Override
    protected TrainingPlanViewModel createViewModel() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            // Returns null when the fragment is not attached to an activity.
            return null;
        }
        // Scoped to the activity, so other fragments in the same activity that ask for this class
        // get the same instance and data.
        return new ViewModelProvider(activity).get(TrainingPlanViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(final RecyclerView recyclerView) {
        setRecyclerOverScrollType(2);
        CommonAdapter<TaskCard> defaultAdapter = new CommonAdapter<TaskCard>(getContext(),
                R.layout.tra_item_training_home, data.convertCardList) {
            @Override
            protected void convert(final ViewHolder holder, final TaskCard data, final int position) {

                final FlexboxLayout tagContainer = holder.getView(R.id.fbl_tag_container);
                tagContainer.removeAllViews();

                final TextView num = (TextView) LayoutInflater.from(TrainingPlanFragment.this.getContext()).inflate(R.layout.comm_item_tag, recyclerView, false);
                // The count tag shows how many nodes the card's book unit has, or 0 when nodes is
                // null; bookUnit itself must be non-null.
                num.setText(String.format(UiUtils.getStringById(R.string.tra_training_plan_card_number),
                        data.bookUnit.nodes == null ? 0 : data.bookUnit.nodes.size()));
                tagContainer.addView(num);
                holder.setText(R.id.tv_listening_title, data.title);
                holder.setText(R.id.tv_number, String.valueOf(data.studyNum));
                holder.setText(R.id.tv_publish_teacher_num, String.format(UiUtils.getStringById(R.string.tra_training_plan_publish_number), data.publishedNum));
                holder.setText(R.id.tv_time, String.format(UiUtils.getStringById(R.string.tra_training_time_min), (data.duration + 59000L) / 60000L));
                holder.setText(R.id.tv_card_task_title, data.bigTitle);
                holder.setText(R.id.tv_training_sub_title, data.subTitle);
                holder.setVisible(R.id.tv_card_task_title, !TextUtils.isEmpty(data.bigTitle));
                holder.setVisible(R.id.tv_training_sub_title, !TextUtils.isEmpty(data.subTitle));
                holder.setVisible(R.id.tv_publish_teacher_num, data.publishedNum > 0);

                holder.setVisible(R.id.view_left, !TextUtils.isEmpty(data.subTitle));
                CommonRadiusCardView crc_item_container = holder.getView(R.id.crc_item_container);
                TextView tv_card_task_title = holder.getView(R.id.tv_card_task_title);
                View bt_all_training = holder.getView(R.id.bt_all_training);

                // The following card is needed to tell whether this card closes its group.
                int currentPosition = position + 1;
                TaskCard nextData = null;
                if (currentPosition < mDatas.size()) {
                    nextData = mDatas.get(currentPosition);
                }

                int topRadius;
                // A card with a big title starts a group: it gets 11dp top corners, and its title
                // sits 33dp down on the first row (under the header) or 3dp down elsewhere.
                if (!TextUtils.isEmpty(data.bigTitle)) {
                    topRadius = UiUtils.dpToPx(11);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_card_task_title.getLayoutParams();
                    layoutParams1.topMargin = UiUtils.dpToPx(position == 0 ? 33 : 3);
                    tv_card_task_title.setLayoutParams(layoutParams1);
                } else {
                    topRadius = 0;
                }
                int bottomRadius;
                // A card closes its group when it is last or the next card starts a new group;
                // only then it gets bottom corners and the all-training button. For big titles
                // "A", "", "B", card 0 has only top corners, card 1 only bottom corners and card 2
                // both.
                if (position == mDatas.size() - 1 || (nextData != null && !TextUtils.isEmpty(nextData.bigTitle))) {
                    bottomRadius = UiUtils.dpToPx(11);
                    bt_all_training.setVisibility(View.VISIBLE);
                    // The button opens the task list for this card's plan type.
                    bt_all_training.setOnClickListener(view -> openTaskList(data, data.planType));
                } else {
                    bt_all_training.setVisibility(View.GONE);
                    bottomRadius = 0;
                }

                crc_item_container.setRadius(topRadius, topRadius, bottomRadius, bottomRadius);
                RelativeLayout layoutTrainingContainer = holder.getView(R.id.rl_train);
                // Rows showing the button get 16dp bottom padding to make room for it; others get
                // 4dp.
                layoutTrainingContainer.setPadding(0, 0, 0, UiUtils.dpToPx(bt_all_training.getVisibility() == View.VISIBLE ? 16 : 4));
                holder.setOnClickListener(R.id.crc_item_container, view -> {
                    // Opens the "card_detail" route on host "cor" with a BookUnitPackBean built
                    // from the card's unit, its sibling units and its course id.
                    Router.with(TrainingPlanFragment.this.getActivity())
                            .host("cor")
                            .path("card_detail")
                            .putSerializable("extra_data_1", new BookUnitPackBean(data.bookUnit, 0, data.bookUnits, data.courseId, "", 6))
                            .forward();
                });
                ImageView ivCoverImage = holder.getView(R.id.iv_card_cover);
                // Without an image URL, the default cover is shown with the upper-cased first
                // letter of the pinyin over it, so "shuxue" shows "S"; the letter is hidden when
                // pinyin is empty or a real image is loaded.
                if (TextUtils.isEmpty(data.imgUrl)) {
                    ivCoverImage.setImageResource(R.drawable.comm_course_cover);
                    if (TextUtils.isEmpty(data.pinyin)) {
                        holder.setVisible(R.id.tv_card_group_index, false);
                    } else {
                        holder.setVisible(R.id.tv_card_group_index, true);
                        holder.setText(R.id.tv_card_group_index, data.pinyin.substring(0, 1).toUpperCase());
                    }
                } else {
                    holder.setVisible(R.id.tv_card_group_index, false);
                    ImageLoader.getInstance().load(getActivity(), GlideRequestBuilder.create().load(data.imgUrl)
                            .transform(new RoundedCornersTransform(5))
                            .placeholder(R.drawable.comm_course_cover)
                            .error(R.drawable.comm_course_cover)
                            .into(ivCoverImage)
                            .build());
                }
            }
        };
        return defaultAdapter;
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    private void openTaskList(TaskCard data, int type) {
        Tag tag = null;
        // Type 1 with a listening plan builds a Tag whose name is the card subtitle and whose img
        // holds the plan id; the next check does the same for type 2 and the speaking plan.
        if (this.data != null && this.data.listeningExcisePlan != null && TYPE_LISTENING + 1 == type) {
            tag = new Tag();
            tag.name = data.subTitle;
            tag.img = this.data.listeningExcisePlan.id;
        }
        if (this.data != null && this.data.speakingExcisePlan != null && TYPE_ORAL + 1 == type) {
            tag = new Tag();
            tag.name = data.subTitle;
            tag.img = this.data.speakingExcisePlan.id;
        }
        // The tag stays null when the type matches neither plan or the plan is missing, and the
        // list still opens for that type.
        TrainingListActivity.start(getActivity(), 1, type, tag);
    }

}
