/*
 * Lists courses in one tab and page per channel tag, with an "all" tag first. checkInitBundle
 * reads the requested channel id, an extra string and the current class item from the intent. It
 * then builds tags from CourseCoverManager with the all tag (id 0) at position 0 and maps each tag
 * id to its position. The base class then builds tabs from getTabTitles and pages from
 * createPageFragment, and setupTabs selects the tab for the requested id.
 */
package cn.alnora.course.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.course.R;
import cn.alnora.course.mvvm.view.fragment.CourseListFragment;

import com.google.android.material.tabs.TabLayout;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(path = "channel_list")
public class CourseChannelListActivity extends BaseViewPager2Activity {

    public static final int TOTAL_TAG_ID = 0;//全部的频道id

    /**
     * Holds a channel id from extra_data_1, not a position; setupTabs turns it into a position
     * through tagPositions.
     */
    int selectedIndex = 0;//默认选中的频道id

    String extraData2;


    List<Tag> tags = new ArrayList<>();//频道数据
    /**
     * Keys are tag ids and values are positions. A duplicate id keeps the last position.
     */
    SparseArray<Integer> tagPositions = new SparseArray<>();//频道id到索引的映射


    @Override
    protected String[] getTabTitles() {
        String[] tagNames = new String[tags.size()];
        for (int i = 0; i < tagNames.length; i++) {
            String name = tags.get(i).name;
            // A null name becomes an empty tab title.
            tagNames[i] = name == null ? "" : name;
        }
        return tagNames;
    }

    @Override
    protected void setupTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        super.setupTabs(tabLayout, viewPager);
        // An unknown id falls back to tab 0, the all tag. For example, with tags [all 0, 7, 3], id
        // 3 selects tab 2.
        int tabIndex = tagPositions.get(selectedIndex) != null ? tagPositions.get(selectedIndex) : 0;
        getTabLayout().getTabAt(tabIndex).select();
    }

    @Override
    protected ViewModelContract createViewModel() {
        // This screen has no view model of its own.
        return null;
    }


    private TeacherHomeItemBean teacherHomeItem;

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        Intent intent = getIntent();
        selectedIndex = intent.getIntExtra("extra_data_1", 0);

        this.extraData2 = intent.getStringExtra("extra_data_2");
        this.teacherHomeItem = (TeacherHomeItemBean) intent.getSerializableExtra("current_class");
        tags.addAll(CourseCoverManager.getInstance().getChannelTags());
        //加入前面加上全部的频道
        Tag allTag = new Tag();
        allTag.id = TOTAL_TAG_ID;
        allTag.name = getString(R.string.comm_total);
        // Inserting at 0 shifts every channel tag by one, so positions are mapped only after this.
        tags.add(0, allTag);

        for (int i = 0, size = tags.size(); i < size; i++) {
            tagPositions.put(tags.get(i).id, i);
        }
        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setCenterTitle(getString(R.string.comm_course));
        setLineVisible(true);
        // ViewPager2 内置的 RecyclerView 关闭过滚检测
        View childAt = getViewPager().getChildAt(0);
        if (childAt != null && childAt instanceof RecyclerView) {
            childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }


    @Override
    protected BaseFragment createPageFragment(int position) {
        // Each page gets its tag's id and name, together with the extra string and class item from
        // the intent.
        return new CourseListFragment(tags.get(position).id, tags.get(position).name, extraData2, teacherHomeItem);
    }
}
