/*
 * Shows one course's description page, with a description tab, a catalog tab and a bottom action
 * button. checkInitBundle reads the intent extras and the app config before loading. loadData then
 * asks the view model for the course by courseId, and createSuccessView builds the header, the
 * pinned tab bar, the pager and the bottom bar from the loaded data. The catalog and the student
 * route pick the unit list and assignment id from the intent or the loaded data by the same rules.
 * A join-study event later switches the button text to continue studying.
 */
package cn.alnora.course.mvvm.view.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.event.JoinStudySuccessEvent;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.fragment.CommonWebViewFragment;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRatioImageView;
import cn.alnora.commonsdk.weight.CommonTagLayout;
import cn.alnora.course.R;
import cn.alnora.course.mvvm.view.fragment.CourseCatalogFragment;
import cn.alnora.course.mvvm.viewmodel.CourseHomeDescViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterAnno(path = "home_desc")
public class CourseHomeDescActivity extends BaseLoadActivity<CommonCourseBean, CourseHomeDescViewModel> {

    /**
     * Starts at 1 and is replaced by the app config's value in checkInitBundle when a config
     * exists; 0 changes what the bottom bar shows, see createSuccessView.
     */
    private int schMgtMode = 1;

    private TabLayout tabLayout;
    private CommonRatioImageView courseImageView;
    private TextView studentCountView;
    private CommonTagLayout tagLayout;
    private ViewPager2 viewPager;
    private TextView teacherCountView;
    private TextView goButton;

    // tab
    private SparseArray<Fragment> fragments;

    /**
     * Read from extra_data_1 in checkInitBundle and set to an empty string when absent, so the URL
     * concatenation and the view-model call never see null.
     */
    String courseId;
    String assignmentId;
    /**
     * Defaults to 2 when extra_data_3 is missing; when it is 5, the assignment id handed on comes
     * from the loaded data instead of assignmentId.
     */
    int type;
    /**
     * Units from the extra_data_4 pack, or null when that extra is absent, in which case
     * data.bookUnitList is used wherever a unit list is needed. A non-null empty list is still
     * passed to the catalog as it is.
     */
    List<BookUnit> bookUnits;
    String sourceTag;
    /**
     * Only passed through to the task-creation route when a teacher taps the bottom button.
     */
    private TeacherHomeItemBean currentClass;

    /**
     * Needs data, courseId, viewPager and tabLayout, so it runs from createSuccessView after the
     * views are found. The SparseArray keys 0 and 1 double as pager positions: createFragment
     * looks fragments up by position and getItemCount is the array size, so the keys must stay
     * contiguous from 0.
     */
    private void setupTabsAndPager() {
        fragments = new SparseArray<>();
        String TABLE_URL = "https://courses.example/courses/" + courseId + "/utalk/about";

        fragments.put(0, CommonWebViewFragment.newInstance(TABLE_URL));
        // The catalog pack gets no current unit and index 0; for example, with no intent units and
        // type 5 it carries data.bookUnitList and data.assignmentId.
        BookUnitPackBean bookUnitPackBean =
                new BookUnitPackBean(null, 0,
                        bookUnits == null ? data.bookUnitList : bookUnits,
                        courseId,
                        type == 5 ? data.assignmentId : assignmentId,
                        type, data.isCourseAssignment);
        CourseCatalogFragment courseCatalogFragment = new CourseCatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_1", bookUnitPackBean);
        bundle.putBoolean("extra_data_2", data.isJoinStudy);
        bundle.putString("extra_data_3", data.name);
        courseCatalogFragment.setArguments(bundle);
        fragments.put(1, courseCatalogFragment);

        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the instance built in setupTabsAndPager rather than a new one, so the
                // catalog keeps the arguments set above.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        // Titles are indexed by pager position, so their order must match the SparseArray keys;
        // passing false turns off the mediator's automatic tab refresh when the adapter changes.
        final String[] titles = {getString(R.string.comm_desc), getString(R.string.comm_catalog)};
        new TabLayoutMediator(tabLayout, viewPager, false, (tab, position) -> tab.setText(titles[position])).attach();
    }

