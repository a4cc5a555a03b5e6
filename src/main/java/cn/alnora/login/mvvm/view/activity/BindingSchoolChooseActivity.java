/*
 * Lets the user pick a school from an indexed list or a search pane and returns it to the caller.
 * loadData asks the view model's loadSchools for the list, and once the adapter has indexed it,
 * the activity's data is also handed to the search fragment. A non-blank search key shows the
 * fragment and filters it; clearing the key hides the fragment. Tapping a school with status 0
 * asks for confirmation before returning it as an OK result, and any other status, including null,
 * shows only an error message. A touch outside the focused text field clears its focus and hides
 * the keyboard.
 */
package cn.alnora.login.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSearchEditText;
import cn.alnora.login.R;
import cn.alnora.login.d.b.a.SchoolIndexAdapter;
import cn.alnora.login.mvvm.model.entity.SchoolEntity;
import cn.alnora.login.mvvm.view.fragmrnt.BindingSchoolSearchFragment;
import cn.alnora.login.mvvm.viewmodel.BindingSchoolViewModel;

import java.util.List;

import me.yokeyword.indexview.IndexableAdapter;
import me.yokeyword.indexview.IndexableLayout;

/**
 * 选择学校
 */
public class BindingSchoolChooseActivity extends BaseLoadActivity<List<SchoolEntity>, BindingSchoolViewModel>
        implements IndexableAdapter.OnItemContentClickListener<SchoolEntity> {
    private static final String TAG = BindingSchoolChooseActivity.class.getSimpleName();
    private CommonSearchEditText searchEditText;
    private IndexableLayout indexLayout;
    private SchoolIndexAdapter schoolAdapter;
    /**
     * Created and added in initViews, then hidden by setupSearch until a key is typed.
     */
    private BindingSchoolSearchFragment searchFragment;

    /**
     * Must run after initViews has added the fragment, because its first step commits a hide on
     * that fragment.
     */
    private void setupSearch() {
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a key made only of spaces counts as empty and hides the pane.
                String key = s.toString().trim();
                if (key.length() > 0) {
                    // The isHidden checks skip committing a show or hide that would change
                    // nothing.
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
                    }
                }
                // Filters on every change, the empty key included.
                searchFragment.filterSchools(key);
            }
        });
    }

    private void initViews(View view) {
        // A freshly created fragment is never added yet, so the add transaction below runs on
        // every call.
        searchFragment = new BindingSchoolSearchFragment();
        if (!searchFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.fragment_search_binding, searchFragment).commitAllowingStateLoss();
        }

        searchEditText = view.findViewById(R.id.set_search);
        indexLayout = view.findViewById(R.id.il_school_index);

        schoolAdapter = new SchoolIndexAdapter(this);
        indexLayout.setAdapter(schoolAdapter);
        indexLayout.setCompareMode(0);

        // The finish callback hands the activity's data, not the callback's datas argument, to the
        // search fragment.
        schoolAdapter.setDatas(data, new IndexableAdapter.IndexCallback<SchoolEntity>() {
            @Override
            public void onFinished(List<SchoolEntity> datas) {
                searchFragment.showSchools(data);
            }
        });

        indexLayout.setOverlayStyle_Center();
        indexLayout.setStickyEnable(false);
        indexLayout.setIndexBarVisibility(true);
        setupSearch();
        // Taps on list items go to onItemClick below.
        schoolAdapter.setOnItemContentClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View view = LayoutInflater.from(this).inflate(R.layout.lgn_activity_binding_choose_school, null);
        initViews(view);
        return view;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Sets the title, then leaves the accept-or-reject decision to the base class.
        setCenterTitle(getString(R.string.lgn_binding_choose_school_title));
        return super.checkInitBundle(bundle);
    }

    /**
     * Checks only on ACTION_DOWN, so one tap triggers the keyboard check once rather than on every
     * move or up event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideEditText(getCurrentFocus(), ev)) {
            // 调用方法判断是否需要隐藏键盘
            hideSoftInput();
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Bounds are exclusive: with an EditText at left 100 and width 200, right is 300, so x 150
        // counts as inside, while x 300 counts as outside and clears focus.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 点击的是输入框区域，保留点击EditText的事件
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                v.clearFocus();
                return true;
            }
        }
        // No focused view, or a focused view that is not an EditText, keeps the keyboard as it is.
        return false;
    }

    @Override
    protected void loadData(int mode) {
        // Passes the base class's load mode straight through to the view model.
        viewModel.loadSchools(mode);
    }

    @Override
    protected BindingSchoolViewModel createViewModel() {
        return new ViewModelProvider(this).get(BindingSchoolViewModel.class);
    }

    @Override
    public void onItemClick(View v, int originalPosition, int currentPosition, SchoolEntity entity) {
        // Only status 0 can be selected; null or any other value shows the error dialog.
        if (entity.status != null && entity.status == 0) {
            // Inflated against loadingPager for layout params, but not attached to it.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.lgn_dialog_binding_school_tip, loadingPager, false);
            ((TextView) dialogView.findViewById(R.id.tv_school_name)).setText(entity.name);
            CommonAlertDialog alertDialog = new CommonAlertDialog(this)
                    .setNegativeText(getString(R.string.lgn_binding_choose_school_dialog_reselect))
                    .setCustomView(dialogView)
                    .hideTitle()
                    .setOnPositiveClickListener(view -> returnSchool(entity));
            alertDialog.show();
        } else {
            new CommonAlertDialog(this)
                    .setMessage(getString(R.string.lgn_binding_school_error_tip))
                    .hideTitle()
                    .hideNegativeButton()
                    .setOnPositiveClickListener(view -> {
                    }).show();
        }
    }

    /**
     * The extra keys must match what BindingSchoolActivity.onActivityResult reads: school_name,
     * school_id, useMode and status.
     */
    private void returnSchool(SchoolEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("school_name", entity.name);
        intent.putExtra("school_id", entity.id);
        intent.putExtra("useMode", entity.useMode);
        // status is an Integer, so Java picks the Serializable overload here; only status 0
        // reaches this method through onItemClick.
        intent.putExtra("status", entity.status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
