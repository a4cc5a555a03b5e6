/*
 * Scans a class invite QR code, from the camera or from a picked gallery image, and routes to the
 * join-class screen with the class code when the code holds an invite from the expected app. Both
 * sources end in handleScanResult, which unwraps the Base64 target parameter and checks the
 * joinclass scheme and the src value. It then either opens the join screen or shows a dialog whose
 * confirm calls back into the scan view. A camera that cannot be opened shows a dialog that
 * finishes the activity instead.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.FileUriUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.ScanCodeViewModel;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.io.File;

@RouterAnno(
        path = "scan_class_invite_code"
)
public class ScanClassInviteCodeActivity extends BaseActivity<ScanCodeViewModel>
        implements QRCodeView.Delegate {

    /**
     * The scanned content carries a Base64 encoded "target" query parameter
     * that holds a joinclass:// URI with the class code and source app.
     */
    public static final String TARGET_PARAM = "target";
    /**
     * Query names and expected values inside the decoded joinclass URI; only a src equal to
     * SRC_APP_UTALK is accepted.
     */
    public static final String CLASS_CODE_PARAM = "classcode";
    public static final String SCHEME_JOIN_CLASS = "joinclass";
    public static final String SRC_PARAM = "src";
    public static final String SRC_APP_UTALK = "utalk2";

    public static final String TAG = ScanClassInviteCodeActivity.class.getSimpleName();
    private TextView selectLocalView;

    private ZXingView scanView;
    /**
     * Read from the isFromMyCenter extra, false when absent, and passed on unchanged to the
     * join-class screen.
     */
    private boolean fromMyCenter;

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A camera hit gives a 200 ms vibration before the result is handled; the gallery path
        // goes to handleScanResult without it.
        vibrate();
        handleScanResult(result);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_scan_invite_code,
                null, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        scanView = (ZXingView) view.findViewById(R.id.zxv_scan_code);
        scanView.setDelegate(this);
        selectLocalView = (TextView) view.findViewById(R.id.tv_select_local);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                ScanClassInviteCodeActivity.super.onBackPressed();
            }
        });
        selectLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1001 is what onActivityResult checks to recognize the picked image.
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        fromMyCenter = getIntent().getBooleanExtra("isFromMyCenter", false);
        setTitleBarFlags(false, false);
        return super.checkInitBundle(bundle);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showErrorAndExit(getString(R.string.leat_join_cla1ss_open_camera_error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // The image is decoded synchronously between showing and dismissing the progress
            // dialog. A file that cannot be resolved gives a null path, and an empty decode result
            // is reported as no code found.
            showProgressDialog();
            //照片的Uri
            Uri uri = data.getData();
            //根据uri   拿到文件路径
            File file = FileUriUtils.getFileFromUri(AppContextHolder.getAppContext(), uri);
            String path = file == null ? null : file.getPath();
            //将文件路径给zxing方法进行识别解析
            String result = QRCodeDecoder.syncDecodeQRCode(path);
            dismissLoadingDialog();
            if (TextUtils.isEmpty(result)) {
                scanView.m();
                showErrorAndRescan(getString(R.string.leat_join_cla1ss_no_scan_code));
            } else {
                handleScanResult(result);
            }
        }
    }

    private void handleScanResult(String result) {
        LogUtils.verboseWithTag(TAG, " result : " + result);
        scanView.m();
        // This is a plain substring test on "target", and the real parameter is then read from the
        // query. The parameter is Base64 (NO_WRAP), and it decodes to a joinclass URI carrying src
        // and classcode. A text with no query to read, no such parameter or one that is not Base64
        // decodes to nothing, so it gets the same error as any other code.
        if (result.contains(TARGET_PARAM)) {
            byte[] targetBytes;
            try {
                result = Uri.parse(result).getQueryParameter(TARGET_PARAM);
                // A missing parameter becomes an empty byte array, so it falls through to the code
                // error rather than throwing.
                targetBytes = result == null ? new byte[0] : Base64.decode(result, Base64.NO_WRAP);
            } catch (UnsupportedOperationException | IllegalArgumentException e) {
                targetBytes = new byte[0];
            }
            // Bytes become text with the platform default charset; an empty array gives an empty
            // string, which parses to a URI with no scheme.
            String codeStr = new String(targetBytes);
            Uri codeUri = Uri.parse(codeStr);
            String scheme = codeUri.getScheme();
            LogUtils.verboseWithTag(TAG, " code uri string : " + codeStr + " scheme : " + scheme);
            if (SCHEME_JOIN_CLASS.equals(scheme)) {
                String src = codeUri.getQueryParameter(SRC_PARAM);
                if (SRC_APP_UTALK.equals(src)) {
                    // The class code is passed on as read, so it is null when the parameter is
                    // absent.
                    String classCode = codeUri.getQueryParameter(CLASS_CODE_PARAM);
                    openJoinClass(classCode);
                } else {
                    showErrorAndRescan(getString(R.string.leat_join_cla1ss_code_other_app));
                }
            } else {
                showErrorAndRescan(getString(R.string.leat_join_cla1ss_code_error));
            }
        } else {
            showErrorAndRescan(getString(R.string.leat_join_cla1ss_code_error));
        }
    }

    private void openJoinClass(String classCode) {
        // Routes to host my, path join_class, with the class code and the origin flag as its two
        // extras.
        Router.with(this)
                .host("my")
                .path("join_class")
                .putBoolean("isFromMyCenter", fromMyCenter)
                .putString("classCode", classCode)
                .forward();
    }

    private void showErrorAndRescan(String content) {
        // The dialog has no cancel button and cancel is disabled, so the confirm button is the way
        // out, and it calls back into the scan view.
        new CommonAlertDialog(this)
                .setBoldContent(content)
                .setConfirmListener(v -> scanView.j())
                .hideCancelButton()
                .disableCancel()
                .show();
    }

    private void showErrorAndExit(String content) {
        // Used when the camera cannot be opened; confirming finishes the activity instead of
        // returning to scanning.
        new CommonAlertDialog(this)
                .setBoldContent(content)
                .setConfirmListener(v -> finish())
                .hideCancelButton()
                .disableCancel()
                .show();
    }

    @Override
    protected void onDestroy() {
        scanView.f();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scan view calls follow the activity lifecycle: two after super.onStart, one before
        // super.onStop and one before super.onDestroy.
        scanView.i();
        scanView.k();
    }

    @Override
    protected void onStop() {
        scanView.l();
        super.onStop();
    }

    @Override
    protected ScanCodeViewModel createViewModel() {
        return new ViewModelProvider(this).get(ScanCodeViewModel.class);
    }
}
