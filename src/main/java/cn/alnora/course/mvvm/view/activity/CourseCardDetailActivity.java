/*
 * Shows the cards of one book unit as pages with an indicator, plus a right-hand drawer holding an
 * expandable catalog of the pack's units. checkInitBundle reads the BookUnitPackBean from the
 * intent, or finishes without one, and seeds currentUnit and currentPosition. loadData passes
 * those to the view model, and the loaded unit comes back through createSuccessView and setData,
 * which rebuild the pager adapter. The catalog icon asks the view model for progress, and the
 * NewProgressEvent reply builds the catalog and opens the drawer. Picking a catalog entry either
 * pages within the current unit or switches unit and reloads.
 */
package cn.alnora.course.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.StatusBarUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.SExpandableListView;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.event.AddCardToSelfStudyEvent;
import cn.alnora.commonsdk.entity.event.NewProgressEvent;
import cn.alnora.commonsdk.entity.event.ServerStartStatusEvent;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.weight.CommonGradientIndicator;
import cn.alnora.course.R;
import cn.alnora.course.mvvm.view.adapter.CourseCardDetailAdapter;
import cn.alnora.course.mvvm.view.adapter.CourseCatalogAdapter2;
import cn.alnora.course.mvvm.viewmodel.CourseCardDetailViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.service.ServiceManager;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程卡片详情
 */
@RouterAnno(path = "card_detail")
public class CourseCardDetailActivity extends BaseLoadActivity<BookUnit, CourseCardDetailViewModel> {

    /**
     * Locked closed in checkInitBundle, so it opens only from code, in onProgressEvent.
     */
    private DrawerLayout drawerLayout;//抽屉布局
    private RelativeLayout rightSideLayout;//右侧侧边栏布局

    private ViewPager2 viewPager;
    private CommonGradientIndicator indicator;

    //当前卡片
    private BookUnit currentUnit;
    //当前卡片在目录中的索引
    private int currentUnitIndex;
    //当前卡片内容index
    private int currentPosition;

    /**
     * Read from the intent in checkInitBundle. The other methods read it without a null check, so
     * they rely on it having been set there.
     */
    private BookUnitPackBean unitPack;

    /**
     * Both are read from the intent and handed unchanged to the card adapter in setData.
     */
    String extraData2;
    String extraData3;

