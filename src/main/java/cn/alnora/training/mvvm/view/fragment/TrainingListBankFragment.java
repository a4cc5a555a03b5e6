/*
 * Shows one tab of a paged list of training task cards, filtered by three groups of tags (topic,
 * stage, plate), and lets teachers pick cards and publish them as a task. The base recycler
 * fragment calls createViewModel, initView, createAdapter and bindBottomContainer, and loadData
 * asks the list view model for cards with the current filter. An activity-scoped view model is
 * shared by all sibling tabs and drives this fragment: filter results, reloads, task-edit results
 * and exits from select mode arrive as events. Tapping a card outside select mode loads its course
 * detail, and the detail observer routes to the card detail page.
 */
package cn.alnora.training.mvvm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.CourseDetail;
import cn.alnora.training.mvvm.model.entity.FilterResult;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;
import cn.alnora.training.mvvm.view.activity.TrainingTaskEditActivity;
import cn.alnora.training.mvvm.viewmodel.TrainingBankListViewModel;
import cn.alnora.training.mvvm.viewmodel.TrainingBankViewModel;
import cn.alnora.training.mvvm.viewmodel.TrainingListCommViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Card list for one tab; the tab index given to newInstance decides which stored tag set it
 * filters by and which shared events it handles.
 */
public class TrainingListBankFragment extends BaseRecyclerLoadFragment<List<TaskCard>, TrainingBankListViewModel> {

    private static final String TAG = TrainingListBankFragment.class.getSimpleName();
    /**
     * Scoped to the activity, so the same instance is seen by every tab; the other two view models
     * belong to this fragment only.
     */
    private TrainingListCommViewModel commViewModel;
    private TrainingBankViewModel bankViewModel;

    /**
     * Tab index read from the arguments, or -1 if it is missing; the item adapter's convert
     * parameter of the same name hides this field.
     */
    private int position;//当前position
    private int switchType;
    private int selectType;
    private CommonAdapter<TaskCard> adapter;

    /**
     * Selection returned by the task-edit event; openTaskEdit merges it into the next launch, and
     * a count event clears it.
     */
    private TaskEditIntentData lastEditData;

    private TextView publishView, cancelView, filterView;//发布、取消、筛选
    private RelativeLayout selectLayout, bottomLayout, selectAllLayout, tagFilterContainer;
    private Button confirmButton;
    private AppCompatCheckBox selectAllCheckBox;
    /**
     * When true, tapping a card toggles its selection instead of opening its detail, and the
     * checkbox column is shown.
     */
    private boolean selectMode; //是否可选择
    private boolean allSelected; //全选未选择
    private Tag tag;
    private FilterResult filterResult;//筛选项
    /**
     * Placeholder titles in the order topic, stage, plate; each index must match the tag list
     * passed next to it to addFilterTag.
     */
    private String[] filterTitles = {UiUtils.getStringById(R.string.tra_training_select_tag_topic),
            UiUtils.getStringById(R.string.tra_training_select_tag_stage),
            UiUtils.getStringById(R.string.tra_training_select_tag_plate)};

    /**
     * Stays 1 when no app config exists; the value 0 hides the bottom bar and keeps select mode
     * from being entered.
     */
    private int scheduleMode = 1;
    private ImageView emptyIcon;
    private TextView emptyTip;
    private FlexboxLayout filterTagLayout;
    private TeacherHomeItemBean homeItemBean;

