/*
 * Shows class activities in three tabbed pages, one ClassActivitiesListFragment per tab, with a
 * right-hand drawer holding three tag filter groups. The drawer is locked closed and opens only
 * when the view model's selected task data emits. The observer then copies the received tags into
 * selectedFilter, rebuilds the tag views, sets the page type from the response code and opens the
 * drawer. Tag taps flip the selected flag on the Tag objects themselves. Confirm posts copies of
 * the three lists through postTaskDetail, reset clears flags and views, and each tab change is
 * reported once through postComplete.
 */
package cn.alnora.classactivity.mvvm.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.TagFilterGroup;
import cn.alnora.classactivity.data.model.task.PageConfig;
import cn.alnora.classactivity.mvvm.view.fragment.ClassActivitiesListFragment;
import cn.alnora.classactivity.mvvm.viewmodel.ClassActivitiesListCommViewModel;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.utils.ListUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂活动列表页
 */
@RouterAnno(desc = "课堂活动列表页", path = "class_activities_list")
public class ClassActivityListActivity extends BaseAppCompatActivity<ClassActivitiesListCommViewModel> {
    private static final String TAG = ClassActivityListActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private FrameLayout tabContainer;
    private CommonTitleBar titleBar;
    private TabLayout tabLayout;
    private View dividerLine;
    private ViewPager2 viewPager;
    /**
     * -1 matches no tab, so the first onPageSelected is always reported.
     */
    private int currentPage = -1;
    /**
     * The order must match TAB_READING, TAB_SPEAKING and TAB_LISTENING, because a tab's position
     * indexes this array and also serves as the fragment type.
     */
    private String[] tabTitles = {
            UiUtils.getStringById(R.string.class_activity_tab_reading),
            UiUtils.getStringById(R.string.class_activity_tab_speaking),
            UiUtils.getStringById(R.string.class_activity_tab_listening),
    };
    public static final int TAB_READING = 0;
    public static final int TAB_SPEAKING = 1;
    public static final int TAB_LISTENING = 2;

    private boolean initialized;
    private TabLayoutMediator tabLayoutMediator;
    private PageConfig pageParams;//页面参数
    private TeacherHomeItemBean teacherBean;//老师信息

    /**
     * Fragments keyed by tab position. PageAdapter hands them out and counts them, so the array
     * must be filled before an adapter is set.
     */
    private SparseArray<BaseFragment> fragments;
    private PageChangeListener pageChangeListener;

    private FlexboxLayout topicTagLayout;
    private FlexboxLayout stageTagLayout;
    private FlexboxLayout plateTagLayout;
    private List<TextView> topicTagViews;
    private List<TextView> stageTagViews;
    private List<TextView> plateTagViews;

    private TextView topicTitle;
    private TextView stageTitle;
    private TextView plateTitle;
    private TextView titleTextView;
    private TextView filterTitle;
    private Button resetButton;
    private Button confirmButton;


    /**
     * Current filter state. Its lists hold the Tag objects whose selected flags the tag views
     * edit; it is created in initFilterState and refilled in place by the observer in parseIntent.
     */
    private TagFilterGroup selectedFilter;

