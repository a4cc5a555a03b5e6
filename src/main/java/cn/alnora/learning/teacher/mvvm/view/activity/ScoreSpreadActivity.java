/*
 * Shows how a term's students spread across score bands as a pie chart header, followed by rows
 * for the students in data.lowestStudentList. loadData fetches the detail for the termId read in
 * checkInitBundle. createAdapter then builds both the chart and the rows from the loaded data
 * object, so data must be set before it runs.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreSpreadDeatil;
import cn.alnora.learning.teacher.mvvm.view.weight.MyPieChartView;
import cn.alnora.learning.teacher.mvvm.viewmodel.ScoreSpreadViewModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩分布
 */
public class ScoreSpreadActivity extends BaseRecyclerLoadActivity<ScoreSpreadDeatil, ScoreSpreadViewModel> {
    private String termId;
    private static final String logTag = ScoreSpreadActivity.class.getSimpleName();
    private MyPieChartView pieChartView;

    /**
     * Turns the band counts into pie slices, skipping any band whose count is zero and merging the
     * 80–90 and above-90 counts into one ">80%" slice. For counts of 3, 0, 5 and 2, the chart gets
     * two slices: "<60%" with 3 and ">80%" with 7.
     */
    private void initData(){
        //构建数据
        List<MyPieChartView.PieSlice> pieDataList = new ArrayList<>();
        if(data.lowerThan60Num > 0){
            pieDataList.add(new MyPieChartView.PieSlice("<60%", data.lowerThan60Num, R.color.leat_color_chart1));
        }
        if(data.between60And80Num > 0){
            pieDataList.add(new MyPieChartView.PieSlice("60%-80%", data.between60And80Num, R.color.leat_color_chart2));
        }
        if(data.between80And90Num + data.higherThan90Num > 0){
            pieDataList.add(new MyPieChartView.PieSlice(">80%", data.between80And90Num + data.higherThan90Num, R.color.leat_color_chart3));
        }
        pieChartView.setPieDataList(pieDataList);
    }

    /**
     * The chart view must be found before initData runs, since initData writes into it.
     */
    private void initPieChart(View headView){
        pieChartView = headView.findViewById(R.id.pc_outside);
        initData();
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        getContentContainer().setBackground(getDrawable(R.drawable.leat_bg_blue));
        View headView = LayoutInflater.from(this).inflate(R.layout.leat_item_score_spread_head, recyclerView, false);
        initPieChart(headView);
        setHeaderView(headView);
        // Rows come from data.lowestStudentList and are numbered from 1 by position.
        return new CommonAdapter<ScoreSpreadDeatil.StudentScoreInfo>(this, R.layout.leat_item_score_spread, data.lowestStudentList) {
            @Override
            protected void convert(ViewHolder holder, ScoreSpreadDeatil.StudentScoreInfo item, int position) {
                holder.setText(R.id.tv_index, String.valueOf(position + 1));
                holder.setText(R.id.tv_name, item.studentInfo.name);
                CommonCircleImageView ivHead = holder.getView(R.id.iv_head);
                // The score text is the formatted score followed by the score unit string.
                holder.setText(R.id.tv_score, StringUtils.formatDecimal(item.score) + ScoreSpreadActivity.this.getString(R.string.leat_score));
                // Glide loads the avatar, showing the default head image while it loads and when
                // the load fails.
                Glide.with(ScoreSpreadActivity.this).load(item.studentInfo.imageUrl).placeholder(R.drawable.comm_icon_default_user_head)
                        .error(R.drawable.comm_icon_default_user_head).into(ivHead);
                // Only the last row gets the bottom-rounded background.
                holder.setBackgroundRes(R.id.rl_score, position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);
            }
        };
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_score_spread));
        termId = getIntent().getStringExtra("termId");
        // termId is read before delegating, so deciding whether the bundle is valid is left to the
        // base class.
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void loadData(int mode) {
        // Forwards the load mode and termId to the view model.
        viewModel.loadScoreSpread(mode,termId);
    }

    @Override
    protected ScoreSpreadViewModel createViewModel() {
        return new ViewModelProvider(this).get(ScoreSpreadViewModel.class);
    }
}