    /**
     * Tag and homeItemBean are stored as Serializable extras and are read back in initView under
     * the same keys; tag may be null.
     */
    public static TrainingListBankFragment newInstance(int position, Tag tag ,TeacherHomeItemBean homeItemBean) {
        TrainingListBankFragment fragment = new TrainingListBankFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("extra_data_1", tag);
        args.putSerializable("extra_data_2", homeItemBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initView dereferences commViewModel and bankViewModel, so they are assigned here; with no
     * attached activity nothing is created and null is returned.
     */
    @Override
    protected TrainingBankListViewModel createViewModel() {
        if (getActivity() == null) {
            return null;
        }
        commViewModel = new ViewModelProvider(getActivity()).get(TrainingListCommViewModel.class);
        bankViewModel = new ViewModelProvider(this).get(TrainingBankViewModel.class);
        return new ViewModelProvider(this).get(TrainingBankListViewModel.class);
    }

    @Override
    protected void loadData(int mode) {
        LogUtils.verboseWithTag(TAG, " requestData " + position);
        viewModel.loadFilteredCards(mode, position, filterResult, false);
    }

    @Override
    protected void initView(Bundle bundle, View root) {
        super.initView(bundle, root);
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (null != appConfig) {
            scheduleMode = appConfig.schMgtMode;
        }

        position = requireArguments().getInt("position", -1);
        tag = (Tag) requireArguments().getSerializable("extra_data_1");
        homeItemBean = (TeacherHomeItemBean) requireArguments().getSerializable("extra_data_2");
        filterResult = new FilterResult();
        // Tabs 0 and 1 each have their own tag lists, and any other position, including a missing
        // -1, uses the shared "other" lists.
        if (position == 0) {
            filterResult.topicSelectedTag = CourseCoverManager.getInstance().getFirstTabTopicTags();
            filterResult.stageSelectedTag = CourseCoverManager.getInstance().getFirstTabStageTags();
            filterResult.plateSelectedTag = CourseCoverManager.getInstance().getFirstTabPlateTags();
        } else if (position == 1) {
            filterResult.topicSelectedTag = CourseCoverManager.getInstance().getSecondTabTopicTags();
            filterResult.stageSelectedTag = CourseCoverManager.getInstance().getSecondTabStageTags();
            filterResult.plateSelectedTag = CourseCoverManager.getInstance().getSecondTabPlateTags();
        } else {
            filterResult.topicSelectedTag = CourseCoverManager.getInstance().getOtherTabTopicTags();
            filterResult.stageSelectedTag = CourseCoverManager.getInstance().getOtherTabStageTags();
            filterResult.plateSelectedTag = CourseCoverManager.getInstance().getOtherTabPlateTags();
        }
        // All tags are cleared first, so the only preselected tag is the argument tag marked at
        // the end of this method.
        setTagsSelected(filterResult.topicSelectedTag, false);
        setTagsSelected(filterResult.stageSelectedTag, false);
        setTagsSelected(filterResult.plateSelectedTag, false);

        LogUtils.verboseWithTag(TAG, " initArguments " + position + " selectTag : " +
                (null == tag ? "null" : tag.type));

        setBarsEnabled(false, false);
        commViewModel.getPageLiveData().observe(this, event -> {
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + position + " FilterResult : " + event.mode);
            // The comm view model is shared by every tab of the activity, so only events whose mode
            // equals this tab's position are handled. A null payload leaves the current filter and
            // list as they are.
            if (event.code == 0 && event.mode == position) {
                if (event.data == null) {
                    return;
                }
                filterResult = (FilterResult) event.data;
                refreshFilterTags();
                // Reloads right after the header chips are redrawn, so the header already shows
                // the new filter when the list arrives.
                viewModel.loadFilteredCards(102, position, filterResult, true);
            }
        });
        // A count event stores the switch type, drops any pending edit selection and restarts
        // loading from scratch.
        commViewModel.getCountLiveData().observe(this, event -> {
            switchType = (int) event.data;
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + position + " SwitchType : " + switchType);
            lastEditData = null;
            loadingPager.reload();
        });
        // The task-edit event passes false, which enters select mode, so after editing the user
        // goes on picking cards with the returned selection kept for the next publish.
        commViewModel.getTaskEditLiveData().observe(this, event -> {
            selectType = event.code;
            lastEditData = null == event.data ? null : (TaskEditIntentData) event.data;
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + position + " SelectType : " + selectType);

            toggleSelectMode(false);
        });
        // The ticket event clears every card's selection and leaves select mode.
        commViewModel.getTicketLiveData().observe(this, event -> {
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + position + " page position : " + event.data);
            setAllSelected(false);
            toggleSelectMode(true);
        });

        // A missing detail or an empty unit list is ignored; only the first unit is opened.
        bankViewModel.getDetailLiveData().observe(this, event -> {
            CourseDetail courseDetail = (CourseDetail) event.data;
            if (null == courseDetail || null == courseDetail.bookUnitList ||
                    courseDetail.bookUnitList.size() == 0) {
                return;
            }

            BookUnit bookUnit = courseDetail.bookUnitList.get(0);
            // The node is changed in place before it is packed: tags, background image and, when
            // its own description is empty, the course description are copied into it.
            if (null != bookUnit.nodes && bookUnit.nodes.size() == 1) {//单版的时候，传入封面图
                BookSection.Node node = bookUnit.nodes.get(0);
                node.tagList = courseDetail.tagList;
                node.image = courseDetail.bgImg;
                if (null == node.desc || TextUtils.isEmpty(node.desc)) {
                    node.desc = courseDetail.description;
                }
            }

            // The third extra is the first node's name, or an empty string when the unit has no
            // nodes.
            Router.with(getActivity())
                    .host("cor")
                    .path("card_detail")
                    .putSerializable("extra_data_1", new BookUnitPackBean(bookUnit, 0, null, courseDetail.id, "", 6))
                    .putString("extra_data_2", "训练列表")
                    .putString("extra_data_3", null != bookUnit.nodes && !bookUnit.nodes.isEmpty() ? bookUnit.nodes.get(0).name : "")
                    .forward();
        });

        // The observers are already registered above, so returning here without an argument tag
        // skips only the preselection.
        if (null == tag) {
            return;
        }

        // Type 0, 1 and 2 select the topic, stage and plate lists; any other type marks nothing.
        if (tag.type == 0) {
            markSelectedTag(filterResult.topicSelectedTag, tag);
        } else if (tag.type == 1) {
            markSelectedTag(filterResult.stageSelectedTag, tag);
        } else if (tag.type == 2) {
            markSelectedTag(filterResult.plateSelectedTag, tag);
        }
    }

    /**
     * Each new adapter starts outside select mode with nothing selected.
     */
    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rv) {
        setRecyclerOverScrollType(0);
        selectMode = false; //是否可选择
        allSelected = false; //全选未选择
        LogUtils.verboseWithTag(TAG, " getRecyclerViewAdapter " + position);
        adapter = new CommonAdapter<TaskCard>(getContext(), R.layout.tra_item_training_list, data) {
            @Override
            protected void convert(ViewHolder holder, final TaskCard item, int position) {
                View layout = holder.getView(R.id.layout);
                // The last row gets 15dp bottom padding and every other row 4dp; the position here
                // is the row index, not the tab.
                layout.setPadding(0, 0, 0, UiUtils.dpToPx(position == getData().size() - 1 ? 15 : 4));
                FlexboxLayout tvTagContainer = holder.getView(R.id.fbl_tag_container);
                FlexboxLayout tvTagContainerFilter = holder.getView(R.id.fbl_tag_filter_container);

                // The last visible tag with a positive tagType wins: tags with types 0, 3, 2 leave
                // 2. It picks the default cover below.
                int tagType = 0;
                if (item.visibleTagList != null) {
                    tvTagContainer.removeAllViews();
                    TextView tvTag;
                    for (int i = 0; i < item.visibleTagList.size(); i++) {
                        Tag tag = item.visibleTagList.get(i);
                        if (tag.tagType > 0) {
                            tagType = tag.tagType;
                        }
                        tvTag = (TextView) LayoutInflater.from(TrainingListBankFragment.this.getContext()).inflate(R.layout.comm_item_tag, rv, false);
                        tvTag.setText(tag.name);
                        tvTagContainer.addView(tvTag);
                    }
                }

                // Only the first row has a top margin and top corners and only the last has bottom
                // ones, so the rows look like one card; a single row gets 15dp and 11dp at both
                // ends.
                CommonRadiusCardView commonRadiusCardView = holder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commonRadiusCardView.getLayoutParams();
                layoutParams.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                layoutParams.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                commonRadiusCardView.setLayoutParams(layoutParams);

                int topRadius = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottomRadius = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                commonRadiusCardView.setRadii(topRadius, topRadius, bottomRadius, bottomRadius);

                // The filter header lives in the first row only, so its chips are rebuilt only
                // when that row binds.
                if (position == 0) {
                    tvTagContainerFilter.removeAllViews();
                    addFilterTag(tvTagContainerFilter, filterResult.topicSelectedTag, filterTitles[0]);
                    addFilterTag(tvTagContainerFilter, filterResult.stageSelectedTag, filterTitles[1]);
                    addFilterTag(tvTagContainerFilter, filterResult.plateSelectedTag, filterTitles[2]);
                }

                // In the time text, (61000 + 59000) / 60000 gives 2 minutes while 60500 ms gives
                // 1.
                holder.setText(R.id.tv_listening_title, item.name);
                holder.setText(R.id.tv_number, String.valueOf(item.studyNum));
                holder.setText(R.id.tv_publish_teacher_num, String.format(UiUtils.getStringById(R.string.tra_training_plan_publish_number), item.publishedNum));
                // duration in milliseconds, rounded up to whole minutes
                holder.setText(R.id.tv_time, String.format(UiUtils.getStringById(R.string.tra_training_time_min), (item.duration + 59 * 1000L) / (60 * 1000L)));
                holder.setVisible(R.id.rl_tag_filter_container, position == 0);
                holder.setVisible(R.id.view_top_line, position == 0);
                holder.setVisible(R.id.tv_filter, true);
                holder.setVisible(R.id.tv_publish_teacher_num, item.publishedNum > 0);

                // The checkbox column appears only in select mode, and never for users who are not
                // teachers.
                LinearLayout llCheckbox = holder.getView(R.id.ll_checkbox);
                AppCompatCheckBox checkBox = holder.getView(R.id.cb_select_task);
                llCheckbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                if (!UserSession.isTeacher()) {
                    llCheckbox.setVisibility(View.GONE);
                }
                // The checked state comes from the item, not the recycled view, so selections
                // survive rebinding and scrolling.
                checkBox.setChecked(item.selected);

                // In select mode a tap flips the item and recounts the whole list; otherwise it
                // starts a detail request that the detail observer in initView handles.
                holder.setOnClickListener(R.id.crc_item_container, v -> {
                    if (selectMode) {
                        item.selected = !item.selected;
                        checkBox.setChecked(item.selected);
                        updateSelectionState(mDatas);
                    } else {
                        bankViewModel.loadCourseDetail(item.id);
                    }
                });

                // Flips the item's own flag and sets the box from it, so the box and the data
                // cannot drift apart.
                llCheckbox.setOnClickListener(view -> {
                    LogUtils.verboseWithTag(TAG, " setOnCheckedChangeListener " + !checkBox.isChecked());
                    item.selected = !item.selected;
                    checkBox.setChecked(item.selected);
                    updateSelectionState(mDatas);
                });

                // The qualified name is needed because the convert parameter hides the position
                // field; this tab's index goes out so only this tab reacts to the reply.
                holder.setOnClickListener(R.id.rl_tag_filter_container, v -> {
                    commViewModel.setFilter(TrainingListBankFragment.this.position, filterResult);
                });
                ImageView cardCover = holder.getView(R.id.iv_card_cover);
                // With no image URL, a bundled cover chosen by tagType is shown; otherwise the
                // image loads with rounded corners and the default cover as placeholder and error
                // image.
                if (TextUtils.isEmpty(item.imgUrl)) {
                    cardCover.setImageResource(CourseCoverManager.getInstance().getCoverRes(tagType));
                } else {
                    ImageLoader.getInstance().loadImage(TrainingListBankFragment.this.getActivity(), GlideRequestBuilder.builder().url(item.imgUrl).
                            transformation(new RoundedCornersTransform(5)).placeholder(R.drawable.comm_course_cover).errorPic(R.drawable.comm_course_cover).imageView(cardCover).build());
                }
            }
        };
        return adapter;
    }

    /**
     * The empty state carries its own filter header, so the filter can still be changed when a
     * filter matches nothing; getNoData switches the text and icon to a no-permission message.
     */
    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        View itemEmpty = LayoutInflater.from(getContext()).inflate(R.layout.tra_item_training_list_comm_empty, loadingPager, false);
        filterView = itemEmpty.findViewById(R.id.tv_filter);
        emptyIcon = itemEmpty.findViewById(R.id.iv_empty);
        emptyTip = itemEmpty.findViewById(R.id.tv_empty_tip);
        tagFilterContainer = itemEmpty.findViewById(R.id.rl_tag_filter_container);

        if (viewModel.getNoData()) {
            emptyTip.setText(R.string.comm_no_training_module_permission);
            emptyIcon.setImageResource(R.drawable.comm_icon_no_train_permission);
        } else {
            emptyTip.setText(R.string.base_empty_data_tip);
            emptyIcon.setImageResource(getDefaultEmptyImageRes(null));
        }

        filterView.setVisibility(View.VISIBLE);
        tagFilterContainer.setOnClickListener(v -> {
            commViewModel.setFilter(position, filterResult);
        });

        filterTagLayout = itemEmpty.findViewById(R.id.fbl_tag_filter_container);
        // filterTagLayout is first assigned here, so refreshFilterTags does nothing until the
        // empty view has been built.
        refreshFilterTags();
        return itemEmpty;
    }

    @Override
    protected void bindBottomContainer(FrameLayout flBottom, Button btnBottom) {
        flBottom.setVisibility(UserSession.isTeacher() ? View.VISIBLE : View.GONE);
        flBottom.removeAllViews();
        View bottom = LayoutInflater.from(getContext()).inflate(R.layout.tra_item_training_list_bottom, flBottom, true);
        publishView = bottom.findViewById(R.id.tv_publish);
        cancelView = bottom.findViewById(R.id.tv_cancel);
        selectAllCheckBox = bottom.findViewById(R.id.iv_selected_all);
        selectLayout = bottom.findViewById(R.id.rl_select);
        selectAllLayout = bottom.findViewById(R.id.rl_selected_all);
        bottomLayout = bottom.findViewById(R.id.rl_btn);
        confirmButton = bottom.findViewById(R.id.btn);
        if (scheduleMode == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Publish opens the task editor with the current selection; the confirm button enters
        // select mode and cancel leaves it.
        publishView.setOnClickListener(v -> {
            openTaskEdit();
        });
        cancelView.setOnClickListener(v -> toggleSelectMode(true));
        confirmButton.setOnClickListener(v -> toggleSelectMode(false));
        // The checkbox is flipped first, and its new state is then applied to every card.
        selectAllLayout.setOnClickListener(v -> {
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            setAllSelected(selectAllCheckBox.isChecked());
        });
        toggleSelectMode(true);
    }

    @Override
    public void applyListData(List cardCaseList) {
        super.applyListData(cardCaseList);
        toggleSelectMode(true);
    }

    private void refreshFilterTags() {
        if (filterTagLayout == null)
            return;

        filterTagLayout.removeAllViews();
        addFilterTag(filterTagLayout, filterResult.topicSelectedTag, filterTitles[0]);
        addFilterTag(filterTagLayout, filterResult.stageSelectedTag, filterTitles[1]);
        addFilterTag(filterTagLayout, filterResult.plateSelectedTag, filterTitles[2]);
    }

    /**
     * A group with no selected tag, or a null list, shows its title as a plain tip; otherwise one
     * ellipsized line of the joined names, 24dp high with a 7dp left margin and a 28% flex basis.
     */
    private void addFilterTag(FlexboxLayout container_, List<Tag> list, String title) {
        String content = joinSelectedTagNames(list);
        TextView item;
        if (TextUtils.isEmpty(content)) {
            item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comm_item_tag_radius_tip, loadingPager, false);
            item.setText(title);
        } else {
            item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comm_item_tag_radius_selected, loadingPager, false);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(24));
            params.leftMargin = UiUtils.dpToPx(7);
            params.setFlexBasisPercent(0.28f);
            item.setText(content);
            item.setMaxLines(1);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setLayoutParams(params);
        }
        container_.addView(item);
    }

    /**
     * Tags are matched by id, so every entry with the target's id is marked; a null list or tag
     * does nothing.
     */
    private void markSelectedTag(List<Tag> selectTags, Tag targetTag) {
        if (null == selectTags || null == targetTag) {
            return;
        }
        for (int i = 0; i < selectTags.size(); i++) {
            Tag tag = selectTags.get(i);
            if (tag.id == targetTag.id) {
                tag.selected = true;
            }
        }
    }

    /**
     * Returns null for a null list and an empty string when nothing is selected; with A and C
     * selected out of A, B, C it gives "A、C".
     */
    private String joinSelectedTagNames(List<Tag> list) {
        if (list == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            Tag tag = list.get(index);
            if (tag.selected) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("、");
                }
                stringBuilder.append(tag.name);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * allSelected stays true only if no card is unselected, so an empty list counts as all
     * selected with a count of 0. The label reads "确定(3)" for three cards, and publish is disabled
     * only while the select-all box is visible and nothing is selected.
     */
    private void updateSelectionState(List<TaskCard> list) {
        if (list == null) {
            return;
        }

        allSelected = true;
        int selectedCount = 0;
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).selected) {
                selectedCount++;
            } else {
                allSelected = false;
            }
        }

        publishView.setText(selectedCount == 0 ? "确定" : String.format("确定(%d)", selectedCount));
        selectAllCheckBox.setChecked(allSelected);
        publishView.setEnabled(!(selectAllCheckBox.getVisibility() != View.GONE && selectedCount <= 0));
    }

    /**
     * Does nothing before the bottom bar is bound or when the list is empty; the refresh rebinds
     * rows so their checkboxes follow the new flags.
     */
    private void setAllSelected(boolean selected) {
        if (publishView == null) {
            return;
        }
        if (data == null || data.size() == 0) {
            return;
        }
        for (int index = 0; index < data.size(); index++) {
            TaskCard taskCard = data.get(index);
            taskCard.selected = selected;
        }
        updateSelectionState(data);
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    private void setTagsSelected(List<Tag> list, boolean selected) {
        if (list == null) {
            return;
        }
        for (int index = 0; index < list.size(); index++) {
            Tag tag = list.get(index);
            tag.selected = selected;
        }
    }

    /**
     * Cards picked now come first; removeAll drops them from the earlier result so they are not
     * added twice, and it also changes lastEditData's list in place. Name, end time and a copy of
     * the class list are carried over.
     */
    private void openTaskEdit() {
        //发布任务
        Intent intent = new Intent(getContext(), TrainingTaskEditActivity.class);
        TaskEditIntentData editData = new TaskEditIntentData();
        editData.selectedCard = getSelectedCards();
        editData.commPageType = 0;
        if (null != lastEditData) {
            lastEditData.resultSelectedCard.removeAll(editData.selectedCard);
            editData.selectedCard.addAll(lastEditData.resultSelectedCard);
            editData.taskName = lastEditData.taskName;
            editData.endTime = lastEditData.endTime;
            if (null != lastEditData.selectedClass) {
                editData.selectedClass = new ArrayList<>(lastEditData.selectedClass);
            }
        }
        intent.putExtra("extra_data_1", editData);
        intent.putExtra("extra_data_2", homeItemBean);
        startActivityForResult(intent, 1001);
    }

    /**
     * Keeps list order; expects data to be non-null.
     */
    private List<TaskCard> getSelectedCards() {
        List<TaskCard> selectedList = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            TaskCard card;
            card = data.get(index);
            if (card.selected) {
                selectedList.add(card);
            }
        }
        return selectedList;
    }

    /**
     * cancel true leaves select mode and clears every selection; false enters it and recounts.
     * Publish is disabled first and only updateSelectionState turns it back on, so with an empty
     * list it stays disabled.
     */
    private void toggleSelectMode(boolean cancel) {
        if (publishView == null) {
            return;
        }

        // With schedule mode 0 the bar is only hidden and selectMode is never changed here.
        if (scheduleMode == 0) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        publishView.setEnabled(false);
        if (cancel) {
            selectMode = false;
            allSelected = false;
            selectLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            setAllSelected(false);
        } else {
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            updateSelectionState(data);
            getLoadMoreWrapper().notifyDataSetChanged();
        }
    }

}
