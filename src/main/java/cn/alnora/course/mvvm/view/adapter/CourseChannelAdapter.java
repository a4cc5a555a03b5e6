/*
 * Binds each channel tag to a cell with its name and image; the image is center cropped and
 * replaced by the bundled all-channels icon when loading fails.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.course.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class CourseChannelAdapter extends CommonAdapter<Tag> {

    /**
     * The channel list goes to the base adapter with the channel item layout; the adapter keeps no
     * other state.
     */
    public CourseChannelAdapter(Context context, List<Tag> channelList) {

        super(context, R.layout.cor_item_home_channel, channelList);
    }

    @Override
    protected void convert(ViewHolder holder, Tag channel, int position) {

        holder.setText(R.id.tv_channel, channel.name);

        ImageView imageView = holder.getView(R.id.iv_channel);

        Glide.with(mContext).load(channel.img).centerCrop().error(Glide.with(mContext).load(R.drawable.cor_icon_channel_all)).into(imageView);
    }
}
