/*
 * Lists the current user's classes under a header whose link opens the full class list, and opens
 * class settings for a tapped class. The base list activity calls onLoadPage, which hands the load
 * state to the view model. The results come back through showResult or onRequestFailed, and each
 * also records on pagingHelper whether the load succeeded. When there are no classes,
 * getDefaultEmptyView shows a tip with a button to the same full class list. A new intent
 * delivered to this instance calls onRetry.
 */
package cn.alnora.my.mvvm.view.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassesByStudentResult;
import cn.alnora.my.mvvm.view.adapter.MyClassAdapter;
import cn.alnora.my.mvvm.viewmodel.MyClassViewModel;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.List;

@RouterAnno(path = "my_class")
public class MyClassActivity extends BaseAutoRecyclerLoadActivity<List<GetClassesByStudentResult.ClassListBean>, MyClassViewModel> {

    TextView tvJoinClass;

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        // Inflated against the content container without attaching, so its layout params match
        // that container while the caller chooses where it goes.
        View defaultEmptyView = LayoutInflater.from(this).inflate(R.layout.comm_layout_empty_student, getContentContainer(), false);
        TextView textView = defaultEmptyView.findViewById(R.id.tv_tip);
        RelativeLayout layout=defaultEmptyView.findViewById(R.id.layout);
        RelativeLayout btnLayout=defaultEmptyView.findViewById(R.id.btn_layout);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layout.setLayoutParams(layoutParams);
        // Pushes the tip 204dp down from the top of the empty view.
        layout.setPadding(0,UiUtils.dpToPx(204),0,0);
        textView.setText(getString(R.string.comm_have_no_class_tip));
        btnLayout.setVisibility(View.VISIBLE);
        // Same destination and isFromMyCenter=true flag as the header link, so the empty state and
        // the list give the same way to find a class.
        btnLayout.setOnClickListener(v -> Router.with(this).host("leat").path("total_class_list")
                .putBoolean("isFromMyCenter", true).forward());
        return defaultEmptyView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onRetry();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setCenterTitle(getString(R.string.comm_my_class));
    }
    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(0);
        View header = LayoutInflater.from(this).inflate(R.layout.my_header_my_class, null);
        // The header takes adapter position 0, which shifts every class row down by one.
        setHeaderView(header);
        tvJoinClass = header.findViewById(R.id.tv_join_class);
        tvJoinClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a_2.a(view);
                Router.with(MyClassActivity.this).host("leat").path("total_class_list")
                        .putBoolean("isFromMyCenter", true).forward();
            }
        });
        // The adapter is built over the activity's data list, which click handling also indexes.
        MultiItemTypeAdapter<GetClassesByStudentResult.ClassListBean> myClassAdapter = new MyClassAdapter(this, data);
        myClassAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // 列表有头部, 位置需减一
                GetClassesByStudentResult.ClassListBean classListBean = data.get(position - 1);
                // For example tapping position 1 opens data.get(0); its id and name go as
                // extra_data_1 and extra_data_2.
                Intent intent = new Intent(MyClassActivity.this, ClassSettingActivity.class);
                intent.putExtra("extra_data_1",classListBean.id);
                intent.putExtra("extra_data_2",classListBean.className);
                DensityUtils.startActivity(intent);
            }

        });
        return myClassAdapter;
    }

    @Override
    protected MyClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(MyClassViewModel.class);
    }


    @Override
    protected void onLoadPage(long where, int position, int loadState) {
        // Only loadState reaches the view model; where and position are not passed on.
        viewModel.loadClasses(loadState);
    }

    @Override
    public void showResult(List<GetClassesByStudentResult.ClassListBean> data, List needToUpdate, int loadStatus) {
        super.showResult(data, needToUpdate, loadStatus);
        // Marks the page load as succeeded after the base class has shown the data.
        pagingHelper.setLoadSuccess(true);
    }

    @Override
    public void onRequestFailed(String message, int state, int loadStatus) {
        super.onRequestFailed(message, state, loadStatus);
        // Marks the load as failed so the paging state does not treat it as a success.
        pagingHelper.setLoadSuccess(false);
    }

}
