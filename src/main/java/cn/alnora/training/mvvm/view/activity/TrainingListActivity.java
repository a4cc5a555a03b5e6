/*
 * Shows the training list screen in one of two modes, bank or plan, with three tabs (all,
 * listening, speaking) in a ViewPager2 and a right-hand drawer for tag filtering. onCreate reads
 * the launch extras and subscribes to the view model, then binds the views, builds the tab
 * fragments and creates the mode picker. Each later mode switch reruns setupTabs, which rebuilds
 * every fragment. The view model pushes filter data that fills three tag groups and opens the
 * drawer, and confirming sends copies of those groups back through setPage. intentData is the
 * shared state: commPageType selects the mode, pageType the tab and tag the initial filter.
 */
package cn.alnora.training.mvvm.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ListUtils;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.FilterResult;
import cn.alnora.training.mvvm.model.entity.intentdata.TrainingIntentData;
import cn.alnora.training.mvvm.view.fragment.TrainingListBankFragment;
import cn.alnora.training.mvvm.view.fragment.TrainingListPlanFragment;
import cn.alnora.training.mvvm.viewmodel.TrainingListCommViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练列表页
 * 目前已兼容训练库/训练计划两个页面
 */
@RouterAnno(
        path = "tra_list",
        desc = "训练列表页"
)
public class TrainingListActivity extends BaseAppCompatActivity<TrainingListCommViewModel> {

    private static final String TAG = TrainingListActivity.class.getSimpleName();

    /**
     * Mode values stored in intentData.commPageType; they also index tabTitles, so bank is entry 0
     * and plan is entry 1.
     */
    public static final int MODE_BANK = 0;
    public static final int MODE_PLAN = 1;

    /**
     * Tab indexes; they match the order of tabNames and the positions of the fragments built in
     * setupTabs.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_LISTENING = 1;
    public static final int TAB_SPEAKING = 2;

    private TeacherHomeItemBean teacherHomeItem;
    private DrawerLayout drawerLayout;
    private FrameLayout tabContainer;
    private CommonTitleBar titleBar;
    private TabLayout tabLayout;
    private TabLayoutMediator tabLayoutMediator;
    private ViewPager2 viewPager;
    /**
     * Fragments keyed by tab index 0..2, rebuilt on each setupTabs call and read by
     * ActivityFragmentAdapter.
     */
    private SparseArray<BaseFragment> fragments;
    private PageChangeListener pageChangeListener;
    private TextListPopupWindow pagePicker;
    private TrainingIntentData intentData;
    /**
     * Titles shown by the mode picker and the title bar, indexed by mode; initViews fills one
     * entry for non-teachers and two for teachers.
     */
    private List<String> tabTitles = new ArrayList<>();

    private FlexboxLayout topicTagLayout;
    private FlexboxLayout stageTagLayout;
    private FlexboxLayout plateTagLayout;
    /**
     * Views for each tag group, in the same order as the tag lists they were built from;
     * addTagViews refills them.
     */
    private List<TextView> topicTagViews;
    private List<TextView> stageTagViews;
    private List<TextView> plateTagViews;
    /**
     * Holds the tag lists last pushed by the view model. Each Tag's selected field records the
     * user's choice, so these lists carry every shown tag, not only the chosen ones.
     */
    private FilterResult filterResult;

    private TextView topicTitle;
    private TextView stageTitle;
    private TextView plateTitle;
    private TextView filterTitle;
    private Button resetButton;
    private Button confirmButton;
    private View dividerLine;

    /**
     * Last page forwarded to the view model; it starts at -1 so the first onPageSelected is always
     * forwarded.
     */
    private int currentPosition = -1;

    // 标题文本，需要复用更新
    private TextView titleCenterText;

    // Tab titles: all / listening / speaking
    private String[] tabNames = {
            UiUtils.getStringById(R.string.tra_training_tab_all),
            UiUtils.getStringById(R.string.tra_training_tab_listening),
            UiUtils.getStringById(R.string.tra_training_tab_speaking),
    };