    @Override
    protected View createSuccessView() {
        View container = LayoutInflater.from(this).inflate(R.layout.cor_activity_card_detail, null, false);
        viewPager = container.findViewById(R.id.vp_card_detail);
        indicator = container.findViewById(R.id.indicator_card_detail);

        // currentPosition starts as unitPack.index. A negative value falls back to the loaded
        // lastStudyIndex, or to 0 when that is negative too. For example, index -1 with
        // lastStudyIndex 3 opens page 3.
        if (currentPosition < 0) {
            if (data.enrollData.lastStudyIndex >= 0) {
                this.currentPosition = data.enrollData.lastStudyIndex;
            } else {
                this.currentPosition = 0;
            }
        }

        // This is the first bind. viewPager is assigned just above, so setData does not return
        // early here.
        setData(data);
        return container;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCardToSelfStudyEvent(AddCardToSelfStudyEvent event) {
        // Only course assignments record the added card, using the pack's course id and the
        // event's card id.
        if (unitPack.isCourseAssignment) {
            viewModel.submitRecord(unitPack.courseId, event.cardId);
        }
    }

    /**
     * 进度弹框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(NewProgressEvent event) {
        // This is the reply to refreshProgress from onRightOneClick. It closes that progress
        // dialog, rebuilds the catalog from the returned unit and opens the drawer on the right,
        // where rightSideLayout sits.
        dismissLoadingDialog();
        showCatalog(event.bean);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onPagerClick();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serverStatusEvent(ServerStartStatusEvent event) {
        // Codes 1, 2 and 3 each show their own toast (port conflict, init error, starting). A null
        // event or any other code shows nothing.
        if (null != event && event.code == 1) {
            showToast(getString(R.string.comm_web_service_start_fail_port_conflict_tip));
        }
        if (null != event && event.code == 2) {
            showToast(getString(R.string.comm_web_service_start_fail_init_error_tip));
        }
        if (null != event && event.code == 3) {
            showToast(getString(R.string.comm_web_service_starting_tip));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The passed layout id is ignored and the drawer layout is always used, which is where
        // checkInitBundle finds drawer_layout and right_side_layout.
        super.setContentView(R.layout.cor_layout_drawer);
    }

    @Override
    protected void loadData(int loadType) {
        // Catalog clicks and page swipes update currentUnit and currentPosition, so a reload loads
        // the unit and card last chosen.
        viewModel.loadStudyData(this.unitPack, this.currentUnit, this.currentPosition, loadType);
    }

    private void showCatalog(BookUnit bookUnit) {
        unitPack.bookUnit = bookUnit;
        List<BookUnit> units = unitPack.units;
        // With no units, no list is built, but onProgressEvent still opens the drawer.
        if (units != null && units.size() != 0) {
            int unitSize = unitPack.units.size();
            // Units are matched by url, and the last match wins. If none matches, currentUnitIndex
            // keeps its previous value, 0 at first.
            for (int i = 0; i < unitSize; i++) {
                if (currentUnit.url.equals(unitPack.units.get(i).url)) {
                    currentUnitIndex = i;
                }
            }

            SExpandableListView lvCatalog = new SExpandableListView(this);
            lvCatalog.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Each refresh replaces the old list instead of stacking a new one over it.
            rightSideLayout.removeAllViews();
            rightSideLayout.addView(lvCatalog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            lvCatalog.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    com.bytedance.applog.q.a_2.a(parent, v, groupPosition, childPosition, id);
                    if (data == null) {
                        return false;
                    }
                    // Outside student mode the title is cleared here. setData sets it again to the
                    // unit name once the unit is bound.
                    if (TextUtils.isEmpty(unitPack.studentId)) {
                        setCenterTitle("");
                    }
                    drawerLayout.closeDrawers();
                    // The child position becomes the card index. The same unit (by url) just
                    // scrolls. Another unit becomes currentUnit and reloads. For example, choosing
                    // group 2, child 4 while on group 0 loads units[2] at card 4.
                    currentPosition = childPosition;
                    if (currentUnit.url.equals(unitPack.units.get(groupPosition).url)) {
                        viewPager.setCurrentItem(currentPosition, true);
                    } else {
                        currentUnit = unitPack.units.get(groupPosition);
                        getLoadingPager().reload();
                    }
                    return false;
                }
            });
            lvCatalog.setLoadingMoreEnabled(false);
            lvCatalog.setSelector(getResources().getDrawable(R.drawable.cor_home_desc_parent_selector));
            lvCatalog.setAdapter(new CourseCatalogAdapter2(this, unitPack.units) {
                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return true;
                }
            });
            // Only the current unit's group is opened.
            lvCatalog.expandGroup(currentUnitIndex);
        }
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setTitleBarLineVisible(false);
        setCenterTitleColor(R.color.base_white);
        setBackIconColor(R.color.base_white);
        setTitleBarBackground(R.drawable.comm_bg_gradient);
        drawerLayout = findViewById(R.id.drawer_layout);
        rightSideLayout = findViewById(R.id.right_side_layout);
        // The drawer is the screen width minus 75dp. For example, a 1080px screen at 3x density
        // gives 1080 - 225 = 855px.
        rightSideLayout.getLayoutParams().width = DensityUtils.getScreenWidth(this) - UiUtils.dpToPx(75);
        //设置手势不可用
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The top padding equals the status bar height, so the catalog starts below the status
        // bar.
        rightSideLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        Serializable serializable = getIntent().getSerializableExtra("extra_data_1");
        this.extraData2 = getIntent().getStringExtra("extra_data_2");
        this.extraData3 = getIntent().getStringExtra("extra_data_3");
        if (null != serializable) {
            ServiceManager.get(DeveloperFragmentProvider.class).startServer();
            this.unitPack = (BookUnitPackBean) serializable;
            // The catalog icon appears only when the pack has units.
            if (this.unitPack.units != null && this.unitPack.units.size() > 0) {
                setRightOneIconRes(R.drawable.comm_icon_card_catalog);
            }
            //提交作业
            if (!TextUtils.isEmpty(this.unitPack.studentId)) {
                // A non-empty studentId means viewing a student's work. The title becomes the
                // completed title plus the student name, and setData leaves it unchanged.
                setCenterTitle(getString(R.string.comm_task_completed_title) + this.unitPack.studentName);
            }
            this.currentUnit = this.unitPack.bookUnit;
            this.currentPosition = this.unitPack.index;
        } else {
            // With no pack the activity finishes, though super.checkInitBundle is still called
            // below.
            finish();
        }
        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    protected void onRightOneClick(View v) {
        showProgressDialog();
        // The result arrives as NewProgressEvent, and onProgressEvent dismisses this dialog.
        viewModel.refreshProgress(this.unitPack, this.currentPosition, this.currentUnit, 0);
    }

    @Override
    protected CourseCardDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseCardDetailViewModel.class);
    }

    @Override
    protected void setData(BookUnit data) {
        // setData can run before createSuccessView has inflated the pager. Nothing is bound until
        // then.
        if (viewPager == null) {
            return;
        }
        // currentUnit is taken from the data field held by the base class.
        this.currentUnit = this.data;

        if (TextUtils.isEmpty(this.unitPack.studentId)) {
            setCenterTitle(currentUnit.name);
        }
        // ViewPager2 内置的 RecyclerView 关闭过滚检测
        View childAt = viewPager.getChildAt(0);
        if (childAt != null && childAt instanceof RecyclerView) {
            childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // This keeps one page on each side alive, and the transformer adds a 17dp gap between
        // pages.
        this.viewPager.setOffscreenPageLimit(1);
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(UiUtils.dpToPx(17)));
        viewPager.setPageTransformer(transformer);
        // isAssignment decides the adapter arguments below.
        boolean isAssignment = unitPack.assignmentType == 5 ||
                unitPack.assignmentType == 6;

        // The assignment id is null for an assignment that is not a course assignment. The student
        // flag is set when studentId is non-empty. The next flag is true only for type 6 when the
        // unit url differs from "u0".
        this.viewPager.setAdapter(new CourseCardDetailAdapter(this, this.currentUnit, this.unitPack.courseId,
                (isAssignment && !this.unitPack.isCourseAssignment) ? null : this.unitPack.assignmentId,
                isAssignment,
                !TextUtils.isEmpty(this.unitPack.studentId),
                unitPack.assignmentType == 6 && !"u0".equals(this.currentUnit.url),
                unitPack.assignmentType,
                extraData2,
                extraData3));
        this.indicator.setViewPager(this.viewPager);
        // Keeps currentPosition in step with swipes, so reloads and progress refreshes use the
        // page shown.
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        // Jumps to the restored card without animation.
        this.viewPager.setCurrentItem(this.currentPosition, false);

        //没有目录且只有一个节点时，隐藏指示器并以节点名为标题
        List<BookUnit> units = this.unitPack.units;
        // This applies only when the pack has no catalog units. The title-bar line, hidden in
        // checkInitBundle, is shown again.
        if ((units == null || units.size() == 0) && currentUnit != null && currentUnit.nodes != null && currentUnit.nodes.size() == 1) {
            this.indicator.setVisibility(View.GONE);
            setCenterTitle(currentUnit.nodes.get(0).name);
            setTitleBarLineVisible(true);
        }
    }
}
