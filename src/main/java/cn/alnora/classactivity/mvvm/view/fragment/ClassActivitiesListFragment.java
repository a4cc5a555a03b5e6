/*
 * Shows one page of class-activity cards as a recycler list, with a tag-filter header and a bottom
 * bar that lets a teacher pick one card and open the task editor with it. Arguments from
 * newInstance set the page type, a preselected tag and the teacher item, and initView applies them
 * to a fresh tag filter. A view model scoped to the activity carries filter results, refresh
 * requests, completion signals and detail requests between this page and its host, while the
 * page's own view model loads the list. Selection state lives on each loaded item's selected flag,
 * and switchSelectionMode keeps the checkboxes, the bottom bar and the publish button in step with
 * it.
 */
package cn.alnora.classactivity.mvvm.view.fragment;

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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.classactivity.data.model.TagFilterGroup;
import cn.alnora.classactivity.data.model.task.PublishDraft;
import cn.alnora.classactivity.mvvm.view.activity.ClassActivitiesTaskEditActivity;
import cn.alnora.classactivity.mvvm.viewmodel.ClassActivitiesListCommViewModel;
import cn.alnora.classactivity.mvvm.viewmodel.ClassActivitiesListViewModel;
import cn.alnora.classactivity.navigation.StudyTaskRouter;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂活动 列表Fragment
 */
public class ClassActivitiesListFragment extends BaseRecyclerLoadFragment<List<ResourceListResponse.ResourceItem>, ClassActivitiesListViewModel> {
    private static final String TAG = ClassActivitiesListFragment.class.getSimpleName();
    /**
     * Chip titles for the three tag levels; index 0, 1 and 2 pair with primaryTags, secondaryTags
     * and tertiaryTags wherever chips are built.
     */
    private String[] filterTitles = new String[]{UiUtils.getStringById(R.string.class_activity_select_tag_topic), UiUtils.getStringById(R.string.class_activity_select_tag_stage), UiUtils.getStringById(R.string.class_activity_select_tag_plate)};
    private CommonAdapter<ResourceListResponse.ResourceItem> adapter3;
    private RelativeLayout tagFilterContainer;
    private FlexboxLayout flexTagContainer;
    private ImageView emptyImage;
    private TextView emptyTip;
    private TextView publishButton;
    private TextView cancelButton;
    private LinearLayout selectLayout;
    private RelativeLayout bottomButtonContainer;
    private Button actionButton;
    private TextView filterText;
    private boolean selectionMode;
    /**
     * Starts at 1 so the bottom bar stays usable when no app config is available; 0 hides the bar
     * in every mode.
     */
    private int managementMode = 1;
    private TeacherHomeItemBean teacherHomeItem;
    private ClassActivitiesListCommViewModel commViewModel;

    // 课堂活动实体
    private PublishDraft taskEditParams;

    // 筛选结果集合
    private TagFilterGroup tagFilterData;
    /**
     * Set from the value posted on the remove-class event.
     */
    private int switchType;

    /**
     * Page type read from the "position" argument, or -1 if the argument is missing; passed with
     * every list load and every filter request.
     */
    private int commPageType;
    private Tag selectedTag;


    @Override
    protected void loadData(int mode) {
        // Uses the filter the page holds now, so a load after a filter change picks up the new
        // tags.
        LogUtils.verboseWithTag(TAG, " requestData " + commPageType);
        viewModel.loadActivities(mode, commPageType, tagFilterData, false);
    }

    /**
     * Returns null for a null list and an empty string when nothing is selected, e.g. tags A
     * (selected), B, C (selected) give "A、C".
     */
    private String joinSelectedTagNames(List<Tag> tags) {
        if (null == tags) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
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
     * Reads the inherited data list, so it expects the list to have been loaded.
     */
    private List<ResourceListResponse.ResourceItem> getSelectedCards() {
        List<ResourceListResponse.ResourceItem> resultList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ResourceListResponse.ResourceItem resourceItem = data.get(i);
            if (resourceItem.selected) {
                resultList.add(resourceItem);
            }
        }
        return resultList;
    }

    /**
     * Scans the whole list without stopping early; any selected item enables publishing, and a
     * null list leaves the button untouched.
     */
    private void updatePublishState(List<ResourceListResponse.ResourceItem> resourceItemList) {
        if (resourceItemList == null) {
            return;
        }
        boolean enable = false;
        for (int i = 0; i < resourceItemList.size(); i++) {
            if (resourceItemList.get(i).selected) {
                enable = true;
            }
        }
        publishButton.setText("确定");
        publishButton.setEnabled(enable);
    }

