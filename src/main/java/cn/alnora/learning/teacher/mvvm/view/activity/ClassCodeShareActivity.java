/*
 * Shows a class's share-code image and lets the user save it to the gallery or share it to WeChat
 * or QQ. checkInitBundle reads the class id, loadData asks the view model for the code, and
 * bindViews puts the inherited data bitmap into the image view, so data must already be set when
 * the success view is built. Each of the three buttons first requests both storage permissions. On
 * grant, captureClassCode renders the whole code layout, not just the image, into a fresh bitmap
 * that is saved or handed to the share SDK. onDestroy recycles the loaded bitmap.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ImageUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassCodeShareViewModel;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.xiaojinzi.component.anno.RouterAnno;

@RouterAnno(path = "class_code_share")
public class ClassCodeShareActivity extends BaseLoadActivity<Bitmap, ClassCodeShareViewModel> implements View.OnClickListener {

    private static final String TAG = ClassCodeShareActivity.class.getSimpleName();

    private TextView qqShareView;

    private TextView wechatShareView;

    private TextView photoAlbumView;

    private TextView classNameView;

    private TextView classNumberView;

    private RelativeLayout classCodeLayout;

    private ImageView classCodeImage;

    private String classId;

    @Override
    protected View createSuccessView() {
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied here; the base class decides how the returned view is attached.
        View contentView = LayoutInflater.from(this).inflate(R.layout.leat_activity_class_code_share, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        photoAlbumView = contentView.findViewById(R.id.tv_photo_album);
        wechatShareView = contentView.findViewById(R.id.tv_share_wechat);
        qqShareView = contentView.findViewById(R.id.tv_share_qq);
        classCodeImage = contentView.findViewById(R.id.iv_class_code);
        classNameView = contentView.findViewById(R.id.tv_class_name);
        classNumberView = contentView.findViewById(R.id.tv_class_number);
        classCodeLayout = contentView.findViewById(R.id.rl_class_code);

        classNameView.setText(getIntent().getStringExtra("className"));
        // The classCode extra is substituted into the formatted string resource; a missing extra
        // becomes the text "null" in the output.
        classNumberView.setText(String.format(getString(R.string.leat_cla1ss_number), getIntent().getStringExtra("classCode")));
        // data is the Bitmap produced by the load; if it is still null the image view simply shows
        // nothing.
        classCodeImage.setImageBitmap(data);

        photoAlbumView.setOnClickListener(this);
        wechatShareView.setOnClickListener(this);
        qqShareView.setOnClickListener(this);
    }

    /**
     * 获取扫码分享的布局
     *
     * @return 扫码分享布局的截屏
     */
    public Bitmap captureClassCode() {
        // Uses the measured size, so the layout must already have been measured; a zero width or
        // height makes Bitmap.createBitmap throw. RGB_565 has no alpha channel and uses half the
        // memory of ARGB_8888.
        Bitmap bmp = Bitmap.createBitmap(classCodeLayout.getMeasuredWidth(), classCodeLayout.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        classCodeLayout.draw(canvas);
        return bmp;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_cla1ss_code));

        classId = getIntent().getStringExtra("classId");

        // Reports whether the required classId extra is present; a null or empty id yields false.
        return !TextUtils.isEmpty(classId);
    }

    @Override
    protected ClassCodeShareViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassCodeShareViewModel.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so it can finish the platform flows it
        // started and fire the UMShareListener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        // Read before the asynchronous permission request so the anonymous listener can capture it
        // as an effectively final local.
        int viewId = v.getId();
        // All three actions go through request code 1001 with both storage permissions; a denial
        // only shows a toast and performs no action.
        requestPermissionsWith(1001, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... permission) {
                if (viewId == R.id.tv_photo_album) {
                    // A new capture is taken on every save. A non-empty result is treated as
                    // success; an empty result shows no message at all.
                    String result = ImageUtils.saveBitmapToGallery(ClassCodeShareActivity.this, captureClassCode());
                    if (!TextUtils.isEmpty(result)){
                        showToast(getString(R.string.leat_courses_code_save_success_tip));
                    }
                } else if (viewId == R.id.tv_share_wechat) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                } else if (viewId == R.id.tv_share_qq) {
                    shareToPlatform(SHARE_MEDIA.QQ);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... permission) {
                showToast(getString(R.string.comm_permission_denied));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recycled check prevents a second recycle, and clearing the field stops later code
        // from drawing a recycled bitmap.
        if (data != null && !data.isRecycled()) {
            data.recycle();
            data = null;
        }
    }

    @Override
    protected void loadData(int loadType) {
        viewModel.loadClassCode(loadType, classId);
    }

    /**
     * 分享到图片平台
     *
     * @param platform:SHARE_MEDIA.WEIXIN QQ
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        // Each share builds its image from a fresh capture of the layout rather than from the
        // loaded data bitmap.
        UMImage imageContent = new UMImage(this, captureClassCode());
        imageContent.setDescription(getString(R.string.comm_share_description));


        new ShareAction(this)
                .withMedia(imageContent)
                .setPlatform(platform)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // Toasts go through the main-thread helper instead of relying on the
                        // thread the share callback runs on.
                        UiUtils.showToastOnMainThread(getString(R.string.comm_share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        UiUtils.showToastOnMainThread(getString(R.string.comm_share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        UiUtils.showToastOnMainThread(getString(R.string.comm_share_cancel));
                    }
                }).share();
    }
}
