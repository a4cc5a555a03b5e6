/*
 * Binds class member rows for the student view, each with an avatar and a name. The avatar uses
 * CenterCropTransform, and a failed load falls back to the default head drawable with the same
 * transform. Unlike ClassMemberAdapter, it shows no code and gives rows no background based on
 * their position.
 */
package cn.alnora.my.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.utils.transform.CenterCropTransform;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class StudentClassMemberAdapter extends CommonAdapter<GetClassDetailResult.ClassMemberBean> {
	public StudentClassMemberAdapter(Context context, List<GetClassDetailResult.ClassMemberBean> data) {
		super(context, R.layout.my_stu_item_class_member, data);
	}
	
	@Override
	protected void convert(ViewHolder holder, GetClassDetailResult.ClassMemberBean item, int position) {
		ImageView studentHead = holder.getView(R.id.iv_student_head);
		Glide.with(mContext).load(item.imageUrl)
				.error(Glide.with(mContext).load(Integer.valueOf(R.drawable.comm_icon_default_user_head))
						.apply(RequestOptions.bitmapTransform(new CenterCropTransform())))
				.apply(RequestOptions.bitmapTransform(new CenterCropTransform()))
				.into(studentHead);
		holder.setText(R.id.tv_student_name, item.name);
	}
}
