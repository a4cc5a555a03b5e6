/*
 * Shows a count from InteractHomeData and a button that starts an audio interaction session.
 * Loading goes through InteractViewModel. The success view reads the inherited data field when
 * bound, and setData later refreshes the count. A button press that has both account id and token
 * continues only when the RECORD_AUDIO permission is granted and AppOpsUtil allows it; otherwise
 * it requests the permission, and onRequestPermissionsResult either starts the session or shows a
 * dialog leading to app settings.
 */
package cn.alnora.interact.mvvm.view.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.ui.BaseLoadFragment;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.AppSettingsUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.course.study.avchat.AudioChatManager;
import cn.alnora.course.study.util.AppOpsUtil;
import cn.alnora.interact.R;
import cn.alnora.interact.mvvm.model.entity.InteractHomeData;
import cn.alnora.interact.mvvm.viewmodel.InteractViewModel;

import com.xiaojinzi.component.impl.Router;
import com.xiaojinzi.component.impl.service.ServiceManager;

public class InteractFragment extends BaseLoadFragment<InteractHomeData, InteractViewModel> {

    private TextView countView;
    private Button interactButton;

    public static InteractFragment newInstance() {
        return new InteractFragment();
    }

    @Override
    protected View createSuccessView() {
        // Inflated with no parent, so layout params on the XML root are not applied.
        View rootView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.interact_fragment, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Sets the AudioChatManager account first, then routes to "study_task" with the value 4, a
     * talk path carrying the id and token as query parameters, and true. The start event is
     * tracked only when user info exists.
     */
    void startInteract() {
        AudioChatManager.getInstance().setAccount(data.yunXinAccId, data.yunXinAccToken);
        Router.with(getActivity())
                .host("cors")
                .path("study_task")
                .putInt("extra_data_1", 4)
                .putString("extra_data_2", "/utalk/#/utalk_mobile/pairwork/talk?yunXinAccId=" + data.yunXinAccId + "&yunXinAccToken=" + data.yunXinAccToken)
                .putBoolean("extra_data_3", true)
                .forward();
        if (UserSession.getUserInfo() != null) {
            AnalyticsTracker.trackBeginInteract(UserSession.getUserInfo().id);
        }
    }

    /**
     * Confirming opens the app's system settings page, the place where a blocked microphone can be
     * re-enabled.
     */
    void showPermissionDenied() {
        new CommonAlertDialog(getActivity())
                .setTitleText(getString(R.string.base_permission_title_permission_failed))
                .setBoldContent(getString(R.string.base_permission_message_permission_failed))
                .setConfirmText(getString(R.string.base_permission_setting))
                .setConfirmListener((v) -> AppSettingsUtils.openAppSettings(getActivity()))
                .show();
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        setTitle(getString(R.string.comm_double_interact));
        getTitleBar().getLeftCustomView().setVisibility(View.GONE);
        // Asks the DeveloperFragmentProvider service to start its server on every initView call.
        ServiceManager.get(DeveloperFragmentProvider.class).startServer();
    }

    /**
     * Reads data.num at once, so it requires data to be loaded before the success view is created.
     */
    void bindViews(View rootView) {
        countView = rootView.findViewById(R.id.tv_count);
        interactButton = rootView.findViewById(R.id.btn_interact);
        countView.setText(String.valueOf(data.num));
        interactButton.setOnClickListener((v) -> {
            // A missing id or token makes the tap do nothing, with no message.
            if (TextUtils.isEmpty(data.yunXinAccId) || TextUtils.isEmpty(data.yunXinAccToken)) {
                return;
            }
            // Both checks must pass. With the permission granted but the app op blocked, the
            // request below returns granted, and the result handler then shows the denied dialog.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && AppOpsUtil.checkOpAllowed(getActivity())) {
                startInteract();
            } else {
                // Uses request code 0; the result handler does not check the code.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (AppOpsUtil.checkOpAllowed(getActivity())) {
                startInteract();
            } else {
                // showDenied audio
                showPermissionDenied();
            }
        } else {
            // After a denial, false means the system will not prompt again, so the dialog points
            // to settings; otherwise the next tap asks again.
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                showPermissionDenied();
            }
        }
    }

    @Override
    protected void loadData(int mode) {
        // The mode is passed straight through to the view model.
        viewModel.loadHomeData(mode);
    }

    @Override
    protected void setData(InteractHomeData data) {
        // countView is null until the success view is bound. The count comes from the inherited
        // data field, not from the parameter.
        if (countView != null) {
            countView.setText(String.valueOf(this.data.num));
        }
    }

    @Override
    protected InteractViewModel createViewModel() {
        return new ViewModelProvider(this).get(InteractViewModel.class);
    }

    @Override
    public void onFragmentStop() {
        // Calls the inherited onPagerClick only after data has loaded.
        if (data != null) {
            onPagerClick();
        }
    }
}
