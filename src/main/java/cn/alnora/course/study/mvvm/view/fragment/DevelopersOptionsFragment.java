/*
 * Developer options screen that loads saved switches and strings from PreferenceUtils into its
 * views, then writes the user's changes back. Some changes go straight to preferences and others
 * through the LocalServerConfig singleton. createContentView4 inflates the layout and calls
 * bindViews, which fills every field and only then attaches listeners. The fragment itself is the
 * single listener for all switches and buttons and tells them apart by view id.
 */
package cn.alnora.course.study.mvvm.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.localserver.LocalServerConfig;

import com.bytedance.applog.q.a_2;

/**
 * Acts as both the checked-change and click listener, so every handler branches on the id of the
 * view that fired.
 */
public class DevelopersOptionsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static DevelopersOptionsFragment newInstance() {
        return new DevelopersOptionsFragment();
    }



    //我的考试开关、联调mobile开关、本地服务开关
    private SwitchCompat switchMyTest,switchMobile, switchLocal, switchBeacon;
    /**
     * These edit texts hold the address values that the matching tvSet* buttons submit; nothing is
     * saved until the button is tapped.
     */
    private EditText etAddress,etUtAddress,etAccessMode,etRouterMode;
    private TextView tvSetAddress,tvSetUtAddress,tvSetAccessMode,tvCurrentEnvironment,tvSetRouterMode;
    private EditText etPreviewCourse;
    private TextView tvStartPreviewCourse,tvBbUrlSet;
    private EditText etBbsUrl;

    /**
     * Runs once per inflated view, from createContentView4; every later callback relies on the
     * fields assigned here being non-null.
     */
    private void bindViews(View rootView) {
        switchMyTest = rootView.findViewById(R.id.sw_my_test);
        switchMobile = rootView.findViewById(R.id.sw_mobile);
        switchLocal = rootView.findViewById(R.id.sw_local);
        switchBeacon = rootView.findViewById(R.id.sw_beacon);

        etAddress = rootView.findViewById(R.id.et_address);
        etUtAddress = rootView.findViewById(R.id.et_ut_address);
        etAccessMode = rootView.findViewById(R.id.et_access_mode);
        etRouterMode = rootView.findViewById(R.id.et_router_mode);

        tvSetAddress = rootView.findViewById(R.id.tv_set_address);
        tvSetUtAddress = rootView.findViewById(R.id.tv_set_ut_address);
        tvSetAccessMode = rootView.findViewById(R.id.tv_set_access_mode);
        tvCurrentEnvironment = rootView.findViewById(R.id.tv_current_environment);
        //灰度设置
        tvSetRouterMode= rootView.findViewById(R.id.tv_set_router_mode);
        //预览课程输入
        etPreviewCourse = rootView.findViewById(R.id.et_preview_course);
        tvStartPreviewCourse = rootView.findViewById(R.id.tv_start_preview_course);
        //bbs地址
        etBbsUrl = rootView.findViewById(R.id.et_bbs_url);
        tvBbUrlSet = rootView.findViewById(R.id.tv_bb_url_set);

        // These keys must match the ones the handlers write. "is_local" is read here, but the
        // sw_local handler goes through LocalServerConfig.setIsLocal rather than writing this key
        // itself.
        Boolean isMy = PreferenceUtils.getBoolean("is_my");
        Boolean isMobile = PreferenceUtils.getBoolean("is_mobile");
        Boolean isLocal = PreferenceUtils.getBoolean("is_local");
        Boolean isBeacon = PreferenceUtils.getBoolean("beacon_id_switch");
        String address = PreferenceUtils.getStringOrEmpty("address");
        String utAddress = PreferenceUtils.getStringOrEmpty("ut_address");
        String accessModeUrl = PreferenceUtils.getStringOrEmpty("access_mode");
        String headerRouterConfig = PreferenceUtils.getStringOrEmpty("header_router_config");
        String previewUrl = PreferenceUtils.getStringOrEmpty("preview_url");
        String bbsUrl = PreferenceUtils.getStringOrEmpty("report_url");

        etAddress.setText(address);
        etUtAddress.setText(utAddress);
        etAccessMode.setText(accessModeUrl);
        etRouterMode.setText(headerRouterConfig);

        etPreviewCourse.setText(previewUrl);
        etBbsUrl.setText(bbsUrl);

        // The switches are set before any listener is attached, so loading saved state does not
        // trigger onCheckedChanged and does not write the same values back.
        switchMyTest.setChecked(isMy);
        switchMobile.setChecked(isMobile);
        switchLocal.setChecked(isLocal);
        switchBeacon.setChecked(isBeacon);
        // Reads the access mode from LocalServerConfig only at bind time, so the label is not
        // refreshed when a new mode is submitted later in the same view.
        tvCurrentEnvironment.setText("当前默认环境:" +LocalServerConfig.getInstance().getAccessMode());
        tvSetAddress.setOnClickListener(this);
        tvSetUtAddress.setOnClickListener(this);
        switchMyTest.setOnCheckedChangeListener(this);
        switchMobile.setOnCheckedChangeListener(this);
        switchLocal.setOnCheckedChangeListener(this);
        switchBeacon.setOnCheckedChangeListener(this);
        tvSetAccessMode.setOnClickListener(this);

        tvSetRouterMode.setOnClickListener(this);
        tvStartPreviewCourse.setOnClickListener(this);
        tvBbUrlSet.setOnClickListener(this);

    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        setTitle(UiUtils.getStringById(R.string.comm_personal_setting_dev));
    }


    /**
     * Saves each switch as soon as it is toggled; ids that match no branch are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        a_2.a(compoundButton, b);
        int id = compoundButton.getId();
        if (id == R.id.sw_my_test) {
            PreferenceUtils.putBoolean("is_my", b);
        } else if (id == R.id.sw_mobile) {
            PreferenceUtils.putBoolean("is_mobile", b);
            // Besides saving the flag, picks the base path: checked gives "/_mobile/", unchecked
            // gives "/_mobile_default/".
            LocalServerConfig.getInstance().setBasePath(b ? "/_mobile/" : "/_mobile_default/");
        } else if (id == R.id.sw_local) {
            LocalServerConfig.getInstance().setIsLocal(b);
        } else if (id == R.id.sw_beacon) {
            PreferenceUtils.putBoolean("beacon_id_switch", b);
        }
    }


    /**
     * Each submit button reads its edit text with whitespace trimmed and shows a toast on success.
     */
    @Override
    public void onClick(View v) {
        a_2.a(v);
        int id = v.getId();
        if (id == R.id.tv_set_address) {
            String address = etAddress.getText().toString().trim();
            // The two address setters take the text as is, so an empty field is passed on as an
            // empty string.
            LocalServerConfig.getInstance().setContentApiAddress(address);
            showToast("设置成功");
        } else if (id == R.id.tv_set_ut_address) {
            String utAddress = etUtAddress.getText().toString().trim();
            LocalServerConfig.getInstance().setUtAddress(utAddress);
            showToast("设置成功");

        } else if (id == R.id.tv_set_access_mode) {
            String accessMode = etAccessMode.getText().toString().trim();
            // Access mode and router config refuse blank input and return before LocalServerConfig
            // is touched; for example, "   " trims to "" and only the warning toast appears.
            if (TextUtils.isEmpty(accessMode)) {
                showToast("模式不能为空");
                return;
            }
            LocalServerConfig.getInstance().setAccessMode(accessMode);
            showToast("设置成功");

        }else if (id == R.id.tv_set_router_mode) {
            String routerMode = etRouterMode.getText().toString().trim();
            if (TextUtils.isEmpty(routerMode)) {
                showToast("灰度设置不能为空");
                return;
            }
            LocalServerConfig.getInstance().setHeaderRouterConfig(routerMode);
            showToast("设置成功");
        } else if (id == R.id.tv_bb_url_set) {
            // The report URL goes straight to preferences under "report_url", the same key
            // bindViews reads into etBbsUrl.
            PreferenceUtils.putString("report_url", etBbsUrl.getText().toString().trim());
            showToast("设置成功");

        } else if (id == R.id.tv_start_preview_course) {
            String text =  etPreviewCourse.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showToast("预览地址不能为空");
                return;
            }

        }
    }

    @Override
    protected View createContentView4() {

        // No parent is given, so the root element's layout_* attributes are not applied at inflate
        // time.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.cors_fragment_developer_options, null);

        // Binding happens here, right after inflation, so views are filled and listeners attached
        // before the view is returned.
        bindViews(contentView);

        return contentView;
    }


    @Override
    protected ViewModelContract createViewModel() {
        // No view model is created; all state on this screen lives in preferences and
        // LocalServerConfig.
        return null;
    }


}
