/*
 * Binds TeacherHomeItemBean rows with name, term range and student count. Taps on the class-code
 * icon are passed to an optional CodeClickListener set through setCodeClickListener. Whether the
 * code area is shown depends on allowJoin.
 */
package cn.alnora.learning.teacher.mvvm.view.adapter;

import android.content.Context;
import android.view.View;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;

import java.util.Date;
import java.util.List;

public class LearningTeacherAdapter extends CommonAdapter<TeacherHomeItemBean> {
    private Context context;
    /**
     * May be null; code-icon taps are ignored until a listener is set.
     */
    private CodeClickListener codeClickListener;

    public LearningTeacherAdapter(Context context, List<TeacherHomeItemBean> list) {
        super(context, R.layout.leat_item_learning_classes, list);
        this.context = context;
    }

    public void setCodeClickListener(CodeClickListener codeClickListener) {
        this.codeClickListener = codeClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, TeacherHomeItemBean data, int position) {
        holder.setText(R.id.tv_class_name, data.name);

        // Start and end times are milliseconds turned into Date values and formatted day-only.
        holder.setText(R.id.tv_time, "学期：" + DateUtils.format(new Date(data.startTime), "yyyy.MM.dd") + "-" + DateUtils.format(new Date(data.endTime), "yyyy.MM.dd"));

        // The number is followed by a unit string taken from resources.
        holder.setText(R.id.tv_student_count, data.studentNum + context.getString(R.string.leat_people));

        //班级码点击回调
        holder.setOnClickListener(R.id.iv_code, view -> {
            if (null != codeClickListener) {
                codeClickListener.onCodeClick(data.classId, data.name, data.classCode);
            }
        });

        //二维码隐藏
        holder.getView(R.id.rl_code).setVisibility(data.allowJoin == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Receives the tapped row's class id, name and class code.
     */
    public interface CodeClickListener {
        void onCodeClick(String classId, String name, String code);
    }
}