    /**
     * Runs with data loaded; the view lookups must come before setupTabsAndPager, which uses
     * viewPager and tabLayout.
     */
    @Override
    protected View createSuccessView() {

        // 埋点 - 开始
        AnalyticsTracker.trackLessonDetailPage(sourceTag, data.name, data.id);

        setCenterTitle(data.name);
        setTitleBarMarquee(true);

        View mainView = LayoutInflater.from(this).inflate(R.layout.cor_activity_home_desc, null);
        // 头部view
        View headerView = LayoutInflater.from(this).inflate(R.layout.cor_layout_home_desc_header, null);
        // tab菜单
        View titleView = LayoutInflater.from(this).inflate(R.layout.cor_layout_home_desc_title, null);
        // 底部按钮
        View bottomView = LayoutInflater.from(this).inflate(R.layout.cor_layout_home_desc_bottom, null);
        // tab
        tabLayout = titleView.findViewById(R.id.tab_layout);
        // 海报
        courseImageView = headerView.findViewById(R.id.iv_course);
        // 学习人数
        studentCountView = headerView.findViewById(R.id.tv_num_student);
        // 标签
        tagLayout = headerView.findViewById(R.id.tag_layout);
        // 发布人数
        teacherCountView = bottomView.findViewById(R.id.tv_num_teacher);
        // go
        goButton = bottomView.findViewById(R.id.tv_go);
        // viewpager
        viewPager = mainView.findViewById(R.id.view_pager2);
        // A ViewPager2's first child is its internal RecyclerView, so this removes the over-scroll
        // effect on the pages.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 添加一块滚动的头部
        addToolbarHeader(headerView, false);
        // The tab bar stays fixed while headerView scrolls away; the bottom bar goes into the root
        // container with bottom gravity and a 50dp height, so it is not part of mainView.
        addTitleBarCommFixedHeader(titleView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, UiUtils.dpToPx(50));
        layoutParams.gravity = Gravity.BOTTOM;
        getRootContainer().addView(bottomView, layoutParams);

        studentCountView.setText(data.studyNum + getString(R.string.comm_study_num));
        teacherCountView.setText(data.publishedNum + getString(R.string.comm_teachers_published));
        Glide.with(this)
                .load(data.imgUrl)
                .error(Glide.with(CourseHomeDescActivity.this).load(R.drawable.comm_course_cover)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11))))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11)))
                .into(courseImageView);

        setupTabsAndPager();

        // A null or empty tag list hides the tag row instead of leaving an empty layout.
        if (data.tagList == null || data.tagList.size() == 0) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setTags(R.layout.cor_tag_home_desc, CourseCoverManager.getInstance().getTagNames(data.tagList));
        }

        // 判断是否显示底部bar
        if (schMgtMode != 0) {
            // With a nonzero mode, teachers get the publish text and the teacher count, while
            // students get the join or continue text. With mode 0, teachers lose both views and
            // students see the same as in nonzero mode, so the count shows only for teachers in
            // nonzero mode.
            if (UserSession.isTeacher()) {
                goButton.setText(getString(R.string.comm_immediate_publish));
                // 底部 教师人数发布
                teacherCountView.setVisibility(View.VISIBLE);
            } else {
                goButton.setText(getString(data.isJoinStudy ? R.string.comm_continue_study : R.string.comm_join_study));
                teacherCountView.setVisibility(View.GONE);
            }
        } else {
            if (UserSession.isTeacher()) {
                goButton.setVisibility(View.GONE);
                teacherCountView.setVisibility(View.GONE);
            } else {
                goButton.setText(getString(data.isJoinStudy ? R.string.comm_continue_study : R.string.comm_join_study));
                teacherCountView.setVisibility(View.GONE);
            }
        }

        // The listener reads data and UserSession at tap time, not when the view is built.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                // 如果是教师，进入任务创建界面
                if (UserSession.isTeacher()) {
                    // Only these six fields are copied into a new bean for the task-creation
                    // screen.
                    CommonCourseBean bean = new CommonCourseBean();
                    bean.name = data.name;
                    bean.tagList = data.tagList;
                    bean.id = data.id;
                    bean.imgUrl = data.imgUrl;
                    bean.structureJson = data.structureJson;
                    bean.description = data.description;
                    Router.with(CourseHomeDescActivity.this)
                            .host("leat")
                            .path("task_manage")
                            .putString("task_manege_type", "create")
                            .putSerializable("extra_data_1", bean)
                            .putSerializable("current_class", currentClass)
                            .forward();
                } else {
                    // The guard checks the loaded unit list, and the intent list when one was
                    // supplied. An empty list shows the parse-error toast.
                    if (null != data.bookUnitList && data.bookUnitList.size() > 0
                            && (bookUnits == null || bookUnits.size() > 0)) {
                        // 埋点 - 点击学习按钮
                        AnalyticsTracker.trackJoinLessonClick(data.name, data.id);

                        // The first unit of the same list the guard checked becomes the current
                        // unit, and this pack carries index -1 where the catalog pack uses 0.
                        BookUnit currentUnit = bookUnits == null ? data.bookUnitList.get(0) : bookUnits.get(0);
                        BookUnitPackBean bean = new BookUnitPackBean(currentUnit, -1,
                                bookUnits == null ? data.bookUnitList : bookUnits, courseId,
                                type == 5 ? data.assignmentId : assignmentId, type, data.isCourseAssignment);
                        Router.with(CourseHomeDescActivity.this)
                                .host("cor")
                                .path("card_detail")
                                .putSerializable("extra_data_1", bean)
                                .putString("extra_data_2", getString(data.isJoinStudy ? R.string.comm_continue_study : R.string.comm_join_study))
                                .putString("extra_data_3", data.name)
                                .forward();
                    } else {
                        showToast(getString(R.string.comm_network_parse_data_error));
                    }
                }
            }
        });

        return mainView;
    }

    /**
     * Runs before loading, so schMgtMode and the intent fields are ready when loadData and
     * createSuccessView read them. With no extras at all, courseId and assignmentId become empty
     * strings, type becomes 2 and bookUnits stays null.
     */
    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        getAppBarLayout().setTargetElevation(0f);
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (null != appConfig) {
            schMgtMode = appConfig.schMgtMode;
        }

        courseId = getIntent().getStringExtra("extra_data_1");
        assignmentId = getIntent().getStringExtra("extra_data_2");
        type = getIntent().getIntExtra("extra_data_3", 2);
        Serializable serializable = getIntent().getSerializableExtra("extra_data_4");
        sourceTag = getIntent().getStringExtra("extra_data_5");
        currentClass = (TeacherHomeItemBean) getIntent().getSerializableExtra("current_class");
        // 单元列表
        if (null != serializable) {
            // The extra must be a BookUnitPackBean; any other Serializable fails this cast with a
            // ClassCastException.
            bookUnits = ((BookUnitPackBean) serializable).units;
        }

        if (courseId == null) {
            courseId = "";
        }

        if (assignmentId == null) {
            assignmentId = "";
        }

        return super.checkInitBundle(bundle);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * 判断激活课程课程 是不是更新成继续学习
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinStudyEvent(JoinStudySuccessEvent event) {
        // The button is found only in createSuccessView, so it may not exist yet; both the
        // lifecycle check and the null check guard the update. Only the button text changes here.
        if (isFinishing() || isDestroyed()) return;
        // 当接收到事件后，更新底部状态
        if (null != goButton) {
            goButton.setText(getString(R.string.comm_continue_study));
        }
    }

    @Override
    protected void loadData(int mode) {
        // The mode is passed through unchanged together with courseId, which is never null by this
        // point.
        viewModel.loadDescription(courseId, mode);
    }

    @Override
    protected CourseHomeDescViewModel createViewModel() {
        // The provider scoped to this activity returns the same view model across configuration
        // changes.
        return new ViewModelProvider(this).get(CourseHomeDescViewModel.class);
    }

}
