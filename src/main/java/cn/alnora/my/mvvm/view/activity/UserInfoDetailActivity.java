package cn.alnora.my.mvvm.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UpToken;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.viewmodel.QiNiuViewModel;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.MediaStoreUtils;
import cn.alnora.commonsdk.weight.CommonBottomMenuDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.viewmodel.UserInfoDetailViewModel;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bytedance.applog.q.a_2;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 用户个人信息详情
 */
public class UserInfoDetailActivity extends BaseActivity<UserInfoDetailViewModel> implements View.OnClickListener {

    public static final String TAG = UserInfoDetailActivity.class.getSimpleName();

    // 上传头像的兜底尺寸，获取的图片超过此值将缩放
    private static final int MAX_AVATAR_SIZE = 240;

    private CommonSettingItemView headPortraitItem;
    private CommonSettingItemView nickNameItem;

    private CommonSettingItemView genderItem;
    private CommonSettingItemView realNameItem;
    private CommonSettingItemView workNumItem;
    private CommonSettingItemView schoolItem;
    private CommonSettingItemView mobilePhoneItem;
    private CommonSettingItemView emailAddressItem;
    private CommonBottomMenuDialog photoMenuDialog;
    private CommonBottomMenuDialog genderMenuDialog;

    private UserInfo userInfo;

