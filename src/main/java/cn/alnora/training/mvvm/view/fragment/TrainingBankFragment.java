/*
 * Shows the training bank home list, with a header of channel tags and two entry cards, followed
 * by grouped task cards. loadData asks the view model for bank info, and setData stores the result
 * and rebuilds the tag row. createAdapter binds the cards from data.convertCardList, so data must
 * already be set when it runs. The view model is scoped to the activity and its detail LiveData
 * can be shared. For that reason, a card click first sets detailRequested and then requests the
 * course detail. The observer registered in initView acts only while that flag is set, and routes
 * to the card detail page.
 */
package cn.alnora.training.mvvm.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.CourseDetail;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;
import cn.alnora.training.mvvm.view.activity.TrainingListActivity;
import cn.alnora.training.mvvm.view.adapter.item.ItemChannelTag;
import cn.alnora.training.mvvm.viewmodel.TrainingBankViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.xiaojinzi.component.impl.Router;

/**
 * 练习题库首页
 *
 */
public class TrainingBankFragment extends BaseRecyclerLoadFragment<TrainingBankInfo, TrainingBankViewModel> {
    private static final String TAG = TrainingBankFragment.class.getSimpleName();

    /**
     * Type values passed to TrainingListActivity.start. The oral card and oral tags pass the
     * literal 2 in the same argument slot.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_LISTENING = 1;
    /**
     * refreshTags always adds exactly this many slots. For example, with three tags, two slots are
     * invisible and every slot still takes one fifth of the width.
     */
    private static final int MAX_VISIBLE_TAGS = 5;

    /**
     * Read from the arguments in initView. Only position 0 shows the tag row.
     */
    private int position;

    /**
     * Stays null until setupAdapter inflates the header, and refreshTags does nothing while it is
     * null.
     */
    private LinearLayout tagContainer;

    /**
     * Set when a card of this fragment asks for a course detail, so only that request opens the
     * card detail page.
     */
    private boolean detailRequested;

    /**
     * Inflates the header, keeps its tag container for refreshTags, and wires the listening and
     * oral cards to open the full training list with no tag filter.
     */
    private void setupAdapter() {
        // 创建练习题库首页的头部布局
        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.tra_item_training_comm_head, null);
        tagContainer = tagView.findViewById(R.id.ll_channel_container);
        CardView cdListeningContainer = tagView.findViewById(R.id.cd_listening_container);
        CardView cdOralContainer = tagView.findViewById(R.id.cd_oral_container);
        // 点击事件
        cdListeningContainer.setOnClickListener(v -> TrainingListActivity.start(getActivity(), TYPE_ALL, TYPE_LISTENING, null));
        cdOralContainer.setOnClickListener(v -> TrainingListActivity.start(getActivity(), TYPE_ALL, 2, null));

