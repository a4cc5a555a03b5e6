/*
 * Binds each task group of a card to one row with an icon chosen by the group's tab type, its
 * name, and a badge. The badge is a score, a perfect-score icon, a done tick, a lock, or nothing.
 * The showScore flag from the parent card adapter decides whether any badge may appear; after that
 * the lock state, then scoreSum, score and completion decide which one.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.R;

import java.util.List;

/**
 * @Description: 卡片内部多级适配器
 **/
public class CourseCardTaskAdapter extends CommonAdapter<BookSection.Group> {

    boolean showScore;

    public CourseCardTaskAdapter(Context context, List<BookSection.Group> groups, boolean showScore) {
        super(context, R.layout.cor_item_card_task, groups);
        this.showScore = showScore;
    }

    @Override
    protected void convert(ViewHolder holder, BookSection.Group group, int position) {

        // Unknown or null tab types keep the picture icon, the same one used for "text".
        int resId = R.drawable.comm_icon_task_type_pic;

        if ("video".equals(group.tabType)) {                    // video
            resId = R.drawable.comm_icon_task_type_video;
        } else if ("text".equals(group.tabType)) {   // text
            resId = R.drawable.comm_icon_task_type_pic;
        } else if ("Vocabulary".equals(group.tabType)) {   // Vocabulary
            resId = R.drawable.comm_icon_task_type_book;
        } else if ("audio".equals(group.tabType)) {   // audio
            resId = R.drawable.comm_icon_task_type_audio;
        } else if ("task".equals(group.tabType)) {   // task
            resId = R.drawable.comm_icon_task_type_test;
        } else if ("Interaction".equals(group.tabType)) {   // Interaction
            resId = R.drawable.comm_icon_task_type_ai;
        }


        holder.setImageResource(R.id.iv_task, resId)
                .setText(R.id.tv_task, group.name);

        // Every branch sets all three badge views, so a recycled row never keeps a badge left over
        // from its previous group.
        if (!showScore) {

            holder.setVisible(R.id.tv_score, false)
                    .setVisible(R.id.v_score_bg, false)
                    .setVisible(R.id.iv_done, false);

        } else if (group.lock) {

            holder.setVisible(R.id.tv_score, false)
                    .setVisible(R.id.v_score_bg, false)

                    .setImageResource(R.id.iv_done, R.drawable.comm_icon_task_lock)
                    .setVisible(R.id.iv_done, true);

        } else {

            // isLock is true when scoreSum is null or not positive; such groups show only the done
            // tick, and only once they are complete.
            boolean isLock = group.scoreSum == null || !(group.scoreSum > 0);

            if (!isLock) {

                if (group.score == null) {

                    holder.setVisible(R.id.tv_score, false)
                            .setVisible(R.id.v_score_bg, false)
                            .setVisible(R.id.iv_done, false);

                } else if (group.score == 100) {

                    // A score of exactly 100 replaces the number with the perfect-score icon.
                    holder.setVisible(R.id.tv_score, false)
                            .setVisible(R.id.v_score_bg, false)

                            .setImageResource(R.id.iv_done, R.drawable.comm_icon_card_score_100)
                            .setVisible(R.id.iv_done, true);

                } else {

                    // This local showScore shadows the field. A partial score such as 85 is shown
                    // only when the group is complete and the score is not negative; otherwise the
                    // row has no badge.
                    boolean showScore = group.isComplate && group.score >= 0;
                    holder
                            .setText(R.id.tv_score, StringUtils.formatDecimalValue(group.score))
                            .setVisible(R.id.tv_score, showScore)
                            .setVisible(R.id.v_score_bg, showScore)

                            .setVisible(R.id.iv_done, false);
                }

            } else {

                holder.setVisible(R.id.tv_score, false)
                        .setVisible(R.id.v_score_bg, false)

                        .setImageResource(R.id.iv_done, R.drawable.comm_icon_card_task_done)
                        .setVisible(R.id.iv_done, group.isComplate);
            }
        }
    }
}