    private QiNiuViewModel qiNiuViewModel;

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.my_activity_info_detail, null, false);
        // May be null; bindUserInfo then returns early and the items keep their layout defaults.
        userInfo = UserSession.getUserInfo();
        bindViews(view);
        bindUserInfo(userInfo);
        return view;
    }

    private void bindViews(View view) {
        headPortraitItem = view.findViewById(R.id.csiv_head_portrait);
        nickNameItem = view.findViewById(R.id.csiv_nick_name);
        realNameItem = view.findViewById(R.id.csiv_real_name);
        genderItem = view.findViewById(R.id.csiv_gender);
        workNumItem = view.findViewById(R.id.csiv_work_num);
        schoolItem = view.findViewById(R.id.csiv_school);
        mobilePhoneItem = view.findViewById(R.id.csiv_mobile_phone);
        emailAddressItem = view.findViewById(R.id.csiv_email_address);
        headPortraitItem.setOnClickListener(this);
        nickNameItem.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        mobilePhoneItem.setOnClickListener(this);
        emailAddressItem.setOnClickListener(this);
    }

    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        nickNameItem.setRightTextDefault(userInfo.nickname, R.color.base_text_h3_black);
        realNameItem.setRightTextDefault(userInfo.name, R.color.base_text_h3_black);
        // The number label reads as a work number for teachers and a plain number otherwise.
        workNumItem.setItemName(UiUtils.getStringById(UserSession.isTeacher() ? R.string.my_work_num : R.string.my_num));
        workNumItem.setRightTextDefault(userInfo.code, R.color.base_text_h3_black);
        schoolItem.setRightTextDefault(userInfo.schName, R.color.base_text_h3_black);
        mobilePhoneItem.setRightTextDefault(userInfo.phone, R.color.base_text_h3_black);
        emailAddressItem.setRightTextDefault(userInfo.email, R.color.base_text_h3_black);
        // Only sex 0 shows as female; any other value shows as male.
        genderItem.setRightTextDefault(getString(userInfo.sex == 0 ? R.string.my_user_info_female : R.string.my_user_info_male), R.color.base_text_h3_black);
        ImageLoader.getInstance().loadImage(this, GlideRequestBuilder.builder()
                .url(userInfo.img)
                .placeholder(R.drawable.comm_icon_default_user_head)
                .imageView(headPortraitItem.getRightImageView())
                .build());
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int i = v.getId();
        if (i == R.id.csiv_head_portrait) {
            //修改头像
            showAvatarMenu(v);

        } else if (i == R.id.csiv_nick_name) {
            DensityUtils.startActivity(new Intent(this, EditNikeNameActivity.class));

        } else if (i == R.id.csiv_gender) {
            showGenderMenu(v);

        } else if (i == R.id.csiv_mobile_phone) {
            Intent intent = new Intent(this, EditPhoneEmailPasswordActivity.class);
            // The edit screen reads "my_modify_type": 2 for phone, 3 for email.
            intent.putExtra("my_modify_type", 2);
            DensityUtils.startActivity(intent);

        } else if (i == R.id.csiv_email_address) {
            Intent intent = new Intent(this, EditPhoneEmailPasswordActivity.class);
            intent.putExtra("my_modify_type", 3);
            DensityUtils.startActivity(intent);
        }

    }

    private void showGenderMenu(View view) {
        // Dismiss any earlier menu first, so repeated taps don't leave stacked dialogs.
        if (genderMenuDialog != null) {
            genderMenuDialog.dismiss();
        }
        genderMenuDialog = new CommonBottomMenuDialog.Builder(this)
                .addItem(getResources().getString(R.string.my_user_info_male), view1 -> {
                    genderMenuDialog.dismiss();
                    // Choosing the current value sends nothing. Field 2 carries sex as "1" for
                    // male and "0" for female, matching bindUserInfo.
                    if (userInfo != null && userInfo.sex == 1) {
                        return;
                    }
                    viewModel.modifyField(2, String.valueOf(1));
                })
                .addItem(getResources().getString(R.string.my_user_info_female), view1 -> {
                    genderMenuDialog.dismiss();
                    if (userInfo != null && userInfo.sex == 0) {
                        return;
                    }
                    viewModel.modifyField(2, String.valueOf(0));
                }).create();
        genderMenuDialog.show();
    }

    private void showAvatarMenu(View view) {
        if (photoMenuDialog != null) {
            photoMenuDialog.dismiss();
        }
        // "Take picture" goes to openCamera, the camera flow started with request code
        // 1002. The album flow uses 1001.
        photoMenuDialog = new CommonBottomMenuDialog.Builder(this)
                .addItem(getResources().getString(R.string.comm_take_picture), view1 -> {
                    photoMenuDialog.dismiss();
                    openCamera();
                })
                .addItem(getResources().getString(R.string.comm_photo_album), view1 -> {
                    photoMenuDialog.dismiss();
                    pickFromAlbum();
                }).create();
        photoMenuDialog.show();
    }

    private void pickFromAlbum() {
        // Both flows request permissions with code 1001. Only the Boxing start codes differ, and
        // onActivityResult treats them alike.
        requestPermissionsWith(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... perms) {
                // Square crop, capped at 240×240 by MAX_AVATAR_SIZE.
                BoxingCropOption boxingCropOption = BoxingCropOption.with(null)
                        .aspectRatio(1.0f, 1.0f)
                        .withMaxResultSize(MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
                Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                        .withCropOption(boxingCropOption))
                        .withIntent(UserInfoDetailActivity.this, BoxingActivity.class)
                        .start(UserInfoDetailActivity.this, 1001);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... perms) {
                UserInfoDetailActivity.this.showToast(getString(R.string.comm_permission_denied));
            }
        });
    }

    /**
     * Delivered on the main thread, and only because isEventBusEnabled returns true. A posted
     * UserInfo rebinds every item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UserInfo event) {
        bindUserInfo(event);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean checkInitBundle(Bundle arguments) {
        // qiNiuViewModel is assigned in createViewModel, so that must run before this observer is
        // attached.
        setTitleBarFlags(true, true);
        setCenterTitle(getString(R.string.my_personal_info));

        qiNiuViewModel.getUploadResult().observe(this, response -> {
            dismissLoadingDialog();
            // Status 2 with data saves field 5 as domain + "/" + fileKey (File.separator is "/" on
            // Android). Status 1 shows a failure toast. Any other status only closes the dialog.
            if (response.type == 2 && response.data != null) {
                UpToken upToken = (UpToken) response.data;
                viewModel.modifyField(5, upToken.domain + File.separator + upToken.fileKey);
            } else if (response.type == 1) {
                showToast(getString(R.string.comm_upload_failure));
            }
        });
        return super.checkInitBundle(arguments);
    }

    @Override
    protected UserInfoDetailViewModel createViewModel() {
        UserInfoDetailViewModel modifyUserInfoViewModel = new ViewModelProvider(this).get(UserInfoDetailViewModel.class);
        qiNiuViewModel = new ViewModelProvider(this).get(QiNiuViewModel.class);
        return modifyUserInfoViewModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album (1001) and camera (1002) results share one path.
        if (requestCode == 1002 || requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                // On Android 11+ a cancelled pick still deletes the pending MediaStore entries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    MediaStoreUtils.deleteUris(this, MediaStoreUtils.pendingUris);
                }
                return;
            }
            final List<BaseMedia> medias = Boxing.getResult(data);
            if (medias == null || medias.size() == 0 || TextUtils.isEmpty(medias.get(0).getPath())) {
                return;
            }
            String cacheFilePath = medias.get(0).getPath();
            // On Android 11+ the picked path isn't read directly. The pending Uri is copied to a
            // cache file named with the current millis and "_tempCrop.jpg", e.g.
            // "1700000000000_tempCrop.jpg".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Context context = AppContextHolder.getContext();
                File cacheFile = FileUtils.createFile(context.getCacheDir() + File.separator + System.currentTimeMillis() + "_tempCrop.jpg");
                boolean copyResult = MediaStoreUtils.copyUriToFile(context, MediaStoreUtils.pendingUri, cacheFile);
                // Pending entries are deleted whether or not the copy succeeded; a failed copy
                // uploads nothing.
                MediaStoreUtils.deleteUris(this, MediaStoreUtils.pendingUris);
                if (!copyResult) {
                    return;
                }
                cacheFilePath = cacheFile.getAbsolutePath();
                // Cleared only after a successful copy.
                MediaStoreUtils.pendingUri = null;
            } else {
                // Below Android 11 the returned path is used as-is, but only if the file exists.
                File file = new File(cacheFilePath);
                if (!file.exists()) {
                    return;
                }
            }
            uploadAvatar(cacheFilePath);
        }
    }

    private void uploadAvatar(String cacheFilePath) {
        // The user id comes from the session; with no session user nothing is uploaded.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Unkeyed array, so order is the contract: type "image", local path, user id as text,
        // "other", 1.
        JSONArray array = new JSONArray();
        array.put("image");
        array.put(cacheFilePath);
        array.put(String.valueOf(userInfo.id));
        array.put("other");
        array.put(1);
        // The observer in checkInitBundle calls dismissLoadingDialog when the upload result
        // arrives.
        showProgressDialog();
        qiNiuViewModel.upload(array);
    }

    private void openCamera() {
        // The camera flow also needs CAMERA besides the storage permissions.
        requestPermissionsWith(1001, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... perms) {
                BoxingCropOption boxingCropOption = BoxingCropOption.with(null)
                        .aspectRatio(1.0f, 1.0f)
                        .withMaxResultSize(MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
                // Camera only, one image, same square 240×240 crop as the album flow.
                Boxing.of(new BoxingConfig(BoxingConfig.Mode.ONLY_CAMERA)
                        .withMaxCount(1)
                        .withCropOption(boxingCropOption)
                        .needCamera(R.drawable.comm_img_camera))
                        .withIntent(UserInfoDetailActivity.this, BoxingActivity.class)
                        .start(UserInfoDetailActivity.this, 1002);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... perms) {
                UserInfoDetailActivity.this.showToast(getString(R.string.comm_permission_denied));
            }
        });
    }


}
