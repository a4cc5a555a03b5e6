/*
 * Renders the detail rows under one report section. Each row shows its name, a score text chosen
 * by scoreType, and for type 0 a circular progress value. showAllScores decides whether a row with
 * no score shows the score view with a zero value or hides it. StudentReportAdapter creates this
 * adapter with its section's type and canOpenDetail flag.
 */
package cn.alnora.learning.student.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleProgressbar;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.GetReportResult;

import java.text.DecimalFormat;
import java.util.List;

public class StudentScoreAdapter extends CommonAdapter<GetReportResult.DetailBean> {
    private int scoreType; //数据类型，与 dataJsonBean.type 一致
    private boolean showAllScores; //是否显示所有分数

    public StudentScoreAdapter(Context context, List<GetReportResult.DetailBean> datas, int scoreType, boolean showAllScores) {
        super(context, R.layout.leas_item_score, datas);
        this.scoreType = scoreType;
        this.showAllScores = showAllScores;
    }

    @Override
    protected void bindItem(ViewHolder holder, GetReportResult.DetailBean item, int position) {
        // The score view is visible when all scores are shown or the row has a score. The progress
        // view is visible only for type 0 rows that have a progress value.
        holder.setText(R.id.tv_name, item.name)
                .setVisible(R.id.tv_score, showAllScores || item.score != null)
                .setVisible(R.id.v_progress, scoreType == 0 && item.progress != null);


        if (scoreType == 0) {
            holder.setText(R.id.tv_score, formatScore(item.score, UiUtils.getStringById(R.string.comm_score)));
            if (item.progress != null) {
                CommonCircleProgressbar view = holder.getView(R.id.v_progress);
                // Progress is rounded to a whole percent, so 66.6 shows as 67 and "67%".
                int progress = (int) Math.round(item.progress.doubleValue());
                view.setProgress(progress);
                view.setText(progress + "%");
            }
        } else if (scoreType == 2) {
            holder.setText(R.id.tv_score, formatScore(item.score, UiUtils.getStringById(R.string.comm_double_interact_join_time)));
        } else if (scoreType == 1) {
            // Type 1 scores are minutes. A null score gives an empty string even when
            // showAllScores is set, because formatDuration ignores that flag.
            holder.setText(R.id.tv_score, formatDuration(item.score));
        } else {
            holder.setText(R.id.tv_score, formatScore(item.score, "个训练"));
        }
    }

    private String formatDuration(Double minutes) {
        if (minutes == null) return "";
        // The "#" pattern rounds to a whole minute (half-even), which is then split into hours and
        // minutes. 125.4 gives 125, which shows as 2 hours and 5 minutes; 120 shows the hour part
        // only; 0.3 rounds to 0 and shows as "0" minutes.
        long duration = Long.valueOf(new DecimalFormat("#").format(minutes));
        long hours = duration / 60;
        String hoursStr = hours == 0 ? "" : hours + UiUtils.getStringById(R.string.comm_hour_en);
        long minute = duration % 60;
        String minuteStr = minute == 0 ? "" : minute + UiUtils.getStringById(R.string.comm_minute_en);
        return duration == 0 ? "0" + UiUtils.getStringById(R.string.comm_minute_en) : hoursStr + minuteStr;
    }

    /**
     * Three cases: a null score with hidden scores gives an empty string, a null score with shown
     * scores gives "0" plus the suffix, and otherwise the formatted score plus the suffix.
     */
    private String formatScore(Double score, String suffix) {
        if (score == null && !showAllScores) {
            return "";
        } else if (score == null && showAllScores) {
            return "0" + suffix;
        } else {
            return StringUtils.formatDecimal(score) + suffix;
        }
    }
}
