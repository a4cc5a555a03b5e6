/*
 * Shows one tab of class activities in a ViewPager2 and a right-side drawer for filtering them by
 * topic and stage tags. In onCreate, initData reads the intent extras and starts observing course
 * tag data, initViews wires the title bar and drawer buttons, and setupTabs builds the single list
 * fragment and asks the view model for the initial filter, which it keeps in remoteFilter. Tapping
 * the filter text posts remoteFilter for course tags; each reply refills selectedFilter, rebuilds
 * the tag views and opens the drawer. Confirm copies selectedFilter, posts it, derives
 * selectedTopicId, classCourseId and classCourseName, posts an ActivityTarget and restyles the
 * filter icon.
 */
package cn.alnora.classactivity.mvvm.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.ActivityTarget;
import cn.alnora.classactivity.data.model.TagFilter;
import cn.alnora.classactivity.mvvm.view.fragment.ActivitiesListFragment;
import cn.alnora.classactivity.mvvm.viewmodel.MyClassActivitiesListViewModel;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.utils.ListUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(path = "my_class_activities_list" , desc = "我的课堂活动列表页")
public class MyActivitiesListActivity extends BaseAppCompatActivity<MyClassActivitiesListViewModel> {

    private static final String TAG = MyActivitiesListActivity.class.getSimpleName();
    /**
     * Only PageChangeCallback writes this; with the single tab it stays 0.
     */
    private int currentPage = 0;
    /**
     * The tab count comes from this array: one title gives one tab, and setupTabs does nothing
     * when the array is empty.
     */
    private String[] tabTitles = {UiUtils.getStringById(R.string.class_activity_tab_reading)};
    /**
     * Keyed by pager position; ActivitiesPagerAdapter reads its size and entries, so setupTabs
     * must fill it before setting the adapter.
     */
    private SparseArray<BaseFragment> fragments;

    private DrawerLayout drawerLayout;

    private FrameLayout tabLayoutContainer;
    private CommonTitleBar titleBar;
    //Tab
    private TabLayout tabLayout;
    //列表
    private ViewPager2 viewPager;

    private PageChangeCallback pageChangeCallback;
    private TabLayoutMediator tabLayoutMediator;

    //筛选相关
    private FlexboxLayout topicTagLayout;
    private FlexboxLayout stageTagLayout;
    private TextView topicTitle;
    private TextView stageTitle;
    private TextView filterTitle;
    private Button resetButton;
    private Button confirmButton;
    private TextView centerTextView;
    private TextView rightTextView;
    private List<TextView> topicTagViews;
    private List<TextView> stageTagViews;
    /**
     * The tag lists behind both drawer groups. Tag clicks flip selected on these Tag objects,
     * reset clears them and confirm copies them, so the list objects are created once in initLists
     * and later only cleared and refilled.
     */
    private TagFilter selectedFilter;
    /**
     * Starts empty in setupTabs, is replaced by each non-null getSelectTagData result, and is what
     * the filter text sends with postCourseTags.
     */
    private TagFilter remoteFilter;

    /**
     * Read from the "typeFrom" extra with 0 as default. At 0 the stage group uses tagType 1, which
     * reset skips; at 1 confirm takes the class course from the selected stage tag.
     */
    private int sourceType = 0;
    private String classCourseId = "";
    private String classCourseName = "";

