/*
 * Shows a list of ClassInfo rows under a custom title bar that holds back, scan, a search box and
 * a manage button. The base class asks for data through loadData, and the view model fetches it;
 * this activity only draws each row. A search flag makes the manage button work two ways. Typing
 * puts it back to "search", submitting switches it to "cancel" and reloads with the trimmed text,
 * and cancelling clears the text and reloads with an empty name. The isFromMyCenter extra read at
 * setup is passed on both to the join-class route opened from a row and to the scanner opened
 * after camera permission is granted.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.commonsdk.weight.CommonSearchEditText;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassInfo;
import cn.alnora.learning.teacher.mvvm.viewmodel.TotalClassesViewModel;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.List;

@RouterAnno(path = "total_class_list")
public class TotalClassesListActivity extends BaseRecyclerLoadActivity<List<ClassInfo>, TotalClassesViewModel> implements View.OnClickListener {

    private final static String TAG = TotalClassesListActivity.class.getSimpleName();

    private View headView;

    private ImageView ivBack;
    private ImageView ivScan;
    private TextView tvManage;
    private CommonSearchEditText etSearch;
    private RelativeLayout rlSearch;

    /**
     * True only after performSearch runs; it decides whether the manage button cancels or
     * searches, and any edit to the search text sets it back to false.
     */
    private boolean isSearching;
    /**
     * Picks the empty-list tip; it is set to true when the adapter is created and nothing in this
     * class sets it back.
     */
    private boolean isEmptySearch;

    /**
     * Read from the launching intent (default false) and passed on unchanged to the join-class
     * route and the scanner activity.
     */
    private boolean isFromMyCenter;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {

        isFromMyCenter = getIntent().getBooleanExtra("isFromMyCenter", false);

        setTitleBarFlags(true, true);
        setTitleBarLineVisible(false);

        // Inflated without a parent, so its root layout attributes only take effect once the title
        // bar hosts it as the center view.
        headView = LayoutInflater.from(this).inflate(R.layout.leat_item_total_classes_head, null);
        bindHeadViews();
        getTitleBar().setCenterView(headView);


        return super.checkInitBundle(bundle);
    }

    private void bindHeadViews() {
        ivBack = headView.findViewById(R.id.iv_back);
        ivScan = headView.findViewById(R.id.iv_scan);
        tvManage = headView.findViewById(R.id.tv_manage);
        rlSearch = headView.findViewById(R.id.rl_search);

        tvManage.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivScan.setOnClickListener(this);

        etSearch = headView.findViewById(R.id.cset_search);

        // The search icon in the box loads with the trimmed text but, unlike performSearch, does
        // not hide the keyboard, relabel the manage button or set isSearching.
        etSearch.setOnSearchClickListener(v -> {
            String name = etSearch.getText().toString().trim();
            viewModel.loadClasses(102, name);
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including the clear done by cancel, returns the header to search
                // state: the manage button shows the search label and the scan icon is hidden.
                isSearching = false;
                tvManage.setVisibility(View.VISIBLE);
                ivScan.setVisibility(View.GONE);
                tvManage.setText(getString(R.string.comm_search));
            }
        });

        // The keyboard's search key goes through performSearch; returning true consumes only that
        // action and lets other actions fall through.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
    }


    /**
     * Hides the keyboard, labels the button "cancel" and sets the flag, so the next manage tap
     * cancels; the query uses mode 102 with trimmed text, so "  3A " searches "3A".
     */
    private void performSearch() {
        hideKeyboard();
        tvManage.setText(getString(R.string.comm_cancel));
        isSearching = true;
        viewModel.loadClasses(102, etSearch.getText().toString().trim());
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadClasses(mode, "");
    }

    @Override
    protected String getDefaultEmptyTip(ViewGroup emptyView) {
        return getString(isEmptySearch ? R.string.leat_no_class_search : R.string.leat_no_class_error_tip);
    }

    @Override
    protected TotalClassesViewModel createViewModel() {
        return new ViewModelProvider(this).get(TotalClassesViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView vlist) {

        // Also flags the empty state as a search result, so from now on the empty view shows the
        // no-search-match tip.
        setRecyclerOverScrollType(0);

        isEmptySearch = true;

        return new CommonAdapter<ClassInfo>(this, R.layout.leat_item_total_classes, data) {
            @Override
            protected void convert(ViewHolder holder, ClassInfo info, int position) {

                // Dividers and background depend on the row's place; for 3 rows, row 0 shows line1
                // and line2 with the top background, row 1 shows line2 on white, and row 2 shows
                // line3 with the bottom background.
                int dataSize = mDatas.size();

                holder.setText(R.id.tv_total_class_name, info.className);
                holder.setText(R.id.tv_total_class_grade, info.grade + getString(R.string.comm_class_grade));
                holder.setText(R.id.tv_total_class_code, info.classCode);

                holder.setVisible(R.id.view_line1, position == 0);
                holder.setVisible(R.id.view_line2, position != dataSize - 1);
                holder.setVisible(R.id.view_line3, position == dataSize - 1);


                holder.setBackgroundRes(R.id.rl_total_class_info, position == 0 ? R.drawable.leat_bg_total_classes_top : (position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white));

                // A lone row is both first and last; the ternary above picked the top background,
                // so this swaps in the single-card shape, while line1 and line3 stay visible and
                // line2 is hidden.
                if (dataSize == 1) {
                    holder.setBackgroundRes(R.id.rl_total_class_info, R.drawable.comm_shape_white_corner_11);
                }

                holder.setOnClickListener(R.id.rl_total_class_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a_2.a(v);
                        // Opens the join-class page on host "my", passing the tapped row's class
                        // id and the isFromMyCenter flag.
                        Router.with(TotalClassesListActivity.this)
                                .host("my")
                                .path("join_class")
                                .putString("classId", info.id)
                                .putBoolean("isFromMyCenter", isFromMyCenter)
                                .forward();
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_scan) {
            // Asks for camera permission with request code 1001; a grant opens
            // ScanClassInviteCodeActivity with the flag, and a denial only shows a toast.
            requestPermissionsWith(1001, new String[]{Manifest.permission.CAMERA},
                    null, new EasyPermission.PermissionListener() {
                        @Override
                        public void onPermissionsGranted(int i, String... strings) {
                            Intent intent = new Intent();
                            intent.setClass(TotalClassesListActivity.this, ScanClassInviteCodeActivity.class);
                            intent.putExtra("isFromMyCenter", isFromMyCenter);
                            DensityUtils.startActivity(intent);
                        }

                        @Override
                        public void onPermissionsDenied(int i, String... strings) {
                            showToast(getString(R.string.comm_get_camera_permission_fail));
                        }
                    });
        } else if (v.getId() == R.id.tv_manage) {
            // In search mode this button acts as cancel: clears the text and reloads with an empty
            // name. The text is cleared first, as its watcher shows the search button again.
            if (isSearching) {
                etSearch.setText("");
                tvManage.setVisibility(View.GONE);
                ivScan.setVisibility(View.VISIBLE);
                isSearching = false;
                viewModel.loadClasses(102, "");
                hideKeyboard();
            } else {
                // Outside search mode the manage button submits the current text.
                performSearch();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token; when nothing has focus, a null token is passed.
        imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
