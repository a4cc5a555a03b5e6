/*
 * Fills the same training-card layout as the section card, but for book units. The name, study
 * count, rounded-up minutes and tag chips are bound the same way. The cover follows one of three
 * cases: the unit's image, a default cover when there is neither image nor name, or a text cover
 * showing the first pinyin letter of the name.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonTagLayout;
import cn.alnora.course.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import me.yokeyword.indexview.PinyinUtil;

/**
 * @describe 任务模块 我的出版物课程卡片
 */
public class CourseTaskCardGroupAdapter extends CommonAdapter<BookUnit> {


    public CourseTaskCardGroupAdapter(Context context, List<BookUnit> datas) {
        super(context, R.layout.comm_item_train, datas);
    }

    @Override
    protected void convert(ViewHolder holder, BookUnit item, int position) {
        // Minutes are rounded up as in the section card: a duration of 121000 gives (121000 +
        // 59000) / 60000 = 3.
        holder.setVisible(R.id.tv_my_train_teacher, false)
                .setText(R.id.tv_my_train_name, item.name)
                .setText(R.id.tv_my_train_people,
                        item.studyNum + UiUtils.getStringById(R.string.comm_study_num))
                .setText(R.id.tv_my_train_time,
                        (item.duration + 59 * 1000) / (60 * 1000)
                                + UiUtils.getStringById(R.string.comm_minute_en));
        CommonTagLayout tagLayout = holder.getView(R.id.tag_layout);
        tagLayout.setTags(R.layout.comm_tag_train, CourseCoverManager.getInstance().getTagNames(item.tagList));
        // An image URL takes priority; the name is consulted only when the URL is empty.
        if (TextUtils.isEmpty(item.image)) {
            if (TextUtils.isEmpty(item.name)) {
                // Every branch sets the visibility of both the text cover and the image view,
                // because a recycled row may carry the other state from its previous unit.
                holder.setVisible(R.id.tv_cover_index, false)
                        .setVisible(R.id.iv_my_train, true);
                Glide
                        .with(mContext)
                        .load(R.drawable.comm_course_cover)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
                        .into((ImageView) holder.getView(R.id.iv_my_train));
            } else {
                // The text cover is the first character of the name's pinyin conversion,
                // upper-cased.
                holder.setVisible(R.id.tv_cover_index, true)
                        .setText(R.id.tv_cover_index, PinyinUtil.getPingYin(item.name, 1).substring(0, 1).toUpperCase())
                        .setVisible(R.id.iv_my_train, false);
            }
        } else {
            // The image view is shown and the text cover hidden before loading. A failed load
            // shows the default cover with the same 5-radius rounded corners.
            holder.setVisible(R.id.tv_cover_index, false)
                    .setVisible(R.id.iv_my_train, true);
            Glide.with(mContext)
                    .load(item.image)
                    .error(Glide.with(mContext).load(R.drawable.comm_course_cover).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5))))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
                    .into((ImageView) holder.getView(R.id.iv_my_train));
        }

    }
}
