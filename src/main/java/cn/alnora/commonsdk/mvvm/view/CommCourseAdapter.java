/*
 * Fills each course row from a CommonCourseBean: its text fields, a proficiency label looked up
 * from its tags, a count that depends on whether the user is a teacher, a cover image with a
 * fallback, and a background picked by position so the rows look like one rounded card.
 */
package cn.alnora.commonsdk.mvvm.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.manager.CourseCoverManager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 课程列表的adapter
 */

public class CommCourseAdapter extends CommonAdapter<CommonCourseBean> {

    public CommCourseAdapter(Context context, List<CommonCourseBean> datas) {
        super(context, R.layout.comm_item_course, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CommonCourseBean item, int position) {
        String mark = CourseCoverManager.getInstance().getProficiency(item.tagList);

        String info;
        // Teachers see how many people published the course; everyone else sees how many studied
        // it.
        if (UserSession.isTeacher()) {
            info = item.publishedNum + "人发布过";
        } else {
            info = item.studyNum + "人学过";
        }

        // The assignment mark shows when either of the item's two assignment flags is true.
        holder.setText(R.id.tv_my_course_proficiency, mark)
                .setText(R.id.tv_my_course_name, item.name)
                .setText(R.id.tv_my_course_desc, item.description)
                .setText(R.id.tv_my_course_people, info)
                .setVisible(R.id.tv_my_course_mark, item.isCourseAssignment || item.courseAssignment);

        Glide.with(mContext).load(item.imgUrl).centerCrop()
                .error(Glide.with(mContext).load(R.drawable.comm_course_cover))
                .into((ImageView) holder.getView(R.id.iv_my_course));

        RelativeLayout layout = holder.getView(R.id.layout);
        // Position picks the shape. The first row rounds its top corners, middle rows are plain
        // white, and the last rounds its bottom. For example, with 3 items, positions 0, 1 and 2
        // get top, white and bottom.
        if (position == 0) {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_top_11);
        } else if (position < mDatas.size() - 1) {
            layout.setBackgroundColor(Color.WHITE);
        } else {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
        }

        // A lone row is both first and last, so this replaces the top-only shape set above with
        // one rounded on all corners.
        if (mDatas.size() == 1) {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_11);
        }

    }
}
