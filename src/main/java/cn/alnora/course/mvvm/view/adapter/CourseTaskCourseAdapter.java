/*
 * Binds a course card from a CommonCourseBean. The proficiency label is resolved from the tag
 * list, and the card shows the name, description, study count, a center-cropped cover with the
 * default cover on error, and a progress bar set from the finished percentage. The mark label is
 * always hidden.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.weight.CommonProgressBar;
import cn.alnora.course.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * @describe 任务模块课程卡片
 */
public class CourseTaskCourseAdapter extends CommonAdapter<CommonCourseBean> {

    public CourseTaskCourseAdapter(Context context, List<CommonCourseBean> items) {
        super(context, R.layout.cor_item_task_course, items);
    }

    @Override
    protected void convert(ViewHolder holder, CommonCourseBean item, int position) {
        // The proficiency text comes from the shared cover manager using the course's tag list,
        // not from a field on the bean.
        String proficiency = CourseCoverManager.getInstance().getProficiency(item.tagList);
        holder.setText(cn.alnora.commonsdk.R.id.tv_my_course_proficiency, proficiency)
                .setText(cn.alnora.commonsdk.R.id.tv_my_course_name, item.name)
                .setText(cn.alnora.commonsdk.R.id.tv_my_course_desc, item.description)
                .setText(cn.alnora.commonsdk.R.id.tv_my_course_people, item.studyNum + UiUtils.getStringById(R.string.comm_study_num))
                .setVisible(cn.alnora.commonsdk.R.id.tv_my_course_mark, false);
        ((RequestBuilder) Glide.with(mContext).load(item.imgUrl).centerCrop()).error(Glide.with(mContext).load(R.drawable.comm_course_cover)).into((ImageView) holder.getView(cn.alnora.commonsdk.R.id.iv_my_course));
        CommonProgressBar progressBar = holder.getView(R.id.progress_bar);
        // The finished percentage is rounded to the nearest whole number before display, so 66.5
        // shows as 67.
        progressBar.setPercent(Math.round(item.finishedPercent));
    }
}
