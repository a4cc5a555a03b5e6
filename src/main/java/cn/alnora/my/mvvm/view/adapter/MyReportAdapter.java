/*
 * Binds term score rows. Each row shows the class name, a two-line term title with the term's
 * start and end dates, an end marker when finishStatus is set, and the score formatted by
 * StringUtils.
 */
package cn.alnora.my.mvvm.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetAllScoreByStudentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyReportAdapter extends CommonAdapter<GetAllScoreByStudentResult.TermWithScoreListBean> {
	public MyReportAdapter(Context context, List<GetAllScoreByStudentResult.TermWithScoreListBean> data) {
		super(context, R.layout.my_item_my_report, data);
	}
	
	@Override
	protected void convert(ViewHolder holder, GetAllScoreByStudentResult.TermWithScoreListBean item, int position) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		// termNo -2 maps to the spring term and -1 or 0 to the autumn term. Any other value gets a
		// leading zero, so termNo 3 prints as 03.
		String title = item.year + "年" + (item.termNo == -2 ? "春季" : item.termNo == -1 || item.termNo == 0? "秋季" :
				"0" + item.termNo) + "学期"
				+ "\n"
				+ format.format(new Date(item.startTime))
				+ " - " + format.format(new Date(item.endTime));
		holder.setText(R.id.tv_class_name, item.className)
				.setText(R.id.tv_class_time, title)
				.setVisible(R.id.iv_end, item.finishStatus);
		TextView tvScore = holder.getView(R.id.tv_score);
		// A missing score is written back into the item as 0, so the bean itself changes and later
		// binds see 0.
		if (item.score == null) {
			item.score = new Double(0d);
		}
		tvScore.setText(StringUtils.formatDecimalValue(item.score));
		// The text size is set in dp on every bind, so it overrides whatever size the layout
		// gives.
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
	}
}