    private void initViews() {
        drawerLayout = findViewById(R.id.dl_training_container);
        tabContainer = findViewById(R.id.fl_tab_layout_container);
        titleBar = findViewById(R.id.ctb_training);
        tabLayout = findViewById(R.id.tab_layout);
        dividerLine = findViewById(R.id.view_line);
        viewPager = findViewById(R.id.view_pager2);
        topicTagLayout = findViewById(R.id.fbl_tag_topic);
        stageTagLayout = findViewById(R.id.fbl_tag_stage);
        plateTagLayout = findViewById(R.id.fbl_tag_plate);
        topicTitle = findViewById(R.id.tv_topic_title);
        stageTitle = findViewById(R.id.tv_stage_title);
        plateTitle = findViewById(R.id.tv_plate_title);
        filterTitle = findViewById(R.id.tv_filter_title);

        resetButton = findViewById(R.id.bt_reset);
        confirmButton = findViewById(R.id.bt_confirm);

        titleTextView = titleBar.getCenterTextView();
        titleTextView.setText("课堂活动");
        titleTextView.setEnabled(false);
        titleBar.getLeftCustomView().setOnClickListener(v -> onBackPressed());
        // Locked closed so the user cannot swipe it open; openDrawer in the observer can still
        // open it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Must run before any tag data arrives, since the observer and both buttons use
        // selectedFilter's lists.
        initFilterState();

        resetButton.setOnClickListener(v -> resetFilters());

        confirmButton.setOnClickListener(v -> {
            // New lists are made because the observer clears selectedFilter's lists in place. The
            // copies still share the same Tag objects.
            TagFilterGroup target = new TagFilterGroup();
            target.primaryTags = new ArrayList<>(selectedFilter.primaryTags);
            target.secondaryTags = new ArrayList<>(selectedFilter.secondaryTags);
            target.tertiaryTags = new ArrayList<>(selectedFilter.tertiaryTags);
            viewModel.postTaskDetail(pageParams.commPageType, pageParams.pageType, target);
            drawerLayout.closeDrawers();
        });

        pageChangeListener = new PageChangeListener();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // ViewPager2's first child is its internal RecyclerView. Turning off its overscroll
        // removes the edge glow when dragging past the first or last tab.
        View mRecyclerView = viewPager.getChildAt(0);
        if (mRecyclerView != null && mRecyclerView instanceof RecyclerView) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Every group starts empty, so reset and confirm work even before the first tag data arrives.
     */
    private void initFilterState() {
        topicTagViews = new ArrayList<>();
        stageTagViews = new ArrayList<>();
        plateTagViews = new ArrayList<>();
        selectedFilter = new TagFilterGroup();
        selectedFilter.primaryTags = new ArrayList<>();
        selectedFilter.secondaryTags = new ArrayList<>();
        selectedFilter.tertiaryTags = new ArrayList<>();
    }

    /**
     * The stage group is single-choice; the topic and plate groups allow several tags.
     */
    private void renderTagFilters() {
        renderTagLayout(topicTagLayout, topicTagViews, selectedFilter.primaryTags, false, false);
        renderTagLayout(stageTagLayout, stageTagViews, selectedFilter.secondaryTags, true, false);
        renderTagLayout(plateTagLayout, plateTagViews, selectedFilter.tertiaryTags, false, false);
    }

    /**
     * Clears both the view states and the Tag flags but posts nothing. The filter is only sent
     * when confirm is pressed.
     */
    private void resetFilters() {
        setAllTagsSelected(topicTagViews, false);
        setAllTagsSelected(stageTagViews, false);
        setAllTagsSelected(plateTagViews, false);
        setTagsSelected(selectedFilter.primaryTags, false);
        setTagsSelected(selectedFilter.secondaryTags, false);
        setTagsSelected(selectedFilter.tertiaryTags, false);
    }

    /**
     * For each Tag in selectedFilter, selects the view that carries the same id.
     */
    private void restoreFilterSelection() {
        if (selectedFilter == null) {
            return;
        }
        markSelectedTags(selectedFilter.primaryTags, topicTagViews);
        markSelectedTags(selectedFilter.secondaryTags, stageTagViews);
        markSelectedTags(selectedFilter.tertiaryTags, plateTagViews);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_activity_class_activity_list);
        // Order matters: parseIntent fills pageParams, initViews creates the views and
        // selectedFilter, and setupViewPager needs both to pick the start tab.
        parseIntent(savedInstanceState);
        initViews();
        setupViewPager(tabLayout, viewPager, pageParams.pageType, false);

        DeveloperFragmentProvider provider = ServiceManager.get(DeveloperFragmentProvider.class);
        provider.startServer();
    }

