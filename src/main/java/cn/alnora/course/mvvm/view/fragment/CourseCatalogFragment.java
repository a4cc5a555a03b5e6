/*
 * Shows the units of one book as a catalog list. initView reads the unit pack, an extras flag and
 * the book id from the arguments, and createAdapter hands all three to the catalog adapter.
 * onLoadPage passes the whole pack to the view model instead of loading it page by page. Success
 * and failure both end by telling pagingHelper whether the load worked.
 */
package cn.alnora.course.mvvm.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.course.R;
import cn.alnora.course.mvvm.view.adapter.CourseCatalogAdapter;
import cn.alnora.course.mvvm.viewmodel.CourseCatalogViewModel;

import java.util.List;

public class CourseCatalogFragment extends BaseAutoRecyclerLoadFragment<List<BookUnit>, CourseCatalogViewModel> {

    BookUnitPackBean bookUnitPack;
    boolean showExtras;
    String bookId;

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        bookUnitPack = (BookUnitPackBean) getArguments().getSerializable("extra_data_1");
        showExtras = getArguments().getBoolean("extra_data_2");
        bookId = getArguments().getString("extra_data_3");
    }

    @Override
    protected void afterInitView(View contentView) {
        super.afterInitView(contentView);
        setBarsEnabled(false, false);
    }

    @Override
    public void onFragmentStop() {
        if (null != bookUnitPack.units && bookUnitPack.units.size() > 0) {
            onPagerClick();
        }
    }

    @Override
    protected void onLoadPage(long pageIndex, int pageSize, int loadType) {
        // Page index and size are ignored, and the full unit pack goes to the view model in one
        // request. With no units, the load fails at once through this class's onRequestFailed,
        // with the parse-data message and code 404, so pagingHelper still gets its finish call.
        if (null != bookUnitPack.units && bookUnitPack.units.size() != 0) {
            viewModel.loadCatalog(bookUnitPack, loadType);
        } else {
            onRequestFailed(getString(R.string.comm_network_parse_data_error), 404, loadType);
        }
    }

    @Override
    protected CourseCatalogViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseCatalogViewModel.class);
    }

    @Override
    public void showResult(List<BookUnit> data, List wrapData, int loadType) {
        super.showResult(data, wrapData, loadType);
        // Tells pagingHelper the load succeeded after the base has shown the data; onRequestFailed
        // does the same with false.
        pagingHelper.onLoadFinished(true);
    }

    @Override
    public void onRequestFailed(String msg, int errCode, int loadType) {
        super.onRequestFailed(msg, errCode, loadType);
        pagingHelper.onLoadFinished(false);
    }

    @Override
    protected int getDefaultEmptyImageRes(ViewGroup vg) {
        return UserSession.isTeacher() ? R.drawable.comm_icon_empty_teacher : R.drawable.comm_icon_empty_student;
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rvContent) {
        // Sets the root container to a transparent background before the catalog adapter is built.
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        return new CourseCatalogAdapter(getContext(), bookUnitPack,showExtras,bookId);
    }

}
