/*
 * Lists a class's students from a class detail passed in the Intent, with no network call.
 * initViews reads the detail, onLoadPage hands its studentList to showResult, and createAdapter
 * adds a header showing the member count.
 */
package cn.alnora.my.mvvm.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.view.adapter.ClassMemberAdapter;
import cn.alnora.my.mvvm.viewmodel.ClassMemberViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

import java.util.List;

@RouterAnno(path = "class_member")
public class ClassMemberActivity extends BaseAutoRecyclerLoadActivity<List<GetClassDetailResult.ClassMemberBean>, ClassMemberViewModel> {

    TextView memberNumberView;
    GetClassDetailResult classDetail;

    @Override
    protected void initViews() {
        super.initViews();
        setCenterTitle(getString(R.string.comm_class_member));
        // Reads the Serializable detail under extra_data_1; if the extra is missing, classDetail
        // stays null and onLoadPage throws on studentList.
        classDetail = (GetClassDetailResult) getIntent().getSerializableExtra("extra_data_1");
    }

    @Override
    protected ClassMemberViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassMemberViewModel.class);
    }

    /**
     * requestTime and pagePos are ignored, and the same full list is passed twice to showResult.
     */
    @Override
    protected void onLoadPage(final long requestTime, int pagePos, int offSet) {
        final List<GetClassDetailResult.ClassMemberBean> summary = classDetail.studentList;
        showResult(summary, summary, offSet);
    }


    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // A 15 dp bottom padding with clipping turned off lets the last row scroll above the
        // padding instead of being cut at it.
        int bottom = UiUtils.dpToPx(15);
        getRecyclerView().setPadding(0, 0, 0, bottom);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(0);

        View headerView = LayoutInflater.from(this).inflate(R.layout.my_header_class_member, null);
        setHeaderView(headerView);
        memberNumberView = headerView.findViewById(R.id.tv_class_member_number);

        // Counts the inherited data list at the moment the adapter is created; for example, 30
        // entries give the member_num text, then 30, then the people text.
        memberNumberView.setText(getString(R.string.comm_member_num) + data.size() + getString(R.string.comm_people));

        return new ClassMemberAdapter(this, data);
    }
}
