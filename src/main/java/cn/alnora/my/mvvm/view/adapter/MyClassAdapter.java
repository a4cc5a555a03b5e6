/*
 * Binds the classes a student belongs to. Each row shows the class name, course count, join date,
 * student count, and the teacher from teacherList who joined first. The join date line is hidden
 * when no join time is set.
 */
package cn.alnora.my.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.model.entity.GetClassesByStudentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyClassAdapter extends CommonAdapter<GetClassesByStudentResult.ClassListBean> {
	public MyClassAdapter(Context context, List<GetClassesByStudentResult.ClassListBean> data) {
		super(context, R.layout.my_item_my_class, data);
	}
	
	/**
	 * Linear scan for the smallest joinTime. Strict less-than keeps the earlier entry on ties, so
	 * join times 50, 20, 20 pick index 1. A null or empty list yields an empty name.
	 */
	private String getEarliestJoinedName(List<GetClassDetailResult.ClassMemberBean> teacherList){
		if (teacherList == null || teacherList.size() == 0){
			return "";
		}
		String name = teacherList.get(0).name;
		long earliestTime = teacherList.get(0).joinTime;
		for (int i = 1; i < teacherList.size(); i++){
			if (teacherList.get(i).joinTime < earliestTime){
				earliestTime = teacherList.get(i).joinTime;
				name = teacherList.get(i).name;
			}
		}
		return name;
	}
	
	@Override
	protected void convert(ViewHolder holder, GetClassesByStudentResult.ClassListBean item, int position) {
		holder.setText(R.id.tv_class_name, item.className)
				.setText(R.id.tv_class_tag, item.courseNum + UiUtils.getString(R.string.comm_kind_of_course))
				.setText(R.id.tv_class_join_time, UiUtils.getString(R.string.comm_join_class_time) + new SimpleDateFormat(
						"yyyy年MM月dd日").format(new Date(item.joinTime)))
				.setVisible(R.id.tv_class_join_time, item.joinTime != 0L)
				.setText(R.id.tv_class_teacher, getEarliestJoinedName(item.teacherList))
				.setText(R.id.tv_class_student_number, item.studentNumber + UiUtils.getString(R.string.comm_people));
	}
}