    private boolean pendingFlag;

    /**
     * 初始化训练库/训练计划切换弹窗
     */
    private void initPagePicker() {
        // Created only once; the popup takes tabTitles, which initViews has already filled.
        if (pagePicker == null) {
            pagePicker = new TextListPopupWindow<String>(titleCenterText, tabTitles) {
                @Override
                public String getItemText(List<String> data, int i) {
                    return data.get(i);
                }

                @Override
                public void onItemSelected(String s, int position) {
                    // Picking the current mode does nothing, so the tabs are not rebuilt
                    // needlessly.
                    if (intentData.commPageType == position) {
                        return;
                    }
                    intentData.commPageType = position;
                    // A null filter moves the view model to the new mode without a tag selection.
                    viewModel.setPage(
                            intentData.commPageType,
                            intentData.pageType,
                            null);
                    // Rebuilds the fragments on the all tab and hides the tag from the launch
                    // intent, which applies only to the first build.
                    setupTabs(tabLayout, viewPager, TAB_ALL, true);
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    // Tints the arrow while the list is open.
                    updateTitleIcon(visible);
                }
            };
        }
    }

    /**
     * Binds views, fills the mode titles by role, and wires the drawer buttons and the pager
     * callback; it runs after loadIntentData has cleared tabTitles.
     */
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

        titleCenterText = titleBar.getCenterTextView();

        // Teachers can switch between bank and plan, so they get both titles and the arrow icon.
        // Others get one title and a disabled title text, which receives no clicks and so never
        // opens the picker.
        if (UserSession.isTeacher()) {
            tabTitles.add("训练库");
            tabTitles.add(UiUtils.getStringById(R.string.tra_training_plan));
            updateTitleIcon(false);
        } else {
            tabTitles.add("训练库");
            titleCenterText.setEnabled(false);
        }

        titleCenterText.setText(tabTitles.get(0));
        titleBar.getLeftCustomView().setOnClickListener(v -> {
            onBackPressed();
        });

        // Locked closed stops the user from swiping the drawer open; it opens only from the filter
        // observer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Extra
        initFilterLists();

        // Listeners
        resetButton.setOnClickListener(v -> {
            resetFilter();
        });
        titleCenterText.setOnClickListener(v -> {
            // pagePicker is created by initPagePicker at the end of onCreate, before any click can
            // arrive.
            pagePicker.showAt(intentData.commPageType);
        });
        confirmButton.setOnClickListener((v) -> {
            // Hand over copies of the selected tags
            FilterResult r = new FilterResult();
            r.topicSelectedTag = new ArrayList<>(filterResult.topicSelectedTag);
            r.stageSelectedTag = new ArrayList<>(filterResult.stageSelectedTag);
            r.plateSelectedTag = new ArrayList<>(filterResult.plateSelectedTag);

            viewModel.setPage(
                    intentData.commPageType,
                    intentData.pageType,
                    r);
            drawerLayout.closeDrawers();
        });

        pageChangeListener = new PageChangeListener();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // ViewPager2's first child is its internal RecyclerView; turning off its over-scroll
        // removes the edge effect when paging past the first or last tab.
        View view = viewPager.getChildAt(0);
        if (view != null && view instanceof RecyclerView) {
            view.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
    }

    private void initFilterLists() {
        topicTagViews = new ArrayList<>();
        stageTagViews = new ArrayList<>();
        plateTagViews = new ArrayList<>();
        // The lists start empty so the filter observer can clear and refill them in place.
        filterResult = new FilterResult();
        filterResult.topicSelectedTag = new ArrayList<>();
        filterResult.stageSelectedTag = new ArrayList<>();
        filterResult.plateSelectedTag = new ArrayList<>();
    }

