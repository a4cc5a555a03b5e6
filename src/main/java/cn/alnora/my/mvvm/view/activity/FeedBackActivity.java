/*
 * Collects user feedback: a text, a phone number and up to three screenshots. Each slot's image
 * view opens a camera-or-album menu, and the chosen file is uploaded through QiNiuViewModel. The
 * upload result fills the slot recorded in selectedIndex and stores its UpToken in uploadTokens.
 * Cancel icons empty a slot again. Submit, enabled only when the text and the phone are non-empty,
 * sends both along with the URLs of the filled slots to FeedBackViewModel.
 */
package cn.alnora.my.mvvm.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.commonsdk.entity.UpToken;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.viewmodel.QiNiuViewModel;
import cn.alnora.commonsdk.weight.CommonBottomMenuDialog;
import cn.alnora.commonsdk.weight.SimpleTextWatcher;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.viewmodel.FeedBackViewModel;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bytedance.applog.q.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FeedBackActivity extends BaseActivity<FeedBackViewModel> implements View.OnClickListener {

    private View rootView;
    private EditText contentEdit, mobileEdit;
    private Button submitButton;
    private TextView onlineServiceView;
    private FrameLayout imageFrame1, imageFrame2, imageFrame3;
    private ImageView imageView1, imageView2, imageView3, cancelImage1, cancelImage2, cancelImage3;
    private CommonBottomMenuDialog photoMenuDialog;
    /**
     * Trimmed texts kept by the watchers; they stay null until the first edit, which counts as
     * empty.
     */
    private String content, mobile;
    private QiNiuViewModel qiNiuViewModel;
    /**
     * Slot lists filled by initData in order, so index 0 to 2 matches imageView1 to imageView3 and
     * cancelImage1 to cancelImage3.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ImageView> cancelViews = new ArrayList<>();
    /**
     * Keys 0 to 2 are slot indexes. A present key marks the slot as filled and blocks the picker
     * for it until the cancel icon removes the key.
     */
    private Map<Integer, UpToken> uploadTokens = new HashMap<>();
    /**
     * Set by the last image-view tap and read when the upload result arrives, so the image goes
     * into whichever slot was tapped last.
     */
    private int selectedIndex = 0;

    private void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(mobile));
    }

    private void openCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        // The 1001 here is a permission request code, separate from the activity result codes.
        // Once granted, the camera picker starts for one image with result code 1002; a denial
        // only shows a toast.
        requestPermissionsWith(1001, perms, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int type, String... permission) {
                Boxing.of(new BoxingConfig(BoxingConfig.Mode.ONLY_CAMERA).withMaxCount(1)
                        .needCamera(R.drawable.comm_img_camera)).withIntent(FeedBackActivity.this, BoxingActivity.class)
                        .start(FeedBackActivity.this, 1002);
            }

            @Override
            public void onPermissionsDenied(int type, String... permission) {
                showToast(getString(R.string.comm_permission_denied));
            }
        });
    }

    private void showImagePickerDialog() {
        // Closing the previous menu before a new one is built keeps a single menu on screen.
        if (photoMenuDialog != null) {
            photoMenuDialog.dismiss();
        }
        photoMenuDialog = new CommonBottomMenuDialog.Builder(this)
                .addItem(getResources().getString(R.string.comm_take_picture), v -> {
                    photoMenuDialog.dismiss();
                    openCamera();
                })
                .addItem(getResources().getString(R.string.comm_photo_album), v -> {
                    // The album uses multi-image mode capped at one image, with result code 1001;
                    // onActivityResult handles both result codes the same way.
                    Boxing.of(new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).withMaxCount(1))
                            .withIntent(FeedBackActivity.this, BoxingActivity.class)
                            .start(FeedBackActivity.this, 1001);
                    photoMenuDialog.dismiss();
                }).create();
        photoMenuDialog.show();
    }

    /**
     * Must run after initView has found the views, because it stores the field values; if called
     * earlier, the lists would hold nulls.
     */
    private void initData() {
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);

        cancelViews.add(cancelImage1);
        cancelViews.add(cancelImage2);
        cancelViews.add(cancelImage3);
    }

    private void initView() {
        contentEdit = rootView.findViewById(R.id.et_edit_content);
        imageFrame1 = rootView.findViewById(R.id.fl_image1);
        imageFrame1.setOnClickListener(this);
        imageView1 = rootView.findViewById(R.id.iv_image1);
        imageView1.setOnClickListener(this);
        cancelImage1 = rootView.findViewById(R.id.iv_cancel_image1);
        cancelImage1.setOnClickListener(this);
        imageFrame2 = rootView.findViewById(R.id.fl_image2);
        imageFrame2.setOnClickListener(this);
        imageView2 = rootView.findViewById(R.id.iv_image2);
        imageView2.setOnClickListener(this);
        cancelImage2 = rootView.findViewById(R.id.iv_cancel_image2);
        cancelImage2.setOnClickListener(this);
        imageFrame3 = rootView.findViewById(R.id.fl_image3);
        imageFrame3.setOnClickListener(this);
        imageView3 = rootView.findViewById(R.id.iv_image3);
        imageView3.setOnClickListener(this);
        cancelImage3 = rootView.findViewById(R.id.iv_cancel_image3);
        cancelImage3.setOnClickListener(this);
        mobileEdit = rootView.findViewById(R.id.et_mobile);
        submitButton = rootView.findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
        onlineServiceView = rootView.findViewById(R.id.tv_online_service);
        onlineServiceView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString().trim();
                updateSubmitState();
            }
        });
        mobileEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mobile = s.toString().trim();
                updateSubmitState();
            }
        });

        // initData runs here, after every view field is set.
        initData();
        updateSubmitState();
    }

    private void uploadImage(String path) {
        UserInfo userSession = UserSession.getUserInfo();
        if (userSession == null) return;
        // Builds a five-value array in fixed order: "image", the local path, the user id as a
        // string, "ucontent" and 1. Nothing is uploaded without a session user.
        JSONArray uploadItem = new JSONArray();
        uploadItem.put("image");
        uploadItem.put(path);
        uploadItem.put(String.valueOf(userSession.id));
        uploadItem.put("ucontent");
        uploadItem.put(1);
        // The upload observer in checkInitBundle dismisses this dialog.
        showProgressDialog();
        qiNiuViewModel.upload(uploadItem);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.my_feedback);

        qiNiuViewModel.getUploadResult().observe(this, resource -> {
            dismissLoadingDialog();
            if (resource.type == 2 && resource.data != null) {
                UpToken upToken = (UpToken) resource.data;
                uploadTokens.put(selectedIndex, upToken);
                String uri = "file://" + upToken.filePath;
                ImageLoader.getInstance().display(FeedBackActivity.this, GlideRequestBuilder.create().load(uri).placeholder(R.drawable.comm_img_camera).into(imageViews.get(selectedIndex)).build());
                cancelViews.get(selectedIndex).setVisibility(View.VISIBLE);
            } else if (resource.type == 1) {
                showToast(getString(R.string.comm_upload_failure));
            }
        });

        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return here. For either result code only the first item's path is used,
        // and an empty result or an empty path uploads nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 1002 || requestCode == 1001) {
            List<BaseMedia> medias = Boxing.getResult(data);
            if (medias == null || medias.size() == 0) {
                return;
            }
            if (TextUtils.isEmpty(medias.get(0).getPath())) {
                return;
            }
            uploadImage(medias.get(0).getPath());
        }
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int id = v.getId();
        if (id == R.id.iv_image1) {
            selectedIndex = 0;
            // A slot that is already filled ignores taps; its image can be replaced only after its
            // cancel icon clears it.
            if (uploadTokens.get(selectedIndex) != null) return;
            showImagePickerDialog();
        } else if (id == R.id.iv_image2) {
            selectedIndex = 1;
            if (uploadTokens.get(selectedIndex) != null) return;
            showImagePickerDialog();
        } else if (id == R.id.iv_image3) {
            selectedIndex = 2;
            if (uploadTokens.get(selectedIndex) != null) return;
            showImagePickerDialog();
        } else if (id == R.id.iv_cancel_image1) {
            // Removing the token, restoring the camera placeholder and hiding the icon make the
            // slot pickable again.
            uploadTokens.remove(0);
            imageView1.setImageResource(R.drawable.comm_img_camera);
            cancelImage1.setVisibility(View.GONE);
        } else if (id == R.id.iv_cancel_image2) {
            uploadTokens.remove(1);
            imageView2.setImageResource(R.drawable.comm_img_camera);
            cancelImage2.setVisibility(View.GONE);
        } else if (id == R.id.iv_cancel_image3) {
            uploadTokens.remove(2);
            imageView3.setImageResource(R.drawable.comm_img_camera);
            cancelImage3.setVisibility(View.GONE);
        } else if (id == R.id.bt_submit) {
            // The screenshots go along as the URLs of the files uploaded into the filled slots.
            List<String> images = new ArrayList<>();
            // For example, with slots 0 and 2 filled the list holds two URLs in slot order, each
            // built as domain + "/" + fileKey; an empty slot adds nothing.
            for (int i = 0; i < 3; i++) {
                UpToken upToken = uploadTokens.get(i);
                if (upToken != null) images.add(upToken.domain + "/" + upToken.fileKey);
            }
            // Sends the trimmed texts stored by the watchers.
            viewModel.submitFeedback(content, mobile, images);
        }
    }

    @Override
    protected View createContentView2() {
        rootView = LayoutInflater.from(this).inflate(R.layout.my_activity_feedback, null);
        initView();
        return rootView;
    }

    @Override
    protected FeedBackViewModel createViewModel() {
        FeedBackViewModel feedBackViewModel = new ViewModelProvider(this).get(FeedBackViewModel.class);
        // checkInitBundle observes this model's upload result, so it depends on the model being
        // created here.
        qiNiuViewModel = new ViewModelProvider(this).get(QiNiuViewModel.class);
        return feedBackViewModel;
    }
}