    @Override
    protected ClassActivitiesListCommViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassActivitiesListCommViewModel.class);
    }

    /**
     * Returns without launching when UserTagPermission.permissionType is null. Only a PageConfig
     * is sent, so a page opened this way gets no teacher bean and its fragments receive null.
     */
    public static void start(Context context, int classType, int tabType, Tag tag) {
        if (UserTagPermission.permissionType == null) {
            return;
        }
        Intent intent = new Intent(context, ClassActivityListActivity.class);
        PageConfig params = new PageConfig();
        params.commPageType = classType;
        params.pageType = tabType;
        params.tag = tag;
        intent.putExtra("extra_data_1", params);
        context.startActivity(intent);
    }

    private void setAllTagsSelected(List<TextView> tagViews, boolean selected) {
        for (TextView tag : tagViews) {
            tag.setSelected(selected);
        }
    }

    private void parseIntent(Bundle savedInstanceState) {
        // Extras: extra_data_1 carries a PageConfig, and extra_data_3 the teacher. extra_data_2 is
        // an int page type, read only when no PageConfig is given; its default is 0.
        teacherBean = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_3");
        pageParams = (PageConfig) getIntent().getSerializableExtra("extra_data_1");
        if (pageParams == null) {
            pageParams = new PageConfig();
            if (getIntent().hasExtra("extra_data_2")) {
                pageParams.commPageType = getIntent().getIntExtra("extra_data_2", 0);
            }
        }
        // LiveData delivers only once the activity is started, and by then initViews has created
        // selectedFilter. A response without data still updates the page type from its code and
        // opens the drawer.
        viewModel.getSelectedTaskData().observe(this, response -> {
            if (response.data != null) {
                TagFilterGroup received = (TagFilterGroup) response.data;
                selectedFilter.primaryTags.clear();
                selectedFilter.secondaryTags.clear();
                selectedFilter.tertiaryTags.clear();

                List<Tag> primary = ListUtils.toList(received.primaryTags);
                List<Tag> secondary = ListUtils.toList(received.secondaryTags);
                List<Tag> tertiary = ListUtils.toList(received.tertiaryTags);
                // These null checks let a missing group simply leave its list empty.
                if (primary != null) {
                    selectedFilter.primaryTags.addAll(primary);
                }
                if (secondary != null) {
                    selectedFilter.secondaryTags.addAll(secondary);
                }
                if (tertiary != null) {
                    selectedFilter.tertiaryTags.addAll(tertiary);
                }
                renderTagFilters();
            }
            // The response code becomes the current page type; for example, code 2 is the
            // listening tab's index.
            pageParams.pageType = response.code;
            drawerLayout.openDrawer(Gravity.RIGHT, true);
        });
    }

    /**
     * Rebuilds a group's views from dataList, replacing any earlier ones, and records them in
     * tagViews for reset and restore. A null container or list leaves the group untouched. With
     * isChecked true, a single-choice tap would always select.
     */
    private void renderTagLayout(FlexboxLayout container, List<TextView> tagViews, final List<Tag> dataList, boolean singleSelected, boolean isChecked) {
        if (container == null || dataList == null) return;

        container.removeAllViews();
        tagViews.clear();
        for (final Tag tag : dataList) {
            TextView tagTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.comm_item_tag_radius, drawerLayout, false);

            // 标签布局参数
            FlexboxLayout.LayoutParams flexboxLp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(38));
            flexboxLp.leftMargin = UiUtils.dpToPx(7);
            flexboxLp.bottomMargin = UiUtils.dpToPx(7);
            // A 28% flex basis fits three tags per row, since four would need 112% of the width
            // before margins.
            flexboxLp.setFlexBasisPercent(0.28f);

            tagTextView.setLayoutParams(flexboxLp);
            tagTextView.setText(tag.name);
            // The view's tag is the Tag's id, which markSelectedTags casts back to int for
            // comparison.
            tagTextView.setTag(tag.id);
            tagTextView.setSelected(tag.selected);
            tagTextView.setOnClickListener(v -> {
                boolean selected = v.isSelected();

                // In multi-choice mode a tap toggles just this tag. In single-choice mode it
                // clears every view and flag in the group, then gives this tag the opposite of its
                // old state. So tapping an unselected tag selects only it, and tapping the
                // selected one leaves none selected.
                if (!singleSelected) {//多选模式
                    v.setSelected(!selected);
                    tag.selected = !selected;
                } else {//单选模式
                    setAllTagsSelected(tagViews, false);
                    setTagsSelected(dataList, false);
                    tag.selected = isChecked || !selected;
                    v.setSelected(isChecked || !selected);
                }
            });
            tagViews.add(tagTextView);
            container.addView(tagTextView);
        }
    }

    /**
     * When isNotReintegration is true, every page is created without the launch tag. startPage
     * must be a valid tab index, 0 to 2, because getTabAt's result is used directly.
     */
    protected void setupViewPager(TabLayout tabLayout, ViewPager2 viewPager2, int startPage, boolean isNotReintegration) {
        topicTitle.setVisibility(View.VISIBLE);
        stageTitle.setVisibility(View.VISIBLE);
        plateTitle.setVisibility(View.VISIBLE);

        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }
        if (fragments == null) {
            fragments = new SparseArray<>();
        }
        // Cleared and refilled so that each call replaces all three fragments before the new
        // adapter reads them.
        fragments.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            BaseFragment fragment = createPageFragment(i, isNotReintegration);
            fragments.put(i, fragment);
        }

        viewPager2.setAdapter(new PageAdapter(this));
        //实例化TabLayoutMediator
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, false, (tab, position) -> {
            //给Tab选项卡设置标题
            tab.setText(tabTitles[position]);
        });
        //TabLayoutMediator与ViewPager2关联
        tabLayoutMediator.attach();
        // A limit of 3 covers all three tabs, so no page is dropped while switching.
        viewPager2.setOffscreenPageLimit(3);

        resetButton.setVisibility(View.VISIBLE);
        // Selecting the start tab moves the pager there through the attached mediator.
        tabLayout.getTabAt(startPage).select();
    }

    class PageAdapter extends FragmentStateAdapter {

        public PageAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            BaseFragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * Repeat callbacks for the same position are ignored, so postComplete is sent once per change
     * of tab.
     */
    class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            LogUtils.verboseWithTag(TAG, " onPageSelected " + position);
            if (currentPage == position) {
                return;
            }
            currentPage = position;
            viewModel.postComplete(position);

        }
    }

    /**
     * Only the page whose type equals pageParams.pageType receives the launch tag. For example,
     * pageType 1 gives the speaking page the tag and the other two null.
     */
    private BaseFragment createPageFragment(int mFragmentType, boolean isNotReintegration) {
        Tag tag = null;
        if (!isNotReintegration) {
            if (mFragmentType == pageParams.pageType) {
                tag = pageParams.tag;
            }
        }
        return ClassActivitiesListFragment.newInstance(mFragmentType, tag, teacherBean);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Never clears a view; views with no matching Tag keep their current state.
     */
    private void markSelectedTags(List<Tag> targetTags, List<TextView> views) {
        if (targetTags == null) return;
        for (int i = 0; i < targetTags.size(); i++) {
            Tag tag = targetTags.get(i);
            for (int j = 0; j < views.size(); j++) {
                TextView tagView = views.get(j);
                if ((int) tagView.getTag() == tag.id) {
                    tagView.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Sets only the flags on the Tag objects, so callers update the views separately.
     */
    private void setTagsSelected(List<Tag> tags, boolean selected) {
        for (Tag t : tags) {
            t.selected = selected;
        }
    }
}
