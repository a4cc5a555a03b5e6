/*
 * Binds each study card question and answer pair to a row, putting the question in tv_q and the
 * answer in tv_a. The FAQ screen uses it with a fixed list of four pairs.
 */
package cn.alnora.learning.student.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity;

import java.util.List;

public class StudentStudyCardDescAdapter extends CommonAdapter<StudentStudyCardDescActivity.StudyCardQuestion> {
    public StudentStudyCardDescAdapter(Context context, List<StudentStudyCardDescActivity.StudyCardQuestion> datas) {
        super(context, R.layout.leas_item_study_card_desc, datas);
    }

    @Override
    protected void bindItem(ViewHolder holder, StudentStudyCardDescActivity.StudyCardQuestion item, int position) {
        // The two setText calls are chained because the holder's setText returns the holder.
        holder.setText(R.id.tv_q, item.question)
                .setText(R.id.tv_a, item.answer);
    }
}
