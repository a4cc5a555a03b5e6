/*
 * Personal settings screen: a column of setting rows plus a logout button, all sent to one onClick
 * that switches on view id. createContentView2 inflates the layout, binds and registers every row,
 * then initData shows the cache size. Rows open other activities or web pages, start sharing once
 * storage permissions are granted, clear the cache on a background thread and then refresh the
 * size, or confirm and log out. Share results return through onActivityResult into the share SDK,
 * which then calls shareListener.
 */
package cn.alnora.my.mvvm.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.CacheManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.R;

import com.bytedance.applog.q.a_2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiaojinzi.component.impl.Router;

import java.io.File;

public class MySettingActivity extends BaseActivity<BaseViewModel> implements View.OnClickListener {

    public static final String TAG = MySettingActivity.class.getSimpleName();

    /**
     * 修改密码
     */
    private CommonSettingItemView modifyPasswordItem;
    /**
     * 分享给朋友
     */
    private CommonSettingItemView shareFriendItem;
    /**
     * 常见问题
     */
    private CommonSettingItemView commonProblemItem;
    /**
     * 意见反馈
     */
    private CommonSettingItemView feedbackItem;
    /**
     * 关于我们
     */
    private CommonSettingItemView aboutUsItem;
    /**
     * 清除教程缓存
     */
    private CommonSettingItemView clearTutorialItem;

    /**
     * 用户协议
     */
    private CommonSettingItemView agreementItem;
    /**
     * 隐私政策
     */
    private CommonSettingItemView secretItem;
    /**
     * 注销管理
     */
    private CommonSettingItemView logoffItem;

    /**
     * 清除缓存
     */
    private CommonSettingItemView clearCacheItem;

    /**
     * 开发者选项
     */
    private CommonSettingItemView developItem;

    /**
     * 退出登录
     */
    private Button loginOutButton;

    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        // Start and cancel give no feedback; only a finished or failed share shows a toast.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            UiUtils.showToastOnMainThread(getString(R.string.comm_share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UiUtils.showToastOnMainThread(getString(R.string.comm_share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        // Sets the title, then leaves bundle validation to the base class.
        setCenterTitle(getString(R.string.my_personal_setting));
        return super.checkInitBundle(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so that shareListener gets its callback when the
        // share screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        a_2.a(view);
        // Each view registered in bindViews is told apart here by its id.
        int id = view.getId();
        if (id == R.id.csiv_modify_password) {
            //修改密码
            Intent intent = new Intent(this, EditPhoneEmailPasswordActivity.class);
            // Modify type 1 is the value this screen uses for the password change item.
            intent.putExtra("my_modify_type", 1);
            DensityUtils.startActivity(intent);
        } else if (id == R.id.csiv_share_friend) {
            //分享给朋友
            share();
        } else if (id == R.id.csiv_common_problem) {
            //常见问题
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            // Teachers get the teacher FAQ path, every other user the student path.
            String commonProblem = "https://portal.example" +
                    (UserSession.isTeacher() ? "/v2/h5/app/help/tchfaq.html" : "/v2/h5/app/help/stufaq.html");
            intent.putExtra("webview_url", commonProblem);
            intent.putExtra("webview_title", getString(R.string.my_common_problem));
            DensityUtils.startActivity(intent);
        } else if (id == R.id.csiv_feedback) {
            //意见反馈
            DensityUtils.startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.csiv_about_us) {
            //关于我们
            DensityUtils.startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.csiv_clear_download_tutorial) {
            //清除教程缓存: 不做处理
        } else if (id == R.id.csiv_agreement) {
            //用户协议
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            // The legal pages below launch with startActivity directly and pass no title extra,
            // unlike the FAQ entry.
            intent.putExtra("webview_url", "https://site.example/privacy/agreement.html");
            startActivity(intent);
        } else if (id == R.id.csiv_secret) {
            //隐私政策
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("webview_url", "https://site.example/privacy/privacy.html");
            startActivity(intent);
        } else if (id == R.id.csiv_secret_summary) {
            //隐私政策概要
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("webview_url", "https://site.example/privacy/privacy-summary.html");
            startActivity(intent);
        } else if (id == R.id.csiv_info_select) {
            //收集个人信息
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("webview_url", "https://site.example/privacy/info-use.html");
            startActivity(intent);
        } else if (id == R.id.csiv_third_info) {
            //第三方SDK收集个人信息
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("webview_url", "https://site.example/privacy/share-list.html");
            startActivity(intent);
        } else if (id == R.id.csiv_logoff) {
            //注销管理
            startActivity(new Intent(MySettingActivity.this, UserLogOffAgreementActivity.class));
        } else if (id == R.id.csiv_clear_cache) {
            //清除缓存
            showClearCacheDialog();
        } else if (id == R.id.csiv_devolop) {
            //开发者选项
            DensityUtils.startActivity(new Intent(MySettingActivity.this, DevelopersOptionsActivity.class));
        } else if(id==R.id.bt_login_out){
            //退出登录
            CommonAlertDialog dialog=new CommonAlertDialog(this).setBoldContent(
                    UiUtils.getStringById(UserSession.isTeacher()?R.string.my_setting_quit_teacher_tip:R.string.my_setting_quit_student_tip));
            dialog.setConfirmText(UiUtils.getStringById(R.string.my_setting_quit_confirm))
            .setCancelText(UiUtils.getStringById(R.string.my_setting_quit_cancel));
            dialog.setConfirmListener(v -> {
                            // Login info is cleared before routing, and finishAll runs only after
                            // the login screen has started, so the task is never left without an
                            // activity.
                            ViewUtils.clearLoginInfo();
                            Router.with(MySettingActivity.this)
                                    .host("login")
                                    .path("login")
                                    .putInt("skip_mode", 1)
                                    .afterStartAction(() -> ActivityTracker.getInstance().finishAll())
                                    .forward();
            }).show();

        }
    }

