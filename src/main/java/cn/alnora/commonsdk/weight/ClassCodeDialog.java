/*
 * Shows a class's QR code, name and number in a centred dialog and lets the user save or share
 * that card. A click on any button other than close goes through the host activity's storage
 * permission request first. Only a granted request reaches the actual work, where captureBitmap
 * renders the rl_code layout into a new bitmap. That bitmap is then either written to the album or
 * handed to a ShareAction for WeChat or QQ. Every outcome is reported by a toast.
 */
package cn.alnora.commonsdk.weight;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.utils.ImageSaveUtils;

import com.bilibili.boxing_impl.WindowManagerHelper;
import com.bytedance.applog.q.a_2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ClassCodeDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity: it is the dialog's context, gives the screen width, runs the permission
     * request and is the context for saving and sharing.
     */
    private BaseActivity activity;

    private ImageView qrImageView;
    private ImageView closeView;
    private TextView classNameView;
    private TextView classCodeView;
    private RelativeLayout codeLayout;
    private TextView saveView;
    private TextView wechatView;
    private TextView qqView;

    private Bitmap qrBitmap;
    private String className;
    private String classCode;

    public ClassCodeDialog(@NonNull BaseActivity activity, @NonNull Bitmap qrBitmap, String className,
                           String classCode) {
        super(activity, R.style.comm_dialog_style);
        this.activity = activity;
        this.qrBitmap = qrBitmap;
        this.className = className;
        this.classCode = classCode;
        setContentView(R.layout.comm_class_code_dialog);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog is the screen width less 80dp. If dpToPx(80) is 240px, a 1080px-wide screen
        // gives an 840px dialog.
        layoutParams.width = WindowManagerHelper.getScreenWidth(activity) - UiUtils.dpToPx(80);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Setting FLAG_FULLSCREEN on the dialog's own window hides the status bar while the dialog
        // is up.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        qrImageView = findViewById(R.id.iv);
        closeView = findViewById(R.id.iv_close);
        classNameView = findViewById(R.id.tv_class_name);
        classCodeView = findViewById(R.id.tv_class_code);
        codeLayout = findViewById(R.id.rl_code);
        saveView = findViewById(R.id.tv_save);
        wechatView = findViewById(R.id.tv_wechat);
        qqView = findViewById(R.id.tv_qq);

        qrImageView.setImageBitmap(qrBitmap);
        classNameView.setText(className);
        // The class number is shown after a fixed label. The bare classCode value is not kept in
        // any view.
        classCodeView.setText("班级号：" + classCode);

        saveView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        final int viewId = v.getId();
        // Close dismisses at once and never triggers a permission request.
        if (viewId == R.id.iv_close) {
            dismiss();
            return;
        }

        // Save, WeChat and QQ all ask for read and write storage under request code 1001. viewId
        // is final so the callback can still branch on the clicked view after the user answers.
        activity.requestPermissionsWith(1001, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, null,
                new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull String... perms) {
                if (viewId == R.id.tv_save) {
                    Bitmap bitmap = captureBitmap();
                    String path = ImageSaveUtils.saveBitmapToAlbum(activity, bitmap);
                    // A null or empty path from the save gets no toast, so only success is
                    // reported.
                    if (!TextUtils.isEmpty(path)) {
                        UiUtils.showToastOnMainThread("保存图片到相册成功");
                    }
                } else if (viewId == R.id.tv_wechat) {
                    shareTo(SHARE_MEDIA.WEIXIN);
                } else if (viewId == R.id.tv_qq) {
                    shareTo(SHARE_MEDIA.QQ);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull String... perms) {
                // On denial nothing is saved or shared, whichever button was pressed.
                UiUtils.showToastOnMainThread(UiUtils.getStringById(R.string.comm_permission_denied));
            }
        });
    }

    /**
     * Draws codeLayout at its measured size, so it needs a finished layout pass. Before the dialog
     * has been shown, the measured width and height are 0 and Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public Bitmap captureBitmap() {
        // RGB_565 has no alpha channel, so the image is fully opaque at two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(codeLayout.getMeasuredWidth(), codeLayout.getMeasuredHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        codeLayout.draw(canvas);
        return bitmap;
    }


    private void shareTo(SHARE_MEDIA shareMedia) {
        // Each share takes a fresh capture, so the image matches what is on screen at that moment.
        UMImage image = new UMImage(activity, captureBitmap());
        // The attached description comes from a string resource.
        image.setDescription(UiUtils.getStringById(R.string.comm_share_description));//描述
        // onStart is left empty. Result, error and cancel each show their own string-resource
        // toast.
        new ShareAction(activity).withMedia(image)
                .setPlatform(shareMedia)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        UiUtils.showToastOnMainThread(UiUtils.getStringById(R.string.comm_share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        UiUtils.showToastOnMainThread(UiUtils.getStringById(R.string.comm_share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        UiUtils.showToastOnMainThread(UiUtils.getStringById(R.string.comm_share_cancel));
                    }
                }).share();
    }
}
