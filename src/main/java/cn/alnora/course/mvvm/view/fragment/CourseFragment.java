/*
 * Builds the course home screen: a looping banner, a four-column grid of course channels, a list
 * of hot courses and groups of recommended courses. createSuccessView inflates the layout, keeps
 * its views in fields and binds the loaded data, and setData binds again when new data arrives.
 * bindHomeData works on the inherited data field and edits its lists in place before handing them
 * to adapters. The adapters' item clicks open a web page or route to the channel and course
 * screens. The vertical scroll offset is tracked so that pull-to-refresh only starts at the top.
 */
package cn.alnora.course.mvvm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.view.CommonOverScrollView;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.mvvm.view.CommCourseAdapter;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.weight.CommonBanner;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetHomeCourseResult;
import cn.alnora.course.mvvm.view.adapter.CourseBannerAdapter;
import cn.alnora.course.mvvm.view.adapter.CourseChannelAdapter;
import cn.alnora.course.mvvm.view.adapter.CourseChannelInfoAdapter;
import cn.alnora.course.mvvm.viewmodel.CourseHomeViewModel;

import com.xiaojinzi.component.impl.Router;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class CourseFragment extends BaseLoadFragment<GetHomeCourseResult, CourseHomeViewModel> {

    private static final String TAG29 = CourseFragment.class.getSimpleName();
    private CourseBannerAdapter bannerAdapter;
    private CommonBanner banner;
    private RecyclerView channelRecycler;
    private RecyclerView studyRecycler;
    private RecyclerView channelInfoRecycler;
    private TextView studyTitle;
    private Button viewAllButton;

    private CommonOverScrollView overScrollView;
    /**
     * Last vertical offset of the over-scroll view, written by its scroll listener and read by
     * checkCanDoRefresh.
     */
    private int scrollY;
    /**
     * Number of real banner items, set on each bindHomeData; the banner click listener reads it
     * when it maps a clicked page back to an item.
     */
    private int bannerCount;

    public static CourseFragment newInstance() {
        return new CourseFragment();
    }

    /**
     * Called from both createSuccessView and setData. It edits the lists in data in place: it
     * pads the banners, appends a tag and trims the recommendations.
     */
    private void bindHomeData() {
        banner.setIndicatorSpacing(11.0F);
        // With no banners, one empty BannerBean is added so the banner has a page to show; a click
        // on it opens nothing unless its url is non-empty.
        if (data.bannerList == null || data.bannerList.size() == 0) {
            data.bannerList = new ArrayList<>();
            data.bannerList.add(new GetHomeCourseResult.BannerBean());
        }
        // The adapter and its click listener are made only once; later calls just swap in the new
        // list.
        if (bannerAdapter == null) {
            bannerAdapter = new CourseBannerAdapter(getContext(), data.bannerList);
            bannerAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int index) {

                    // The looping banner has an extra page at each end; map back to the list index
                    int realIndex;
                    // With bannerCount 3 the pages run from 0 to 4: page 0 maps to item 2, page 4
                    // maps to item 0, and page 2 maps to item 1.
                    if (index == 0)
                        realIndex = bannerCount - 1;
                    else if (index == bannerCount + 1)
                        realIndex = 0;
                    else
                        realIndex = index - 1;

                    String urlString = data.bannerList.get(realIndex).url;
                    if (TextUtils.isEmpty(urlString))
                        return;

                    Intent serviceContent = new Intent(getActivity(), CommonWebViewActivity.class);
                    serviceContent.putExtra("webview_url", data.bannerList.get(realIndex).url);
                    DensityUtils.startActivity(serviceContent);
                }
            });
            banner.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.replaceData(data.bannerList);
        }
        // Set after binding, so the next click is mapped against the list that was just shown.
        bannerCount = data.bannerList.size();

        if (data.typeList == null)
            data.typeList = new ArrayList<>();
        // An all-courses tag with id 0 is appended as the last channel cell, so a click on it
        // routes to channel_list with id 0 like any other channel.
        Tag tag = new Tag();
        tag.id = 0;
        tag.name = getString(R.string.comm_all_course);
        data.typeList.add(tag);
        channelRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        CourseChannelAdapter channelAdapter = new CourseChannelAdapter(getContext(), data.typeList);
        channelRecycler.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions outside the adapter's current list are dropped before typeList is
                // indexed.
                int count = channelAdapter.getData().size();
                if (position < 0 || position >= count)
                    return;

                Router.with(getActivity())
                        .host("cor").path("channel_list")
                        .putInt("extra_data_1", data.typeList.get(position).id)
                        .putString("extra_data_2", data.typeList.get(position).name)
                        .forward();
            }
        });

        studyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Visibility is set in both branches because bindHomeData runs again on each setData, so a
        // section hidden once can come back.
        if (data.hotCourseList == null || data.hotCourseList.size() == 0) {
            studyTitle.setVisibility(View.GONE);
            studyRecycler.setVisibility(View.GONE);
        } else {
            studyTitle.setVisibility(View.VISIBLE);
            studyRecycler.setVisibility(View.VISIBLE);
            CommCourseAdapter adapter = new CommCourseAdapter(getContext(), data.hotCourseList);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    int count = adapter.getData().size();
                    if (position < 0 || position >= count)
                        return;

                    // Opens the course detail route with the course id, an empty second extra, the
                    // value 5 and a fixed label that names this entry point.
                    Router.with(getActivity())
                            .host("cor").path("home_desc")
                            .putString("extra_data_1", data.hotCourseList.get(position).id)
                            .putString("extra_data_2", "")
                            .putInt("extra_data_3", 5)
                            .putString("extra_data_5", "课程首页推荐")
                            .forward();
                }
            });
            studyRecycler.setAdapter(adapter);
        }

        channelInfoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        if (data.recommendType != null && data.recommendType.size() > 0) {
            // Walks the groups from the end so that removing one does not shift the indexes still
            // to be visited. Groups with no courses are dropped, and every other group keeps only
            // its first three courses. For example, a group of 5 loses index 4 and then index 3.
            for (int i = data.recommendType.size() - 1; i >= 0; i--) {
                if (data.recommendType.get(i).courseList == null || data.recommendType.get(i).courseList.size() == 0)
                    data.recommendType.remove(i);
                else {
                    int count = data.recommendType.get(i).courseList.size();
                    if (count > 3) {
                        for (int j = count - 1; j >= 3; j--) {
                            data.recommendType.get(i).courseList.remove(j);
                        }
                    }
                }
            }
        }

        // Checked after the trimming, so a list whose groups were all empty is hidden as well.
        if (data.recommendType == null || data.recommendType.size() == 0) {
            channelInfoRecycler.setVisibility(View.GONE);
        } else {
            channelInfoRecycler.setVisibility(View.VISIBLE);
            CourseChannelInfoAdapter channelInfoAdapter = new CourseChannelInfoAdapter(getContext(), data.recommendType);
            channelInfoRecycler.setAdapter(channelInfoAdapter);
        }

        // The view-all route passes only a title extra, with no channel id.
        viewAllButton.setOnClickListener(v -> {
            Router.with(getActivity())
                    .host("cor").path("channel_list")
                    .putString("extra_data_2", "查看全部课程")
                    .forward();
        });
    }

    @Override
    protected View createSuccessView() {
        View containView = LayoutInflater.from(getContext()).inflate(R.layout.cor_fragment_home, null);
        overScrollView = (CommonOverScrollView) containView.findViewById(R.id.over_scroll_view);
        overScrollView.setOverScrollType(2);
        banner = (CommonBanner) containView.findViewById(R.id.v_banner);
        channelRecycler = (RecyclerView) containView.findViewById(R.id.recycler_channel);
        studyRecycler = (RecyclerView) containView.findViewById(R.id.recycler_study);
        channelInfoRecycler = (RecyclerView) containView.findViewById(R.id.recycler_channel_info);
        studyTitle = (TextView) containView.findViewById(R.id.tv_study);
        viewAllButton = (Button) containView.findViewById(R.id.tv_all);

        // The listener's second argument is the new vertical offset, and it is the only value
        // kept.
        overScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, i, i1, i2, i3) -> {
            scrollY = i1;
        });

        // bindHomeData touches every view field, so it runs only after all the lookups above.
        bindHomeData();
        return containView;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        setTitle(getString(R.string.comm_nice_course));
        getTitleBar().getLeftCustomView().setVisibility(View.GONE);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // All three conditions must hold. scrollY is only updated by the listener set in
        // createSuccessView, so it stays 0 until the user scrolls.
        return scrollY == 0 && (loadingPager.getStatus() == 4 || loadingPager.getStatus() == 5) && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onFragmentPause() {
        // Both guards skip the call when no data has loaded or the success view has not been
        // built.
        if (data != null && banner != null)
            banner.pause();
    }

    @Override
    public void onFragmentStop() {
        if (data != null && banner != null)
            banner.stop();
    }

    @Override
    protected void loadData(int mode) {
        // The base passes the load mode here (101 first load, 102 refresh); the home load reports
        // back with it.
        viewModel.loadHome(mode);
    }


    @Override
    protected CourseHomeViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseHomeViewModel.class);
    }

    @Override
    protected void setData(GetHomeCourseResult data) {
        // bindHomeData reads the inherited data field, not this parameter.
        bindHomeData();
    }
}
