/*
 * Fills the shared training-card layout for each course section node. The teacher label is hidden,
 * and the card shows the name, study count, duration in minutes, tag chips derived from the node's
 * tagList, and a rounded-corner cover image.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonTagLayout;
import cn.alnora.course.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * @describe 任务模块 我的课程卡片
 */
public class CourseTaskCardAdapter extends CommonAdapter<BookSection.Node> {


    public CourseTaskCardAdapter(Context context, List<BookSection.Node> datas) {
        super(context, R.layout.comm_item_train, datas);
    }

    @Override
    protected void convert(ViewHolder holder, BookSection.Node item, int position) {
        // For a whole-number millisecond duration, adding 59 seconds before dividing by a minute
        // rounds up any remainder of one second or more: 60000 gives 1, 61000 gives 2.
        holder.setVisible(R.id.tv_my_train_teacher, false)
                .setText(R.id.tv_my_train_name, item.name)
                .setText(R.id.tv_my_train_people,
                        item.studyNum + UiUtils.getStringById(R.string.comm_study_num))
                .setText(R.id.tv_my_train_time,
                        (item.duration + 59 * 1000) / (60 * 1000)
                                + UiUtils.getStringById(R.string.comm_minute_en));
        CommonTagLayout tagLayout = holder.getView(R.id.tag_layout);
        // The tag names are resolved from the node's tag list by the shared cover manager.
        tagLayout.setTags(R.layout.comm_tag_train, CourseCoverManager.getInstance().getTagNames(item.tagList));
        // With no image URL, the cover resource is chosen from the tag list. Any load failure
        // falls back to the default course cover, and both use 5-radius rounded corners.
        Glide.with(mContext)
                .load(TextUtils.isEmpty(item.image) ? CourseCoverManager.getInstance().getCoverRes(item.tagList)
                        : item.image)
                .error(Glide.with(mContext).load(R.drawable.comm_course_cover).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5))))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
                .into((ImageView) holder.getView(cn.alnora.commonsdk.R.id.iv_my_train));
    }
}
