/*
 * Shows a class's term history as a refreshable list that mixes year title rows and term rows in
 * one List<Object>. checkInitBundle stores the class id from the intent, and loadData forwards
 * that id, together with the load mode, to the view model that supplies the rows.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.adapter.item.TermHistoryItem;
import cn.alnora.learning.teacher.adapter.item.YearIndexTitleItem;
import cn.alnora.learning.teacher.mvvm.view.adapter.TeacherCommonAdapter;
import cn.alnora.learning.teacher.mvvm.viewmodel.TermHistoryViewModel;

import java.util.List;

public class TermHistoryActivity extends BaseRecyclerLoadActivity<List<Object>, TermHistoryViewModel> {
    private static final String TAG = TermHistoryActivity.class.getSimpleName();
    private String classId;

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rvMain) {
        // One delegate for each row kind, so year titles and term entries can share the single
        // data list.
        TeacherCommonAdapter adapter = new TeacherCommonAdapter(this, data);
        adapter.addDelegate(new YearIndexTitleItem(this));
        adapter.addDelegate(new TermHistoryItem(this));
        return adapter;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_term_history));
        // Stays null if the caller omits the extra; it is passed unchanged to every load,
        // including refreshes.
        classId = getIntent().getStringExtra("classId");
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void loadData(int mode) {
        // The mode tells the view model whether this is a first load or a pull-to-refresh, which
        // is enabled below.
        viewModel.loadTermHistory(classId, mode);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected TermHistoryViewModel createViewModel() {
        return new ViewModelProvider(this).get(TermHistoryViewModel.class);
    }
}
