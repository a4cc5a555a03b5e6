/*
 * Binds a list of student name strings into rows, each with a circle-cropped avatar image and the
 * name. The avatar request does not depend on the row item.
 */
package cn.alnora.my.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.my.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class JoinClassStudentAdapter extends CommonAdapter<String> {
	public JoinClassStudentAdapter(Context context, List<String> data) {
		super(context, R.layout.my_item_join_class_student, data);
	}
	
	@Override
	protected void convert(ViewHolder holder, String item, int position) {
		ImageView studentHead = holder.getView(R.id.iv_student_head);
		Glide.with(mContext).load("http://img.example/memberlogo/s/00/00/sample.jpg")
				.apply(RequestOptions.bitmapTransform(new CircleCrop()))
				.into(studentHead);
		holder.setText(R.id.tv_student_name, item);
	}
}