    /**
     * Builds a new draft from the checked cards and, when an earlier draft is held, merges it in.
     */
    private void startTaskEdit() {
        Intent intent = new Intent(getContext(), ClassActivitiesTaskEditActivity.class);
        PublishDraft task = new PublishDraft();
        task.selectedCard = getSelectedCards();
        task.commPageType = commPageType;
        if (taskEditParams != null) {
            // 合并课堂活动
            taskEditParams.resultSelectedCard.removeAll(task.selectedCard);
            task.selectedCard.addAll(taskEditParams.resultSelectedCard);
            task.taskName = taskEditParams.taskName;
            task.endTime = taskEditParams.endTime;
            if (taskEditParams.selectedClass != null) {
                task.selectedClass = new ArrayList<>(taskEditParams.selectedClass);
            }
        }
        intent.putExtra("extra_data_1", task);
        intent.putExtra("extra_data_2", teacherHomeItem);
        // The draft and the teacher item are read back under the same keys the arguments use here.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        // A missing config keeps the default management mode of 1.
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (appConfig != null) {
            managementMode = appConfig.schMgtMode;
        }
        // These keys must match the ones newInstance writes.
        commPageType = requireArguments().getInt("position", -1);
        selectedTag = (Tag) requireArguments().getSerializable("extra_data_1");
        teacherHomeItem = (TeacherHomeItemBean) requireArguments().getSerializable("extra_data_2");

        // The filter starts from the tag lists supplied by the course-cover manager, so this
        // page's choices are kept on those tag objects.
        tagFilterData = new TagFilterGroup();
        tagFilterData.primaryTags = CourseCoverManager.getInstance().getPrimaryTags();
        tagFilterData.secondaryTags = CourseCoverManager.getInstance().getSecondaryTags();
        tagFilterData.tertiaryTags = CourseCoverManager.getInstance().getTertiaryTags();

        // 全部不选中
        setAllSelected(tagFilterData.primaryTags, false);
        // Unselects every tag before the preselected one is applied, so the incoming tag ends up
        // the only marked one.
        setAllSelected(tagFilterData.secondaryTags, false);
        setAllSelected(tagFilterData.tertiaryTags, false);

        LogUtils.verboseWithTag(TAG, " initArguments " + commPageType + " selectTag : " + (selectedTag != null ? selectedTag.type : "null"));
        // Passes false for both bar flags of the base class.
        setBarsEnabled(false, false);

        // 获取 筛选数据 刷新筛选 tag
        commViewModel.getTaskDetailData().observe(this, loadEvent -> {
            // The observers are bound to this fragment's lifecycle, so events stop arriving once
            // it is destroyed.
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + commPageType + " FilterResult : " + loadEvent.code);
            Object data = loadEvent.data;
            if (data == null) {
                return;
            }
            // Swaps the whole filter for the one the host posted, then redraws the chips and
            // reloads with mode 102 and true in place of loadData's mode and false.
            tagFilterData = (TagFilterGroup) data;
            refreshFilterTags();

            ((ClassActivitiesListViewModel) viewModel).loadActivities(102, commPageType, tagFilterData, true);
        });

