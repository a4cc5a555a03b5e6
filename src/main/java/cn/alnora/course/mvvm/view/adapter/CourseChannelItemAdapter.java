/*
 * Draws each course in a channel section as a cover image with its name, rounding the image
 * corners with a radius of 3 through a custom transform.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.course.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CourseChannelItemAdapter extends CommonAdapter<CommonCourseBean> {

    public CourseChannelItemAdapter(Context context, List<CommonCourseBean> courseList) {

        super(context, R.layout.cor_item_home_channel_item, courseList);
    }

    @Override
    protected void convert(ViewHolder holder, CommonCourseBean course, int position) {

        holder.setText(R.id.tv_course, course.name);

        ImageView imageView = holder.getView(R.id.iv_course);

        // The fallback request applies its own rounded-corner transform, so a failed URL shows the
        // default course cover with the same corners as a loaded image.
        Glide.with(mContext).load(course.imgUrl)
                .error(Glide.with(mContext).load(R.drawable.comm_course_cover).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(3))))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(3)))
                .into(imageView);
    }
}