    private void populateTagViews() {
        addTagViews(topicTagLayout, topicTagViews, filterResult.topicSelectedTag, false, false);
        // Stage tags are single choice, and in plan mode one of them must stay selected; topic and
        // plate tags toggle freely.
        addTagViews(stageTagLayout, stageTagViews, filterResult.stageSelectedTag, true, intentData.commPageType == MODE_PLAN);
        addTagViews(plateTagLayout, plateTagViews, filterResult.plateSelectedTag, false, false);
    }

    private void placeholder() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tra_activity_training_list);
        // Order matters: loadIntentData sets intentData before initViews and setupTabs read it,
        // and initViews fills the tabTitles that setupTabs and initPagePicker use.
        loadIntentData(savedInstanceState);
        initViews();
        setupTabs(tabLayout, viewPager, intentData.pageType, false);
        initPagePicker();
    }

    @Override
    protected TrainingListCommViewModel createViewModel() {
        return new ViewModelProvider(this).get(TrainingListCommViewModel.class);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * @param context
     * @param commPageType 对应 MODE_XXX 常量。训练库/训练计划
     * @param pageType     对应 TAB_XXX 常量。全部/听音/口语
     * @param tag          指定 TAG
     */
    public static void start(Context context, int commPageType, int pageType, Tag tag) {

        // Without permission info the page is not opened at all; the call returns silently.
        if (UserTagPermission.permissionType == null) {
            return;
        }

        Intent intent = new Intent(context, TrainingListActivity.class);
        TrainingIntentData data = new TrainingIntentData();
        data.commPageType = commPageType;
        data.pageType = pageType;
        data.tag = tag;
        // Read back by loadIntentData under the same key.
        intent.putExtra("extra_data_1", data);
        context.startActivity(intent);
    }

    private void setTagViewsSelected(List<TextView> views, boolean selected) {
        for (TextView textView : views) {
            textView.setSelected(selected);
        }
    }

    /**
     * 负责顶部 TAB 栏的配置，包括不同训练模式的文案、Fragment 的初始化等
     *
     * @param tabLayout
     * @param viewPager
     * @param currentTabPosition
     */
    protected void setupTabs(TabLayout tabLayout, ViewPager2 viewPager, int currentTabPosition, boolean hideSelectedTags) {

        // The topic, stage and plate headers appear only in bank mode (0); the filter heading text
        // also depends on the mode.
        topicTitle.setVisibility(intentData.commPageType == 0 ? View.VISIBLE : View.GONE);
        stageTitle.setVisibility(intentData.commPageType == 0 ? View.VISIBLE : View.GONE);
        plateTitle.setVisibility(intentData.commPageType == 0 ? View.VISIBLE : View.GONE);
        String title = intentData.commPageType == 0
                ? UiUtils.getStringById(R.string.tra_training_select_tag_filter_course)
                : UiUtils.getStringById(R.string.tra_training_select_tag_filter_plan);
        filterTitle.setText(title);

        // tabTitles is indexed by mode, so bank shows entry 0 and plan shows entry 1.
        titleCenterText.setText(tabTitles.get(intentData.commPageType));

        if (tabNames == null || tabNames.length == 0) {
            return;
        }

        if (fragments == null) {
            fragments = new SparseArray<>();
        }

        // Old fragments are dropped; the new adapter below gives ViewPager2 the new instances.
        fragments.clear();

        for (int i = 0; i < tabNames.length; i++) {
            // A null fragment ends setup early, before the adapter, the tab mediator and the tab
            // selection are set.
            BaseFragment fragment = createTabFragment(i, hideSelectedTags);
            if (fragment == null) {
                return;
            }
            fragments.put(i, fragment);
        }

        viewPager.setAdapter(new ActivityFragmentAdapter(this));

        // With autoRefresh false, tab texts are set from tabNames when the mediator attaches; a
        // new mediator is built because the adapter is new.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, false, (tab, position) -> {
            tab.setText(tabNames[position]);
        });
        tabLayoutMediator.attach();

        // INVISIBLE rather than GONE keeps the button's space in plan mode, where resetFilter
        // would do nothing anyway.
        resetButton.setVisibility(intentData.commPageType == MODE_BANK ? View.VISIBLE : View.INVISIBLE);

        // Selecting the tab makes the mediator move the pager to that page; currentTabPosition
        // must be 0..2.
        tabLayout.getTabAt(currentTabPosition).select();
    }

    /**
     * Selects the view whose stored id equals each tag's id; it only turns selection on, never
     * off.
     */
    private void markSelectedTags(List<Tag> data, List<TextView> views) {
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            Tag tag = data.get(i);
            for (int j = 0; j < views.size(); j++) {
                TextView textView = views.get(j);
                // The view tag holds the Integer set in addTagViews and is unboxed for the
                // comparison; for example, tag id 12 matches the view tagged 12.
                if ((Integer) textView.getTag() == tag.id) {
                    textView.setSelected(true);
                    break;
                }
            }
        }
    }

    private void resetFilter() {
        // Plan mode keeps its selections.
        if (intentData.commPageType == MODE_PLAN) {
            return;
        }
        // Both the views and the Tag flags are cleared so they stay in step; nothing reaches the
        // view model until confirm.
        setTagViewsSelected(topicTagViews, false);
        setTagViewsSelected(stageTagViews, false);
        setTagViewsSelected(plateTagViews, false);
        setTagsSelected(filterResult.topicSelectedTag, false);
        setTagsSelected(filterResult.stageSelectedTag, false);
        setTagsSelected(filterResult.plateSelectedTag, false);
    }

    /**
     * Re-applies the stored lists to the current tag views.
     */
    private void restoreTagSelection() {
        FilterResult r = filterResult;
        if (r == null) return;

        markSelectedTags(filterResult.topicSelectedTag, topicTagViews);
        markSelectedTags(filterResult.stageSelectedTag, stageTagViews);
        markSelectedTags(filterResult.plateSelectedTag, plateTagViews);
    }

    private void setTagsSelected(List<Tag> tags, boolean selected) {
        for (Tag tag : tags) {
            tag.selected = selected;
        }
    }

    private void updateTitleIcon(boolean isOpen) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first; without that it would draw with zero size.
        Drawable drawable = getResources().getDrawable(R.drawable.comm_icon_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.setTint(getResources()
                .getColor(isOpen ? R.color.base_colorPrimary : R.color.base_text_h2_black));
        titleCenterText.setCompoundDrawablePadding(UiUtils.dpToPx(4));
        titleCenterText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Rebuilds one tag group with one view per tag; each tap changes both the view's selected
     * state and the Tag's selected field. When single is set, a tap clears the whole group before
     * choosing, and forceSelectOne keeps the tapped tag selected.
     */
    private void addTagViews(FlexboxLayout parent, List<TextView> collection, List<Tag> tags, boolean single, boolean forceSelectOne) {
        if (parent == null || tags == null) {
            return;
        }
        parent.removeAllViews();
        collection.clear();
        for (Tag t : tags) {
            // Inflated against drawerLayout for its layout params but not attached; the
            // FlexboxLayout below is the real parent.
            TextView view =
                    (TextView) LayoutInflater.from(this).inflate(R.layout.comm_item_tag_radius, drawerLayout, false);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(38));
            params.leftMargin = UiUtils.dpToPx(7);
            params.bottomMargin = UiUtils.dpToPx(7);
            if (intentData.commPageType == 0) {
                // In bank mode each tag takes 28% of the row, so three fit per line with their
                // margins; plan mode uses full-width rows with left-aligned text.
                params.setFlexBasisPercent(0.28f);
            } else {
                params.leftMargin = UiUtils.dpToPx(7);
                params.rightMargin = UiUtils.dpToPx(7);
                params.bottomMargin = UiUtils.dpToPx(7);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            view.setLayoutParams(params);
            view.setText(t.name);
            // This Integer id is what markSelectedTags compares against.
            view.setTag(t.id);
            view.setSelected(t.selected);
            view.setOnClickListener((v) -> {
                final boolean selected = v.isSelected();
                if (!single) {
                    v.setSelected(!selected);
                    t.selected = !selected;
                } else {
                    setTagViewsSelected(collection, false);
                    setTagsSelected(tags, false);
                    t.selected = forceSelectOne || !selected;
                    v.setSelected(forceSelectOne || !selected);
                }
            });
            collection.add(view);
            parent.addView(view);
        }
    }

    private void loadIntentData(@Nullable Bundle savedInstanceState) {
        // extra_data_1 carries the full TrainingIntentData from start. Without it, only the mode
        // is taken from extra_data_2, and the other fields keep TrainingIntentData's own defaults.
        teacherHomeItem = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_3");
        intentData = (TrainingIntentData) getIntent().getSerializableExtra("extra_data_1");
        if (intentData == null) {
            intentData = new TrainingIntentData();
            if (getIntent().hasExtra("extra_data_2")) {
                intentData.commPageType = getIntent().getIntExtra("extra_data_2", 0);
            }
        }
        // These observers touch views and filterResult set in initViews; LiveData delivers only
        // once the activity is started, after onCreate has run initViews.
        viewModel.getFilterLiveData().observe(this, it -> {
            if (it.data != null) {
                FilterResult r = (FilterResult) it.data;
                // 清空数据
                filterResult.topicSelectedTag.clear();
                filterResult.stageSelectedTag.clear();
                filterResult.plateSelectedTag.clear();

                List<Tag> list1 = ListUtils.toList(r.topicSelectedTag);
                List<Tag> list2 = ListUtils.toList(r.stageSelectedTag);
                List<Tag> list3 = ListUtils.toList(r.plateSelectedTag);
                if (list1 != null) {
                    filterResult.topicSelectedTag.addAll(list1);
                }
                if (list2 != null) {
                    filterResult.stageSelectedTag.addAll(list2);
                }
                if (list3 != null) {
                    filterResult.plateSelectedTag.addAll(list3);
                }
                populateTagViews();
            }

            // The code field gives the tab the filter belongs to. The drawer opens even when no
            // tag data came with it, showing the previous tags.
            intentData.pageType = it.code;
            drawerLayout.openDrawer(Gravity.RIGHT, true);
        });
        viewModel.getTaskEditLiveData().observe(this, it -> {
            // The mode picker can be opened only while the task edit type is 0.
            titleCenterText.setEnabled(it.type == 0);
        });
        // Emptied here so initViews fills the titles from scratch.
        tabTitles.clear();
    }

    private BaseFragment createTabFragment(int tabIndex, boolean hideSelectedTags) {
        // The launch tag goes only to the tab named by pageType, and only when hideSelectedTags is
        // false. For example, pageType 2 with a tag gives the speaking tab that tag and the other
        // tabs null, in either mode.
        Tag tag = intentData.commPageType == 0
                ? (!hideSelectedTags && tabIndex == intentData.pageType ? intentData.tag : null)
                : (!hideSelectedTags && tabIndex == intentData.pageType ? intentData.tag : null);
        // The mode picks the fragment class; both classes get the tab index and teacherHomeItem.
        return intentData.commPageType == MODE_BANK
                ? TrainingListBankFragment.newInstance(tabIndex, tag, teacherHomeItem)
                : TrainingListPlanFragment.newInstance(tabIndex, tag, teacherHomeItem);
    }

    class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {

            LogUtils.verboseWithTag(TAG, " onPageSelected " + position);

            // Repeated selections of the same page are not forwarded.
            if (currentPosition == position) {
                return;
            }

            currentPosition = position;

            viewModel.setTicket(position);
        }
    }

    class ActivityFragmentAdapter extends FragmentStateAdapter {

        public ActivityFragmentAdapter(@NonNull FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in setupTabs; keys 0..2 match positions because they were
            // put in order.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