        commViewModel.getRemoveClassData().observe(this, (loadEvent) -> {
            switchType = (int) loadEvent.data;
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + commPageType + " SwitchType : " + switchType);
            // Drops any held draft, so the next publish starts from the checked cards alone.
            taskEditParams = null;
            loadingPager.refresh();
        });

        commViewModel.getCompleteData().observe(this, (loadEvent) -> {
            LogUtils.verboseWithTag(TAG, " initArguments commPageType : " + commPageType + " page position : " + loadEvent.data);
            // Clears every check and goes back to normal mode; switchSelectionMode(true) clears
            // them again, which does no harm.
            selectAll(false);
            switchSelectionMode(true);
        });

        // 跳转课堂活动详情
        commViewModel.activityDetail.observe(this, new Observer<LoadEvent>() {
            @Override
            public void onChanged(LoadEvent loadEvent) {
                if (loadEvent.data == null) {
                    return;
                }

                ResourceFile resourceFile = (ResourceFile) loadEvent.data;

                // Hands the posted resource file to the router, which opens the study task from
                // the host activity.
                StudyTaskRouter.openStudyTask(getActivity(), resourceFile);
            }
        });

        // All observers are registered above this point, so a missing preselected tag only skips
        // the marking below.
        if (selectedTag == null) {
            return;
        }
        // Type 0, 1 or 2 picks the primary, secondary or tertiary list; any other type marks
        // nothing.
        int content = selectedTag.type;
        if (content == 0) {
            markSelectedTag(tagFilterData.primaryTags, selectedTag);
        } else if (content == 1) {
            markSelectedTag(tagFilterData.secondaryTags, selectedTag);
        } else if (content == 2) {
            markSelectedTag(tagFilterData.tertiaryTags, selectedTag);
        }
    }

    /**
     * Needs a host activity: without one it returns null and the shared view model is never set.
     */
    @Override
    protected ClassActivitiesListViewModel createViewModel() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Scoped to the activity, so sibling pages in the same host share this instance and its
        // events; initView observes it, so it must be assigned before initView runs.
        commViewModel = new ViewModelProvider(activity).get(ClassActivitiesListCommViewModel.class);
        // Scoped to this fragment, so each page keeps its own list state.
        return new ViewModelProvider(this).get(ClassActivitiesListViewModel.class);
    }

    /**
     * Writes the three arguments under the keys initView reads back; a null tag means no
     * preselection.
     */
    public static ClassActivitiesListFragment newInstance(int position, Tag selectTag, TeacherHomeItemBean teacherHomeItem) {
        ClassActivitiesListFragment classActivitiesListFragment = new ClassActivitiesListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("extra_data_1", selectTag);
        bundle.putSerializable("extra_data_2", teacherHomeItem);
        classActivitiesListFragment.setArguments(bundle);
        return classActivitiesListFragment;
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup emptyView) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with loadingPager only for layout params and not attached to it.
        View view = layoutInflater.inflate(R.layout.activities_item_class_list_empty, loadingPager, false);
        filterText = view.findViewById(R.id.tv_filter);
        emptyImage = view.findViewById(R.id.iv_empty);
        emptyTip = view.findViewById(R.id.tv_empty_tip);
        tagFilterContainer = view.findViewById(R.id.rl_tag_filter_container);

        // Shows the no-permission text and icon when the list view model reports isLoading(), and
        // the generic empty tip and image otherwise.
        if (viewModel.isLoading()) {
            emptyTip.setText(R.string.comm_no_training_module_permission);
            emptyImage.setImageResource(R.drawable.comm_icon_no_train_permission);
        } else {
            emptyTip.setText(R.string.base_empty_data_tip);
            emptyImage.setImageResource(getDefaultEmptyImageRes(null));
        }

        filterText.setVisibility(View.VISIBLE);
        // Tapping the filter row posts this page's type and current filter to the shared view
        // model, so the host can open tag selection.
        tagFilterContainer.setOnClickListener(v -> {
            commViewModel.postSelectedTask(commPageType, tagFilterData);
        });

        // Kept in a field so refreshFilterTags can redraw the empty view's chips after a filter
        // change.
        flexTagContainer = view.findViewById(R.id.fbl_tag_filter_container);

        refreshFilterTags();

        return view;
    }

    /**
     * Does nothing until the empty view exists; after that it rebuilds the chips in the fixed
     * order topic, stage, plate.
     */
    private void refreshFilterTags() {
        if (flexTagContainer == null) {
            return;
        }
        flexTagContainer.removeAllViews();

        addTagView(flexTagContainer, tagFilterData.primaryTags, filterTitles[0]);
        addTagView(flexTagContainer, tagFilterData.secondaryTags, filterTitles[1]);
        addTagView(flexTagContainer, tagFilterData.tertiaryTags, filterTitles[2]);
    }

    /**
     * One chip per tag level: a plain placeholder with the level title when nothing is chosen,
     * otherwise a highlighted chip with the joined names.
     */
    private void addTagView(FlexboxLayout fbl, List<Tag> tagList, String tagName) {
        String names = joinSelectedTagNames(tagList);
        TextView textView;
        if (TextUtils.isEmpty(names)) {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comm_item_tag_radius_tip, loadingPager, false);
            textView.setText(tagName);
        } else {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comm_item_tag_radius_selected, loadingPager, false);
            // Each chip is 24dp high with a 7dp left margin and takes 28% of the flex line, so
            // about three fit per row; long name lists end in an ellipsis on a single line.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(24));
            layoutParams.leftMargin = UiUtils.dpToPx(7);
            layoutParams.setFlexBasisPercent(0.28f);
            textView.setText(names);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(layoutParams);
        }
        fbl.addView(textView);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView view) {
        // Lets the list overscroll even when its content is shorter than the screen.
        setRecyclerOverScrollType(View.OVER_SCROLL_ALWAYS);
        // 默认选择为 不显示
        selectionMode = false;
        LogUtils.verboseWithTag(TAG, " getRecyclerViewAdapter " + commPageType);
        adapter3 = new CommonAdapter<ResourceListResponse.ResourceItem>(getContext(), R.layout.activities_item_class_list, data) {
            @Override
            protected void convert(ViewHolder holder, ResourceListResponse.ResourceItem item, int position) {
                // The last row gets 15dp of bottom padding and every other row 4dp.
                holder.getView(R.id.layout)
                        .setPadding(0, 0, 0, UiUtils.dpToPx(position == getData().size() - 1 ? 15 : 4));
                FlexboxLayout fbl = holder.getView(R.id.fbl_tag_filter_container);
                CommonRadiusCardView card = holder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                // Only the first card gets a top margin and only the last a bottom margin, so the
                // rows read as one card.
                layoutParams.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                layoutParams.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                card.setLayoutParams(layoutParams);

                // Corners are rounded by 11dp only at the top of the first card and the bottom of
                // the last; a list with one item gets both, e.g. position 0 of size 1 gives radii
                // 11, 11, 11, 11 in dp.
                int topRadius = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottomRadius = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                card.setRadii(topRadius, topRadius, bottomRadius, bottomRadius);

                // Only row 0 carries the filter header, so its chips are rebuilt from the current
                // filter each time it binds.
                if (position == 0) {
                    fbl.removeAllViews();

                    addTagView(fbl, tagFilterData.primaryTags, filterTitles[0]);
                    addTagView(fbl, tagFilterData.secondaryTags, filterTitles[1]);
                    addTagView(fbl, tagFilterData.tertiaryTags, filterTitles[2]);
                }

                holder.setText(R.id.tv_listening_title, item.taskName);
                holder.setText(R.id.tv_listening_description, item.name);

                if (position == 0) {
                    holder.setVisible(R.id.rl_tag_filter_container, true);
                    holder.setVisible(R.id.view_top_line, true);
                } else {
                    holder.setVisible(R.id.rl_tag_filter_container, false);
                    holder.setVisible(R.id.view_top_line, false);
                }
                holder.setVisible(R.id.tv_filter, true);

                LinearLayout checkboxLayout = (LinearLayout) holder.getView(R.id.ll_checkbox);
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.getView(R.id.cb_select_task);
                // Checkboxes appear only in selection mode, and never for users who are not
                // teachers.
                checkboxLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                if (!UserSession.isTeacher()) {
                    checkboxLayout.setVisibility(View.GONE);
                }

                // Outside selection mode a tap on a card only shows a one-button notice; in
                // selection mode the tap does nothing here.
                holder.setOnClickListener(R.id.crc_item_container, (view) -> {
                    if (!selectionMode) {
                        new CommonAlertDialog(getActivity())
                                .setMessage(getString(R.string.comm_start_class_check_interaction))
                                .hideCancelButton()
                                .setConfirmText(getString(R.string.comm_confirm))
                                .build().show();
                    }
                });

                // Single choice: tapping a checked item clears every item, and tapping an
                // unchecked one checks it and unchecks the rest, matched by id. Example: a, b, c
                // with b checked; tapping c leaves only c checked; tapping c again leaves none.
                checkboxLayout.setOnClickListener((view) -> {
                    LogUtils.verboseWithTag(TAG, " setOnCheckedChangeListener " + !checkBox.isChecked());
                    if (item.selected) {
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).selected = false;
                            item.selected = false;
                        }
                    } else {
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i).id.equals(item.id)) {
                                mDatas.get(i).selected = true;
                                item.selected = true;
                            } else {
                                mDatas.get(i).selected = false;
                            }
                        }
                    }
                    // The publish button follows the new selection.
                    updatePublishState(mDatas);
                    // Notifies the load-more wrapper rather than this adapter, so every row
                    // rebinds with its checkbox state.
                    getLoadMoreWrapper().notifyDataSetChanged();
                });

                // Set after the listeners, from the item flag, so the box always mirrors
                // item.selected rather than its own click state.
                checkBox.setChecked(item.selected);

                // Same filter request as the empty view's row, so both entry points reach the host
                // the same way.
                holder.setOnClickListener(R.id.rl_tag_filter_container, (view) -> {
                    commViewModel.postSelectedTask(commPageType, tagFilterData);
                });

                ImageView ivCover = holder.getView(R.id.iv_card_cover);
                // Items without an image url get cover 0 from the cover manager; others load
                // through Glide with 5-pixel rounded corners and the default cover as placeholder
                // and error image.
                if (TextUtils.isEmpty(item.imgUrl)) {
                    ivCover.setImageResource(CourseCoverManager.getInstance().getCoverRes(0));
                } else {
                    ImageLoader.getInstance().loadImage(getActivity(), (GlideRequestBuilder.builder()
                            .url(item.imgUrl)
                            .transformation(new RoundedCornersTransform(5))
                            .placeholder(R.drawable.comm_course_cover)
                            .errorPic(R.drawable.comm_course_cover)
                            .imageView(ivCover)
                    ).build());
                }
            }
        };
        return adapter3;
    }

    @Override
    public void applyListData(List items) {
        // Each new list returns the page to normal mode, which also clears any checks on the new
        // items.
        super.applyListData(items);
        switchSelectionMode(true);
    }

    @Override
    protected void bindBottomContainer(FrameLayout bottomContainer, Button action) {
        // Only teachers see the bottom bar.
        bottomContainer.setVisibility(UserSession.isTeacher() ? View.VISIBLE : View.GONE);
        // Clearing first keeps repeated binding from stacking copies of the bar layout.
        bottomContainer.removeAllViews();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.activities_item_list_bottom, bottomContainer, true);
        publishButton = view.findViewById(R.id.tv_publish);
        cancelButton = view.findViewById(R.id.tv_cancel);
        selectLayout = view.findViewById(R.id.ll_select);
        bottomButtonContainer = view.findViewById(R.id.rl_btn);
        actionButton = view.findViewById(R.id.btn);

        // Management mode 0 hides the action buttons entirely.
        if (managementMode == 0) {
            bottomButtonContainer.setVisibility(View.GONE);
        } else {
            bottomButtonContainer.setVisibility(View.VISIBLE);
        }

        publishButton.setOnClickListener((v) -> {
            startTaskEdit();
        });
        cancelButton.setOnClickListener((button) -> {
            switchSelectionMode(true);
        });
        // The action button enters selection mode, so checkboxes appear and the publish bar
        // replaces it.
        actionButton.setOnClickListener((button) -> {
            // 切换到可选 课程模式
            switchSelectionMode(false);
        });

        // The bar starts in normal mode.
        switchSelectionMode(true);
    }

    /**
     * Needs the bottom bar to be bound and a non-empty list; otherwise it changes nothing.
     */
    private void selectAll(boolean selected) {
        if (publishButton == null) {
            return;
        }
        if (data == null || data.size() == 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            ResourceListResponse.ResourceItem resourceItem = data.get(i);
            resourceItem.selected = selected;
        }
        updatePublishState(data);
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    /**
     * A null list is ignored.
     */
    private void setAllSelected(List<Tag> tagList, boolean selected) {
        if (tagList == null) {
            return;
        }
        for (int i = 0; i < tagList.size(); i++) {
            tagList.get(i).selected = selected;
        }
    }

    /**
     * Compares ids with ==, so every tag that shares the preselected id is marked.
     */
    private void markSelectedTag(List<Tag> tagList, Tag selectedTag) {
        if (tagList == null || selectedTag == null) {
            return;
        }
        for (int i = 0; i < tagList.size(); i++) {
            Tag tag = tagList.get(i);
            if (selectedTag.id == tag.id) {
                tag.selected = true;
            }
        }
    }

    /**
     * true leaves selection mode and false enters it; does nothing before the bottom bar is bound,
     * and in management mode 0 it hides the buttons and keeps the current mode.
     */
    private void switchSelectionMode(boolean normal) {
        if (publishButton == null) {
            return;
        }

        if (managementMode == 0) {
            bottomButtonContainer.setVisibility(View.GONE);
            return;
        }
        // Publish starts disabled on both paths; only a checked item can enable it again.
        publishButton.setEnabled(false);
        if (normal) {
            selectionMode = false;
            selectLayout.setVisibility(View.GONE);
            bottomButtonContainer.setVisibility(View.VISIBLE);
            // Leaving selection mode unchecks every item, which also disables publishing again.
            selectAll(false);
        } else {
            selectionMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            bottomButtonContainer.setVisibility(View.GONE);
            // On entering, any checks that remain turn publishing back on.
            updatePublishState(data);

            getLoadMoreWrapper().notifyDataSetChanged();
        }
    }
}
