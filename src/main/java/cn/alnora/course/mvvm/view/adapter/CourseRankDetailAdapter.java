/*
 * Renders a score ranking. Ranks 1 to 3 show a medal image and later ranks show the number, next
 * to the student's name, formatted score, like count and circle-cropped avatar. Tapping the like
 * count toggles the item's like state in place, posts a LikeGradeEvent with the student's ssoId
 * and new state, then redraws the list. The last row gets a rounded bottom background and a bottom
 * margin picked by the constructor flag.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.event.LikeGradeEvent;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.R;
import cn.alnora.course.entity.CardRankResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * @describe 排行榜列表
 */
public class CourseRankDetailAdapter extends CommonAdapter<CardRankResult.ScoreRankBean> {

    /**
     * When true, the last row gets a 70dp bottom margin instead of 10dp.
     */
    boolean useLargeBottomMargin;

    public CourseRankDetailAdapter(Context context, List<CardRankResult.ScoreRankBean> datas, boolean useLargeBottomMargin) {
        super(context, R.layout.cor_item_rank_detail, datas);
        this.useLargeBottomMargin = useLargeBottomMargin;
    }

    @Override
    protected void convert(ViewHolder holder, CardRankResult.ScoreRankBean item, int position) {
        // The medal is shown only for rank 3 or better. Any rank other than 1 or 2 falls to the
        // third medal image, but it is hidden for ranks above 3. The top divider is hidden on the
        // first row.
        holder.setVisible(R.id.iv_medal, item.rank <= 3)
                .setVisible(R.id.tv_rank, item.rank > 3)
                .setVisible(R.id.v_top_line, position != 0)
                .setImageResource(R.id.iv_medal, item.rank == 1 ? R.drawable.cor_icon_medal_1 : (item.rank == 2 ? R.drawable.cor_icon_medal_2 : R.drawable.cor_icon_medal_3))
                .setText(R.id.tv_rank, String.valueOf(item.rank))
                .setText(R.id.tv_name, item.studentInfo.name)
                .setText(R.id.tv_score, StringUtils.formatDecimalValue(item.score) + UiUtils.getStringById(R.string.comm_score))
                .setText(R.id.tv_like_number, String.valueOf(item.likeNum))
                .setOnClickListener(R.id.tv_like_number, v -> {
                    // A liked item becomes unliked and loses one like; an unliked item gains one.
                    if (item.isLike) {
                        item.isLike = false;
                        item.likeNum--;
                    } else {
                        item.isLike = true;
                        item.likeNum++;
                    }
                    // Clamps at zero, so unliking when the count is already 0 cannot show -1.
                    if (item.likeNum < 0) {
                        item.likeNum = 0;
                    }
                    EventBus2.getInstance().post(new LikeGradeEvent(item.studentInfo.ssoId, item.isLike));
                    // Rebinding every row runs convert again, which redraws the heart icon and the
                    // count from the updated fields.
                    notifyDataSetChanged();
                });
        TextView tvLikeNum = holder.getView(R.id.tv_like_number);
        Drawable drawable = mContext.getDrawable(item.isLike ? R.drawable.cor_icon_like : R.drawable.cor_icon_unlike);
        // setCompoundDrawables does not size the drawable itself, so the bounds are set here to
        // its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLikeNum.setCompoundDrawables(drawable, null, null, null);
        RelativeLayout layout = holder.getView(R.id.layout);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
        // Both branches set the background and the margins. A recycled view that was the last row
        // would otherwise carry its rounded background and large margin into a middle position.
        if (position != mDatas.size() - 1) {
            layout.setBackgroundColor(Color.WHITE);
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
            layoutParams.setMargins(0, 0, 0, UiUtils.dpToPx(useLargeBottomMargin ? 70 : 10));
        }
        layout.setLayoutParams(layoutParams);
        ImageView ivHead = holder.getView(R.id.iv_head);
        // Loads the avatar circle-cropped; if loading fails, the default user head is shown with
        // the same circular crop.
        Glide.with(mContext)
                .load(item.studentInfo.imageUrl)
                .error(Glide.with(mContext).load(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head).apply(RequestOptions.bitmapTransform(new CircleCrop())))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivHead);
    }
}