    /**
     * Recomputed on every confirm; true picks the checked filter icon and primary text colour.
     */
    boolean hasChecked  = false;
    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.dl_training_container);
        tabLayoutContainer = findViewById(R.id.fl_tab_layout_container);
        titleBar = findViewById(R.id.ctb_training);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager2);
        topicTagLayout = findViewById(R.id.fbl_tag_topic);
        stageTagLayout = findViewById(R.id.fbl_tag_stage);
        topicTitle = findViewById(R.id.tv_topic_title);
        stageTitle = findViewById(R.id.tv_stage_title);
        filterTitle = findViewById(R.id.tv_filter_title);
        resetButton = findViewById(R.id.bt_reset);
        confirmButton = findViewById(R.id.bt_confirm);

        centerTextView = titleBar.getCenterTextView();
        centerTextView.setText("课堂活动");
        centerTextView.setEnabled(false);
        rightTextView = titleBar.getRightTextView();
        rightTextView.setText("筛选");
        // The title bar keeps its right text hidden until a screen shows it.
        rightTextView.setVisibility(View.VISIBLE);
        // Must run before any tag reply or confirm, because both use selectedFilter's lists
        // without null checks.
        initLists();
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the minimum size
        // is set first; confirm repeats this for both icons.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.comm_icon_filter_normal);
        rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
        rightTextView.setCompoundDrawables(null,null,rightDrawable,null);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click only sends the current remoteFilter to the view model; the drawer is
                // opened by the getCourseTagData observer in initData when a result arrives.
                viewModel.postCourseTags(sourceType, remoteFilter);
            }
        });

        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 筛选相关
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The drawer is locked closed just above, so a swipe cannot open it, but openDrawer in
        // initData still can. Reset only changes the views and Tag flags; nothing is posted until
        // confirm.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });
        confirmButton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChecked = false;
                // New lists hold the same Tag objects, so later clicks that change tag.selected
                // also show in the posted filter, but clearing selectedFilter's lists on the next
                // reply does not empty it.
                TagFilter confirmedFilter = new TagFilter();
                confirmedFilter.primaryTags = new ArrayList<>(selectedFilter.primaryTags);
                confirmedFilter.secondaryTags = new ArrayList<>(selectedFilter.secondaryTags);
                viewModel.postSelectTags(confirmedFilter);
                drawerLayout.closeDrawers();

                // Ends with the id of the last selected topic tag, or 0 if none is selected; with
                // single selection at most one should be set.
                selectedTopicId = 0;
                for (Tag tag: confirmedFilter.primaryTags) {
                    if (tag.selected) {
                        hasChecked = true;
                        selectedTopicId = tag.id;
                    }
                }
                // The first selected stage tag wins and its id and name become the class course.
                // Each unselected tag passed before it clears both strings and sets hasChecked
                // false, so a non-empty list with nothing selected ends with empty strings and
                // hasChecked false even when a topic was chosen; an empty list changes nothing.
                if (sourceType == 1){
                    for (Tag tag: confirmedFilter.secondaryTags) {
                        if (tag.selected) {
                            hasChecked = true;
                            classCourseId = String.valueOf(tag.id);
                            classCourseName = String.valueOf(tag.name);
                            break;
                        }
                        hasChecked = false;
                        classCourseId = "";
                        classCourseName = "";
                    }
                }
                // The fields carry other values: targetName holds classCourseId, targetType holds
                // selectedTopicId and targetUrl holds classCourseName.
                ActivityTarget activityTarget = new ActivityTarget();
                activityTarget.targetName = classCourseId;
                activityTarget.targetType = selectedTopicId;
                activityTarget.targetUrl = classCourseName;
                viewModel.postClassCourse(activityTarget);

                // Any selected tag shows the checked icon in the primary colour; otherwise the
                // normal icon and black text return, as set in initViews.
                if (hasChecked) {
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.comm_icon_filter_checked);
                    rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
                    rightTextView.setCompoundDrawables(null,null,rightDrawable,null);
                    rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    rightTextView.setTextColor(getResources().getColor(R.color.base_colorPrimary));
                }else{
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.comm_icon_filter_normal);
                    rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
                    rightTextView.setCompoundDrawables(null,null,rightDrawable,null);
                    rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    rightTextView.setTextColor(getResources().getColor(R.color.base_text_h1_black));
                }
            }
        });
        pageChangeCallback = new PageChangeCallback();
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0; turning off its
        // over-scroll removes the edge glow.
        View child = viewPager.getChildAt(0);
        if (child != null && child instanceof RecyclerView) {
            child.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Empty lists are the starting state: the drawer shows no tags until a course tag reply fills
     * them.
     */
    private void initLists() {
        topicTagViews = new ArrayList<>();
        stageTagViews = new ArrayList<>();
        selectedFilter = new TagFilter();
        selectedFilter.primaryTags = new ArrayList<>();
        selectedFilter.secondaryTags = new ArrayList<>();
    }

    /**
     * With sourceType 0 the stage calls use tagType 1, which both helpers skip, so only topics are
     * cleared; with 1 both groups are cleared.
     */
    private void resetSelection() {
        setTagsSelected(topicTagViews, false, 0);
        if (sourceType == 0){
            setTagsSelected(stageTagViews, false, 1);
        }else{
            setTagsSelected(stageTagViews, false, 0);
        }
        setAllSelected(selectedFilter.primaryTags, false, 0);
        if (sourceType == 0){
            setAllSelected(selectedFilter.secondaryTags, false, 1);
        }else{
            setAllSelected(selectedFilter.secondaryTags, false, 0);
        }
    }

    private void refreshTagViews() {
        TagFilter tagFilter = this.selectedFilter;
        if (tagFilter == null) {
            return;
        }
        markSelectedViews(tagFilter.primaryTags, topicTagViews);
        markSelectedViews(tagFilter.secondaryTags, stageTagViews);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_class_activity_list);

        // Order matters. initData reads the intent extras that createListFragment and
        // selectTags use. initViews finds the views that setupTabs touches (resetButton,
        // tabLayout).
        initData(savedInstanceState);

        initViews();

        setupTabs(tabLayout, viewPager, 0, false );

        ServiceManager.get(DeveloperFragmentProvider.class).startServer();
    }

    /**
     * Both groups use single selection with selectedValue true, so tapping a selected tag keeps it
     * selected. For type 0 the stage group is tagType 1: it gets the pressed style.
     */
    private void bindTagViews(int type) {
        topicTitle.setVisibility(View.VISIBLE);
        stageTitle.setVisibility(View.VISIBLE);
        // Topic tags use align 0, a 28% flex basis that fits about three per row; stage tags use
        // align 1, full-width rows with centred text.
        if (type == 0){
            addTagViews(topicTagLayout, topicTagViews, selectedFilter.primaryTags, true, true, 0, 0);
            addTagViews(stageTagLayout, stageTagViews, selectedFilter.secondaryTags, true, true,1, 1);
        }else{
            stageTitle.setVisibility(View.VISIBLE);
            addTagViews(topicTagLayout, topicTagViews, selectedFilter.primaryTags, true, true, 0, 0);
            addTagViews(stageTagLayout, stageTagViews, selectedFilter.secondaryTags, true, true,1, 0);
        }

    }


    @Override
    protected MyClassActivitiesListViewModel createViewModel() {
        return new ViewModelProvider(this).get(MyClassActivitiesListViewModel.class);
    }

    private void initData(Bundle savedInstanceState) {
        // getStringExtra gives null when an extra is missing, and that null reaches the list
        // fragment and selectTags.
        sourceType = getIntent().getIntExtra("typeFrom", 0);
        classCourseId = getIntent().getStringExtra("classCourseId");
        classCourseName = getIntent().getStringExtra("classCourseName");
        // Replaces the contents of selectedFilter's lists instead of the lists themselves, so the
        // click lambdas built in addTagViews, reset and confirm keep working on the same list
        // objects.
        viewModel.getCourseTagData().observe(this, listResource -> {
            if (listResource.data != null) {
                List<Tag> primaryTags;
                List<Tag> secondaryTags ;
                TagFilter tagFilter = (TagFilter) listResource.data;
                selectedFilter.primaryTags.clear();
                selectedFilter.secondaryTags.clear();
                primaryTags = ListUtils.toList(tagFilter.primaryTags);
                secondaryTags = ListUtils.toList(tagFilter.secondaryTags);
                if (primaryTags != null) {
                    selectedFilter.primaryTags.addAll(primaryTags);
                }
                if (secondaryTags != null) {
                    selectedFilter.secondaryTags.addAll(secondaryTags);
                }
                bindTagViews(sourceType);
            }
            // Outside the null check, so the drawer opens for every emission; when data is null it
            // shows whatever tags were bound before.
            drawerLayout.openDrawer(Gravity.RIGHT, true);

        });
    }

    /**
     * Rebuilds one tag group from scratch: clears the layout and the view list, then inflates one
     * TextView per Tag, styles it by align and tagType, and attaches a click that updates both the
     * view and Tag.selected. A null layout or tag list leaves the group as it was.
     */
    private void addTagViews(FlexboxLayout tagLayout,
                             List<TextView> tagViews,
                             List<Tag> tags,
                             boolean singleSelection,
                             boolean selectedValue,
                             int align,
                             int tagType) {
        if (tagLayout == null || tags == null) {
            return;
        }
        tagLayout.removeAllViews();
        tagViews.clear();
        for (Tag tag : tags) {
            // drawerLayout is passed only so the inflater can read the item's layout attributes;
            // attach is false and the Flexbox params below replace them.
            TextView textView = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.comm_item_tag_radius, drawerLayout, false);
            // Width is MATCH_PARENT, but when align is 0 the flex basis percent set below takes
            // its place, so only align 1 tags span the row.
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(38));
            lp.leftMargin = UiUtils.dpToPx(7);
            lp.bottomMargin = UiUtils.dpToPx(7);
            // The pressed background and primary text colour are fixed here for tagType 1,
            // whatever the tag's selected state.
            if (tagType == 1){
            textView.setBackground(getDrawable(R.drawable.comm_bg_tag_radius_border_3_pressed));
            textView.setTextColor(ContextCompat.getColor(this, R.color.base_colorPrimary));
            }
            if (align == 0) {
                lp.setFlexBasisPercent(0.28f);
            }else{
                lp.leftMargin = UiUtils.dpToPx(7);
                lp.rightMargin = UiUtils.dpToPx(7);
                lp.bottomMargin = UiUtils.dpToPx(7);
                textView.setGravity(Gravity.CENTER);
            }
            textView.setLayoutParams(lp);
            textView.setText(tag.name);
            // The tag id is stored on the view so it can be matched back to a Tag by id.
            textView.setTag(tag.id);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setSelected(tag.selected);
            textView.setOnClickListener(view -> {
                boolean selected = view.isSelected();
                // Single selection clears every view and tag in the group first, then sets this
                // tag. With selectedValue true it always ends up selected.
                if (singleSelection) {
                    setTagsSelected(tagViews, false, 0);
                    setAllSelected(tags, false, 0);
                    tag.selected = selectedValue || !selected;
                    view.setSelected(selectedValue || !selected);
                } else {
                    view.setSelected(!selected);
                    tag.selected = !selected;
                }
            });
            tagViews.add(textView);
            tagLayout.addView(textView);
        }
    }

    /**
     * Type 1 is a no-op, which is how reset leaves the sourceType 0 stage group untouched; any
     * other type sets every view in the list.
     */
    private void setTagsSelected(List<TextView> tagViews, boolean selected, int type) {
        if (type == 1){
            return;
        }else {
            for (TextView view : tagViews) {
                view.setSelected(selected);
            }
        }
    }

    /**
     * Builds the one list fragment, attaches the adapter and mediator, selects the first tab, then
     * asks the view model for the initial filter and observes its result. position and
     * scrollSmooth only pass scrollSmooth to createListFragment, which ignores it.
     */
    protected void setupTabs(TabLayout tabLayout, ViewPager2 viewPager2, int position, boolean scrollSmooth) {
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }

        if (fragments == null) {
            fragments = new SparseArray<>();
        }
        fragments.clear();
        BaseFragment fragment;
        fragment = createListFragment(0, scrollSmooth);
        fragments.put(0, fragment);

        // The adapter reads fragments at creation, so the fragment must be stored first.
        viewPager2.setAdapter(new ActivitiesPagerAdapter(this));

        // autoRefresh is false, so the tabs are built once at attach and later adapter changes
        // won't re-title them.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, false, (tab, position1) -> {
            tab.setText(tabTitles[position1]);
        });
        tabLayoutMediator.attach();
        resetButton.setVisibility(View.VISIBLE);
        tabLayout.getTabAt(0).select();
        // An empty filter is sent first; the observer below replaces it once the view model
        // returns non-null data.
        remoteFilter = new TagFilter();
        viewModel.selectTags(sourceType, remoteFilter, classCourseId, classCourseName);
        viewModel.getSelectTagData().observe(this, trainingsFilterResource -> {
            if (trainingsFilterResource.data == null) {
                return;
            }
            remoteFilter = (TagFilter) trainingsFilterResource.data;
        });
    }

    private void markSelectedViews(List<Tag> tags, List<TextView> tagViews) {
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            for (int j = 0; j < tagViews.size(); j++) {
                TextView textView = tagViews.get(j);
                if ((int) textView.getTag() == tag.id) {
                    textView.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Model-side partner of setTagsSelected: type 1 leaves the Tags alone and any other type sets
     * every Tag's selected flag.
     */
    private void setAllSelected(List<Tag> tags, boolean selected, int tagType) {
        if (tagType == 1) {
            return;
        } else {
            for (Tag tag : tags) {
                tag.selected = selected;
            }
        }
    }
    // 一级标签id
    int selectedTopicId = 0;
    /**
     * position and scrollToTop are unused. The fragment gets sourceType, the course id and name,
     * and selectedTopicId as they are during onCreate, when selectedTopicId is still 0 because
     * only confirm changes it.
     */
    private BaseFragment createListFragment(int position, boolean scrollToTop) {
        return ActivitiesListFragment.newInstance(sourceType, classCourseId, classCourseName, selectedTopicId);
    }

    /**
     * Serves the instances stored in fragments by position; its count is the map size, which is 1
     * after setupTabs.
     */
    class ActivitiesPagerAdapter extends FragmentStateAdapter {

        public ActivitiesPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * Records the selected page in currentPage and ignores a repeat of the current position.
     */
    class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            if (currentPage == position) {
                return;
            }
            currentPage = position;
        }
    }
}