    @Override
    protected View createContentView2() {
        // bindViews must run before initData, which writes to clearCacheItem.
        View view = LayoutInflater.from(this).inflate(R.layout.my_activity_setting, null, false);
        bindViews(view);
        initData();
        return view;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // This screen uses no view model; no method here calls one.
        return null;
    }

    /**
     * 分享
     */
    private void share() {
        // Request code 1001; the share panel opens only when both storage permissions are granted,
        // otherwise a toast reports the denial.
        requestPermissionsWith(1001,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                null, new EasyPermission.PermissionListener() {
                    @Override
                    public void onPermissionsGranted(int requestCode, String... perms) {
                        UserInfo userInfo = UserSession.getUserInfo();
                        UMWeb web = new UMWeb("https://site.example/share/index.html");
                        // The title is the user's nickname followed by the share title string.
                        web.setTitle(userInfo.nickname + getString(R.string.comm_share_title));//标题
                        web.setThumb(new UMImage(MySettingActivity.this, R.drawable.comm_img_share_logo_new));  //缩略图
                        web.setDescription(getString(R.string.comm_share_description));//描述
                        new ShareAction(MySettingActivity.this).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .open();
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, String... perms) {
                        showToast(getString(R.string.comm_permission_denied));
                    }
                });
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDialog() {
        CommonAlertDialog alertDialog = new CommonAlertDialog(this).setBoldContent(UiUtils.getStringById(R.string.my_setting_clear_tip));
        // Clearing starts only after the user confirms.
        alertDialog.setConfirmListener(view -> {
            clearCacheInBackground();
        });
        alertDialog.show();
    }

    /**
     * 在子线程清除缓存, 完成后刷新缓存大小
     */
    private void clearCacheInBackground() {
        // The progress dialog stays up while a plain thread clears the cache; the UI thread then
        // dismisses it and calls initData, which updates views, to show the new size.
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                CacheManager.clearCache(UiUtils.getAppContext());
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    initData();
                });
            }
        }.start();
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        modifyPasswordItem = view.findViewById(R.id.csiv_modify_password);
        shareFriendItem = view.findViewById(R.id.csiv_share_friend);
        commonProblemItem = view.findViewById(R.id.csiv_common_problem);
        feedbackItem = view.findViewById(R.id.csiv_feedback);
        aboutUsItem = view.findViewById(R.id.csiv_about_us);
        agreementItem = view.findViewById(R.id.csiv_agreement);
        secretItem = view.findViewById(R.id.csiv_secret);
        logoffItem = view.findViewById(R.id.csiv_logoff);
        clearTutorialItem = view.findViewById(R.id.csiv_clear_download_tutorial);
        clearCacheItem = view.findViewById(R.id.csiv_clear_cache);
        developItem = view.findViewById(R.id.csiv_devolop);
        loginOutButton = view.findViewById(R.id.bt_login_out);
        //隐藏开发者选项
        developItem.setVisibility(View.GONE);
        // These three privacy rows have no fields because only their click listeners are needed.
        View secretSummary = view.findViewById(R.id.csiv_secret_summary);
        View infoSelect = view.findViewById(R.id.csiv_info_select);
        View thirdInfo = view.findViewById(R.id.csiv_third_info);
        secretSummary.setOnClickListener(this);
        infoSelect.setOnClickListener(this);
        thirdInfo.setOnClickListener(this);
        modifyPasswordItem.setOnClickListener(this);
        shareFriendItem.setOnClickListener(this);
        commonProblemItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        agreementItem.setOnClickListener(this);
        secretItem.setOnClickListener(this);
        logoffItem.setOnClickListener(this);
        clearTutorialItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        developItem.setOnClickListener(this);
        loginOutButton.setOnClickListener(this);
    }

    private void initData() {
        // The size shown comes from getCacheDir(), while clearing goes through CacheManager with
        // the application context.
        File dir = getCacheDir();
        String cacheSize = CacheManager.getCacheSize(dir);
        clearCacheItem.setRightTextAndMargin(cacheSize, false);
        clearCacheItem.setBackgroundColor(Color.WHITE);
        // Only the exact text "0KB" disables the row; any other size, e.g. "12KB", enables it
        // again, which matters when initData runs after a clear.
        if (cacheSize.equals("0KB")) {
            clearCacheItem.setEnabled(false);
        } else {
            clearCacheItem.setEnabled(true);
        }
    }
}
