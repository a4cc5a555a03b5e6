/*
 * Binds SchoolEntity items into an indexed list with two kinds of row. Title rows show an index
 * string in a gray item. Content rows show a school name inside a CommonRadiusCardView with a
 * bottom divider. When a content row is bound, it sets its divider and card corner radii from its
 * neighbours, using the constant Integer.MAX_VALUE - 1 as the title marker.
 */
package cn.alnora.login.d.b.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.login.R;
import cn.alnora.login.mvvm.model.entity.SchoolEntity;

import me.yokeyword.indexview.IndexableAdapter;

/**
 * Indexed school list whose content cards are shaped as groups, by the rows around each card.
 */
public class SchoolIndexAdapter extends IndexableAdapter<SchoolEntity> {

    /**
     * Used only to obtain a LayoutInflater for both row kinds; the adapter holds it for its whole
     * life.
     */
    private Context context;

    public SchoolIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup viewGroup) {
        return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.lgn_item_list_gray_default, viewGroup, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
        return new ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.lgn_item_choose_school_content, viewGroup, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder viewHolder, String s) {
        // The cast holds because onCreateTitleViewHolder is this adapter's only source of title
        // holders; the same applies to content holders below.
        TitleViewHolder holder = (TitleViewHolder) viewHolder;
        holder.titleView.setText(s);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, SchoolEntity schoolEntity, int i) {
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        holder.schoolNameView.setText(schoolEntity.name);
        // A title next (Integer.MAX_VALUE - 1) hides the bottom divider and gives 11dp to the last
        // two radii only. A title before (the row above) gives 11dp to the first two, whatever the
        // order the rows are bound in.
        holder.bottomLine.setVisibility(i == Integer.MAX_VALUE - 1 ? View.GONE : View.VISIBLE);
        if (i == Integer.MAX_VALUE - 1) {
            holder.cardView.setRadii(0, 0, UiUtils.dpToPx(11), UiUtils.dpToPx(11));
        } else if (getItemViewType(holder.getLayoutPosition() - 1) == Integer.MAX_VALUE - 1) {
            // This runs only when i is not the title marker. It reads the view type one layout
            // position above, so a row directly under a title gets the 11dp values as its first
            // two radii.
            holder.cardView.setRadii(UiUtils.dpToPx(11), UiUtils.dpToPx(11), 0, 0);
        } else {
            // Square corners must be set explicitly, because a recycled holder may still carry the
            // radii from an edge row it was last bound to.
            holder.cardView.setRadii(0, 0, 0, 0);
        }
    }

    /**
     * Caches the title TextView so each bind avoids a view lookup.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_item_list_title);
        }
    }


    /**
     * Looks up the name, card and divider views once per inflated row; binding then only changes
     * their text, radii and visibility.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView schoolNameView;
        CommonRadiusCardView cardView;
        View bottomLine;

        public ContentViewHolder(View view) {
            super(view);
            schoolNameView = view.findViewById(R.id.tv_school_name);
            cardView = view.findViewById(R.id.cd_school);
            bottomLine = view.findViewById(R.id.line_bottom);
        }


    }
}