        setHeaderView(tagView);
    }

    /**
     * 初始化资源位区域
     */
    private void refreshTags() {
        if (tagContainer == null) {
            return;
        }
        // The row shows only on page position 0 and only when bank data has at least one tag. In
        // every other case it is hidden with GONE.
        if (position == 0 && data != null && data.tagList != null && data.tagList.size() > 0) {
            tagContainer.setVisibility(View.VISIBLE);
            // refreshTags runs from both createAdapter and setData, so old slots are cleared to
            // keep rows from stacking.
            tagContainer.removeAllViews();
            // 遍历添加tag位资源
            for (int i = 0; i < MAX_VISIBLE_TAGS; i++) {
                // Zero width with weight 1 makes each slot share the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ItemChannelTag itemTag = new ItemChannelTag(getContext());
                if (data.tagList.size() <= i) {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so fewer tags do
                    // not stretch the filled ones.
                    itemTag.setVisibility(View.INVISIBLE);
                } else {
                    Tag tag = data.tagList.get(i);
                    itemTag.setChannelName(tag.name);
                    // Each slot's listener holds its own tag and opens the list filtered by it.
                    itemTag.setOnClickListener(v -> openTrainingList(tag));
                    // Loads the tag's remote image into the slot's icon view, falling back to a
                    // default tag picture on error.
                    ImageLoader.getInstance().loadImage(getActivity(), GlideRequestBuilder.builder()
                            .url(tag.img)
                            .crossFade(true)
                            .errorPic(R.drawable.comm_img_training_tag_default)
                            .imageView(itemTag.getChannelImageView())
                            .build());
                }
                itemTag.setLayoutParams(params);
                tagContainer.addView(itemTag);
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 创建TrainingBankFragment的实例
     *
     * @param position 页面位置
     * @return 返回不同类型的TrainingBankFragment实例
     */
    public static TrainingBankFragment newInstance(int position) {
        // The position is stored in the arguments rather than a field, so initView can read
        // it back.
        TrainingBankFragment trainingFragment = new TrainingBankFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initView reads back with getInt.
        bundle.putInt("position", position);
        trainingFragment.setArguments(bundle);
        return trainingFragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        super.initView(savedInstanceState, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, position stays 0, which lets the tag row show.
            position = bundle.getInt("position", 0);
        }

        setBarsEnabled(false, false);
        // The observer is tied to the view lifecycle. Events that arrive while this fragment has
        // not asked for a detail are ignored.
        viewModel.getDetailLiveData().observe(getViewLifecycleOwner(), event -> {
            if (!detailRequested) {
                return;
            }
            // This local shadows the bank data field and holds the course detail delivered by the
            // event.
            CourseDetail data = (CourseDetail) event.data;
            if (data != null && data.bookUnitList != null && data.bookUnitList.size() != 0) {
                // The flag is cleared only when the detail has at least one unit. An empty result
                // leaves it set, so a later event can still navigate.
                detailRequested = false;
                BookUnit bookUnit = data.bookUnitList.get(0);
                // Name of the first node, or null when the unit has no nodes. It is sent to the
                // detail page and to the analytics event.
                String nodeName = bookUnit.nodes != null && !bookUnit.nodes.isEmpty() ? bookUnit.nodes.get(0).name : null;
                // Only a unit with exactly one node gets the course tags, and a course description
                // fallback when the node's own desc is null or empty.
                if (bookUnit.nodes != null && bookUnit.nodes.size() == 1) {
                    BookSection.Node node = bookUnit.nodes.get(0);
                    node.tagList = data.tagList;
                    if (node.desc == null || TextUtils.isEmpty(node.desc)) {
                        node.desc = data.description;
                    }
                }
                BookUnitPackBean bookUnitPack = new BookUnitPackBean(bookUnit, 0, null, data.id, "", 6);
                // Opens the card detail route with the packed unit, a source label and the first
                // node name as extras one to three.
                Router.with(getActivity())
                        .host("cor")
                        .path("card_detail")
                        .putSerializable("extra_data_1", bookUnitPack)
                        .putString("extra_data_2", "训练首页推荐")
                        .putString("extra_data_3", nodeName)
                        .forward();
                // 如果当前用户不是教师  则卡片点击后埋点
                if (!UserSession.isTeacher()) {
                    AnalyticsTracker.trackTrainingRecommendClick(nodeName);
                }
            }
        });
        setupAdapter();
    }

    @Override
    protected void loadData(int mode) {
        // Forwards the base class load mode unchanged to the view model.
        viewModel.loadBankInfo(mode);
    }

    @Override
    protected TrainingBankViewModel createViewModel() {
        // Activity scope makes this instance shared with other fragments of the same activity. It
        // returns null when the fragment has no activity.
        return getActivity() == null ? null : new ViewModelProvider(getActivity()).get(TrainingBankViewModel.class);
    }

    @Override
    protected String getDefaultEmptyTip(ViewGroup emptyView) {
        // A permission type of 0 replaces the default empty tip with a no-permission message,
        // matching getDefaultEmptyImageRes.
        if (UserTagPermission.permissionType == 0) {
            return getResources().getString(R.string.comm_no_training_permission);
        } else {
            return super.getDefaultEmptyTip(emptyView);
        }
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // Rebuilds the tag row from the current data each time a new adapter is created.
        refreshTags();
        setRecyclerOverScrollType(View.OVER_SCROLL_NEVER);

        // Binds card rows to data.convertCardList, so this needs the bank data to be non-null
        // here.
        return new CommonAdapter<TaskCard>(getContext(), R.layout.tra_item_training_home, data.convertCardList) {

            @Override
            protected void convert(ViewHolder viewHolder, TaskCard item, int position) {
                // 标签容器
                FlexboxLayout layContainer = viewHolder.getView(R.id.fbl_tag_container);
                // Ends up as the last positive tagType among the visible tags, and picks the
                // fallback cover. For example, types 0, 3, 2 give 2.
                int cardType = 0;
                if (item.visibleTagList != null) {
                    // 移除所有view
                    layContainer.removeAllViews();
                    // 遍历所有标签添加至容器中
                    for (int i = 0; i < item.visibleTagList.size(); i++) {
                        Tag tag = item.visibleTagList.get(i);
                        if (tag.tagType > 0) {
                            cardType = tag.tagType;
                        }
                        // Inflating against the RecyclerView without attaching gives the tag
                        // proper layout params before it joins the flex container.
                        TextView tvTag = (TextView) LayoutInflater.from(TrainingBankFragment.this.getContext()).inflate(R.layout.comm_item_tag, recyclerView, false);
                        tvTag.setText(tag.name);
                        layContainer.addView(tvTag);
                    }
                }
                // 标题
                viewHolder.setText(R.id.tv_listening_title, item.name);
                // 练习计划访问数
                viewHolder.setText(R.id.tv_number, String.valueOf(item.studyNum));
                // 发布了指定练习的教师数量
                viewHolder.setText(R.id.tv_publish_teacher_num, String.format(UiUtils.getStringById(R.string.tra_training_plan_publish_number), item.publishedNum));
                // 计算分钟
                viewHolder.setText(R.id.tv_time, String.format(UiUtils.getStringById(R.string.tra_training_time_min), (item.duration + 59 * 1000L) / 60000L));

                // 练习题标题
                viewHolder.setText(R.id.tv_card_task_title, item.bigTitle);
                viewHolder.setText(R.id.tv_training_sub_title, item.subTitle);

                viewHolder.setVisible(R.id.tv_card_task_title, !TextUtils.isEmpty(item.bigTitle));
                viewHolder.setVisible(R.id.tv_training_sub_title, !TextUtils.isEmpty(item.subTitle));
                viewHolder.setVisible(R.id.tv_publish_teacher_num, item.publishedNum > 0);
                viewHolder.setVisible(R.id.view_left, !TextUtils.isEmpty(item.subTitle));
                CommonRadiusCardView crcContainer = (CommonRadiusCardView) viewHolder.getView(R.id.crc_item_container);
                // 全部练习按钮
                View btnTraining = viewHolder.getView(R.id.bt_all_training);
                TaskCard nextTaskCard = null;
                // The next card decides whether this card closes its group.
                if (position + 1 < mDatas.size()) {
                    nextTaskCard = mDatas.get(position + 1);
                }
                // A card with a big title opens a group and gets rounded top corners. The last
                // card, or one followed by a titled card, closes its group with rounded bottom
                // corners and the all-training button. For example, with titled A, plain B and
                // titled C, A rounds its top, B its bottom with the button, and C all four
                // corners.
                int topLeft = 0, topRight = 0, bottomRight = 0, bottomLeft = 0;
                // 如果练习大标题不是空的 圆角布局部署大圆角:11则
                if (!TextUtils.isEmpty(item.bigTitle)) {
                    topLeft = topRight = UiUtils.dpToPx(11);
                }
                // 如果当前元素是最后一个 或者下一个元素的练习大标题不是空的 那么这条练习的全部练习要显示
                if (position == mDatas.size() - 1 || (nextTaskCard != null && !TextUtils.isEmpty(nextTaskCard.bigTitle))) {
                    bottomRight = bottomLeft = UiUtils.dpToPx(11);
                    btnTraining.setVisibility(View.VISIBLE);
                } else {
                    btnTraining.setVisibility(View.GONE);
                }
                crcContainer.setRadii(topLeft, topRight, bottomRight, bottomLeft);

                // 全部练习
                btnTraining.setOnClickListener(v -> TrainingListActivity.start(TrainingBankFragment.this.getActivity(), TYPE_ALL, TYPE_ALL, null));
                // item 点击事件
                viewHolder.setOnClickListener(R.id.crc_item_container, view -> {
                    // Set before the request so the detail observer accepts the response as coming
                    // from this fragment.
                    detailRequested = true;
                    TrainingBankFragment.this.viewModel.loadCourseDetail(item.id);
                });
                // 设置底部大小
                RelativeLayout layBottom = viewHolder.getView(R.id.rl_train);
                // Reads the button visibility set just above. A closing card gets 16 dp bottom
                // padding, and any other card gets 4 dp.
                layBottom.setPadding(0, 0, 0, UiUtils.dpToPx(btnTraining.getVisibility() == View.VISIBLE ? 16 : 4));
                ImageView ivCardCover = viewHolder.getView(R.id.iv_card_cover);
                // With no image URL, a local cover is chosen by cardType. Otherwise the remote
                // image loads with 5-unit rounded corners and the course cover as placeholder and
                // error image.
                if (TextUtils.isEmpty(item.imgUrl)) {
                    ivCardCover.setImageResource(CourseCoverManager.getInstance().getCoverRes(cardType));
                } else {
                    ImageLoader.getInstance().loadImage(TrainingBankFragment.this.getActivity(), GlideRequestBuilder.builder()
                            .transformation(new RoundedCornersTransform(5))
                            .url(item.imgUrl)
                            .placeholder(R.drawable.comm_course_cover)
                            .errorPic(R.drawable.comm_course_cover)
                            .imageView(ivCardCover)
                            .build());
                }
            }
        };

    }

    @Override
    protected void setData(TrainingBankInfo data) {
        super.setData(data);
        // Runs after super so the tag row reads the newly stored data.
        refreshTags();
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    protected int getDefaultEmptyImageRes(ViewGroup emptyView) {
        // Pairs with getDefaultEmptyTip so the no-permission state shows a matching picture.
        if (UserTagPermission.permissionType == 0) {
            return R.drawable.comm_icon_no_train_permission;
        } else {
            return super.getDefaultEmptyImageRes(emptyView);
        }
    }


    /**
     * 打开指定标签的练习列表
     *
     * @param tag tag对象
     */
    private void openTrainingList(Tag tag) {
        // Lookups run in order: listening, then oral, then general. The first non-null listening
        // or oral match decides the list type, and otherwise the general lookup result goes out
        // with TYPE_ALL.
        Tag subTag = CourseCoverManager.getInstance().findListeningTag(tag);
        if (subTag != null) {
            TrainingListActivity.start(getActivity(), TYPE_ALL, TYPE_LISTENING, subTag);
            return;
        }
        subTag = CourseCoverManager.getInstance().findOralTag(tag);
        if (subTag != null) {
            TrainingListActivity.start(getActivity(), TYPE_ALL, 2, subTag);
            return;
        }

        subTag = CourseCoverManager.getInstance().findTag(tag);
        TrainingListActivity.start(getActivity(), TYPE_ALL, TYPE_ALL, subTag);
    }
}
