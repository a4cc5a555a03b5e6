/*
 * Binds one exercise-study card: title, learner count, duration in minutes, tag chips derived from
 * the tag list and a cover loaded with rounded corners. Background and padding depend on the row's
 * place in the list, so consecutive cards join into one rounded white block.
 */
package cn.alnora.learning.student.study.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonTagLayout;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 习题学习卡片actionItem
 */
public class TrainCardItem extends BaseItemBinder<GetMyselfLearningExciseResult.ExciseCardBean> {
    public TrainCardItem() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.comm_item_train;
    }

    @Override
    public void bindView(ViewHolder holder, GetMyselfLearningExciseResult.ExciseCardBean data, int position, int dataCount) {
        Resources resources= AppContextHolder.getContext().getResources();
        // The teacher label is always hidden. duration is read as milliseconds and rounded up to
        // minutes by adding 59000 before dividing by 60000. For example, 61000 ms gives 2 minutes
        // while 60500 ms gives 1.
        holder.setVisible(R.id.tv_my_train_teacher, false)
                .setText(R.id.tv_my_train_name, data.title)
                .setText(R.id.tv_my_train_people, data.studyNum + resources.getString(R.string.comm_study_num))
                .setText(R.id.tv_my_train_time, ((data.duration+59000L)/60000L) +  resources.getString(R.string.comm_minute_en));
        // 标签
        CommonTagLayout tagLayout = (CommonTagLayout) holder.getView(R.id.tag_layout);
        // Tags are cleared before being set so a recycled card drops the chips of its previous
        // item.
        tagLayout.clearTags();
        List<String> labels = CourseCoverManager.getInstance().getTagNames(data.tagList);
        tagLayout.setTags(R.layout.comm_tag_train, labels);


        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout);
        // The first row gets a rounded top, middle rows plain white and the last row a rounded
        // bottom. A single row starts with the rounded top and is then overridden below with fully
        // rounded corners.
        if (position == 0) {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_top_11);
        } else if (position < dataCount - 1) {
            layout.setBackgroundColor(Color.WHITE);
        } else {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
        }
        int xy = UiUtils.dpToPx(9);
        int xy1 = UiUtils.dpToPx(15);
        // Every side gets 15dp except the bottom, which is 9dp between cards and 15dp on the last
        // one.
        layout.setPadding(xy1, xy1, xy1, position == dataCount - 1 ? xy1 : xy);

        if (dataCount == 1) {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_11);
        }

        // An empty imgUrl loads the cover resource chosen from the tags instead. A failed load
        // falls back to the default course cover with the same corner rounding.
        Glide.with(AppContextHolder.getContext())
                .load(TextUtils.isEmpty(data.imgUrl) ? CourseCoverManager.getInstance().getCoverRes(data.tagList) : data.imgUrl)
                .error(Glide.with(AppContextHolder.getContext())
                        .load(R.drawable.comm_course_cover)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5))))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
                .into((ImageView) holder.getView(R.id.iv_my_train));
    }
}
