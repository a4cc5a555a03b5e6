/*
 * Binds class member rows, each with a circle-cropped avatar, name and code. A default head image,
 * also circle-cropped, replaces avatars that fail to load. Each row's background and divider
 * depend on its position, so the list looks like one rounded card.
 */
package cn.alnora.my.mvvm.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ClassMemberAdapter extends CommonAdapter<GetClassDetailResult.ClassMemberBean> {
	public ClassMemberAdapter(Context context, List<GetClassDetailResult.ClassMemberBean> data) {
		super(context, R.layout.my_item_class_member, data);
	}
	
	@Override
	protected void convert(ViewHolder holder, GetClassDetailResult.ClassMemberBean item, int position) {
		ImageView studentHead = holder.getView(R.id.iv_student_head);
		Glide.with(mContext).load(item.imageUrl)
				.error(Glide.with(mContext).load(Integer.valueOf(R.drawable.comm_icon_default_user_head)).apply(RequestOptions.bitmapTransform(new CircleCrop())))
				.apply(RequestOptions.bitmapTransform(new CircleCrop()))
				.into(studentHead);
		holder.setText(R.id.tv_student_name, item.name)
				.setText(R.id.tv_student_code, item.code)
				.setVisible(R.id.v_line_bottom, position != mDatas.size() - 1);
		RelativeLayout layout = holder.getView(R.id.layout);
		// The first row gets rounded top corners, middle rows plain white, and the last row
		// rounded bottom corners. For example, with 3 items, positions 0, 1 and 2 get top, plain
		// and bottom.
		if (position == 0){
			layout.setBackgroundResource(R.drawable.comm_shape_white_corner_top_11);
		} else if (position < mDatas.size() - 1){
			layout.setBackgroundColor(Color.WHITE);
		} else {
			layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
		}
		// With a single item, position 0 took the top-only shape above, so it is replaced with the
		// fully rounded shape.
		if (mDatas.size() == 1){
			layout.setBackgroundResource(R.drawable.comm_shape_white_corner_11);
		}
	}
}
