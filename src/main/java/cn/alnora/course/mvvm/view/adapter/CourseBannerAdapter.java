/*
 * Binds each home banner entry to a single image cell, loading the entry's image URL through Glide
 * with center cropping and falling back to the bundled banner drawable when the load fails.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetHomeCourseResult;

import com.bumptech.glide.Glide;

import java.util.List;

public class CourseBannerAdapter extends CommonAdapter<GetHomeCourseResult.BannerBean> {

    /**
     * The banner list is handed to the base adapter together with the banner item layout; the
     * adapter keeps no other state of its own.
     */
    public CourseBannerAdapter(Context context, List<GetHomeCourseResult.BannerBean> recommendLists) {
        super(context, R.layout.cor_item_home_banner, recommendLists);
    }

    @Override
    protected void convert(ViewHolder holder, GetHomeCourseResult.BannerBean bean, int position) {

        ImageView imageView = holder.getView(R.id.iv_banner);

        Glide.with(mContext).load(bean.imgUrl).centerCrop().error(Glide.with(mContext).load(R.drawable.comm_banner)).into(imageView);

    }

}
