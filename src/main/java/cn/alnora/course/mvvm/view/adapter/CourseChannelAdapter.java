package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.course.R;

import com.bumptech.glide.c_2;

import java.util.List;

public class CourseChannelAdapter extends CommonAdapter<Tag> {

    public CourseChannelAdapter(Context context, List<Tag> channelList) {

        super(context, R.layout.cor_item_home_channel, channelList);
    }

    @Override
    protected void convert(ViewHolder holder, Tag channel, int position) {

        holder.setText(R.id.tv_channel, channel.name);

        ImageView imageView = holder.getView(R.id.iv_channel);

        c_2.e(mContext).load(channel.img).b().b(c_2.e(mContext).a(R.drawable.cor_icon_channel_all)).a(imageView);
    }
}
