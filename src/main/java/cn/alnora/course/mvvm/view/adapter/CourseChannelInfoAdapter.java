/*
 * Builds one home section per recommend type, with a title looked up from the type id, a "more"
 * link, and a horizontal list of its courses drawn by CourseChannelItemAdapter. The "more" link
 * opens the channel list for that id, and tapping a course opens the course description page.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.weight.CommonHorizontalRecyclerView;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetHomeCourseResult;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

/**
 * @Description: 通道信息
 **/
public class CourseChannelInfoAdapter extends CommonAdapter<GetHomeCourseResult.RecommendTypeBean> {


    public CourseChannelInfoAdapter(Context context, List<GetHomeCourseResult.RecommendTypeBean> channelList) {

        super(context, R.layout.cor_item_home_channel_info, channelList);
    }

    @Override
    protected void convert(ViewHolder holder, GetHomeCourseResult.RecommendTypeBean recommendType, int position) {

        // The tag name lookup takes the numeric type id as a string, so id 12 is looked up as
        // "12".
        CommonHorizontalRecyclerView recyclerView = holder
                .setText(R.id.tv_channel_name, CourseCoverManager.getInstance().getTagName(String.valueOf(recommendType.id)))
                .setOnClickListener(R.id.tv_channel_more, v -> Router.with(mContext)
                        .host("cor")
                        .path("channel_list")
                        .putInt("extra_data_1", recommendType.id)
                        .putString("extra_data_2", "")
                        .forward())
                .getView(R.id.recycler);

        // A new item adapter is created on every bind, so a recycled section always shows the
        // course list of the type it is now bound to.
        MultiItemTypeAdapter<CommonCourseBean> adapter = new CourseChannelItemAdapter(mContext, recommendType.courseList);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped position indexes recommendType.courseList, the same list given to the
                // item adapter, so it maps to the tapped course. The other extras are empty
                // strings and the constant 5.
                Router.with(mContext)
                        .host("cor")
                        .path("home_desc")
                        .putString("extra_data_1", recommendType.courseList.get(position).id)
                        .putString("extra_data_2", "")
                        .putInt("extra_data_3", 5)
                        .putString("extra_data_5", "")
                        .forward();
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
