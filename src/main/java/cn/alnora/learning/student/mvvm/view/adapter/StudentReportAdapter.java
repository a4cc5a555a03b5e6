/*
 * Renders one card for each report section: its name, a weight sentence chosen by
 * dataJsonBean.type, a score, and a nested list of detail rows drawn by StudentScoreAdapter.
 * canOpenDetail is passed to the nested adapter, where it decides whether missing scores show as
 * 0. It is also forwarded to the detail screen. Tapping a detail row only navigates for sections
 * whose item code is 21 or 22. The detail screen then gets the row's originId and name, the user
 * and course ids, and that flag.
 */
package cn.alnora.learning.student.mvvm.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.GetReportResult;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

public class StudentReportAdapter extends CommonAdapter<GetReportResult.ChildrenBean> {
    Context context;
    String userId;
    String courseId;
    /**
     * Given to StudentScoreAdapter as showAllScores and forwarded to the detail screen as
     * extra_data_5.
     */
    boolean canOpenDetail;

    public StudentReportAdapter(Context context, List<GetReportResult.ChildrenBean> datas, String userId, String courseId, boolean canOpenDetail) {
        super(context, R.layout.leas_item_report, datas);
        this.context = context;
        this.userId = userId;
        this.courseId = courseId;
        this.canOpenDetail = canOpenDetail;
    }

    @Override
    protected void bindItem(ViewHolder holder, GetReportResult.ChildrenBean item, int position) {
        holder.setText(R.id.tv_name, item.name);
        // The type picks the weight sentence: 0 gives the percent only, 1 a learning-hours target,
        // 2 an interaction-count target, and any other value a card-count target. For example,
        // type 1 with percent 30 and max 10 gives weight text + "30" + learn text + "10" + hours
        // text.
        int dataType = item.dataJsonBean.type;
        if (dataType == 0) {
            holder.setText(R.id.tv_weight, UiUtils.getStringById(R.string.comm_total_weight) + item.percent + UiUtils.getStringById(R.string.comm_percent));
        } else if (dataType == 2) {
            holder.setText(R.id.tv_weight, UiUtils.getStringById(R.string.comm_total_weight) + item.percent + UiUtils.getStringById(R.string.comm_interact_join) + item.dataJsonBean.max + UiUtils.getStringById(R.string.comm_interact_times_for_perfect));
        } else if (dataType == 1) {
            holder.setText(R.id.tv_weight, UiUtils.getStringById(R.string.comm_total_weight) + item.percent + UiUtils.getStringById(R.string.comm_percent_to_learn) + item.dataJsonBean.max + UiUtils.getStringById(R.string.comm_hours_to_be_perfect));
        } else {
            holder.setText(R.id.tv_weight, UiUtils.getStringById(R.string.comm_total_weight) + item.percent + UiUtils.getStringById(R.string.comm_percent_to_learn) + item.dataJsonBean.max + UiUtils.getStringById(R.string.comm_cards_to_be_perfect));
        }

        TextView textView = holder.getView(R.id.tv_score);

        // A type 0 section that is not complete shows the not-completed text at 20dip. Every other
        // case shows the score at 32dip, or "0" when the score is null.
        if (item.dataJsonBean.type == 0 && !item.complete) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            holder.setText(R.id.tv_score, "尚未完成");
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
            holder.setText(R.id.tv_score, item.score == null ? "0" : StringUtils.formatDecimal(item.score));
        }

        List<GetReportResult.DetailBean> detail = item.detail;
        // A null or empty detail list hides the whole cl_score block and skips building the nested
        // list.
        if (detail == null || detail.size() == 0) {
            holder.setVisible(R.id.cl_score, false);
        } else {
            holder.setVisible(R.id.cl_score, true);
            RecyclerView recyclerView = holder.getView(R.id.recycler);
            // Holders are recycled, so every bind sets a new layout manager and adapter in place
            // of the previous section's.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            StudentScoreAdapter scoreAdapter = new StudentScoreAdapter(mContext, item.detail, item.dataJsonBean.type, canOpenDetail);
            recyclerView.setAdapter(scoreAdapter);
            // The listener captures this bind's item. The position is an index into item.detail,
            // so get(position) is the row that was tapped.
            scoreAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Taps on rows of any other section do nothing.
                    if (item.item == 21
                            || item.item == 22) {
                        Router.with(StudentReportAdapter.this.mContext)
                                .host("leas")
                                .path("student_report_detail")
                                .putString("extra_data_1", item.detail.get(position).originId)
                                .putString("extra_data_2", item.detail.get(position).name)
                                .putString("extra_data_3", userId)
                                .putString("extra_data_4", courseId)
                                .putBoolean("extra_data_5", canOpenDetail)
                                .forward();
                    }

                }
            });
        }

    }
}
