/*
 * Handles a tapped push message by checking its intent extras, then either closing at once or
 * showing a dialog that leads to the message detail. handleIntent runs from both onCreate and
 * onNewIntent, so a repeat push replaces the stored extras and the dialog already on screen.
 * initView must run before handleIntent, because initData writes the message into the title view
 * it finds. The activity's own card is hidden when the dialog is used.
 */
package cn.alnora.commonsdk.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.receiver.JPushReceiver;
import cn.alnora.commonsdk.weight.CommonAlertDialog;

import com.bytedance.applog.q.a_2;

/**
 * Push时展示消息弹窗的页面
 */
public class DialogPushActivity extends FragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView goLookView;
    private ImageView closeView;
    private CardView containerView;
    private String dialogTitle;
    private String dialogMsg;
    private String skipUrl;
    private CommonAlertDialog pushDialog;

    public static final String MSG_DETAIL_PATH = "/my/msgdetail";
    public static final String EXERCISES_PATH = "/stu/exercises";

    private void handleIntent(Intent intent) {
        dialogTitle = intent.getStringExtra("dialog_title");
        dialogMsg = intent.getStringExtra("dialog_msg");
        skipUrl = intent.getStringExtra("skip_url");
        //需满足：传过来的信息不为空，且用户已登录
        if (TextUtils.isEmpty(dialogMsg) || TextUtils.isEmpty(skipUrl) || !UserSession.isLoggedIn()) {
            finish();
            return;
        }
        initData();
        // Only paths starting with /stu/msgdetail or /tch/msgdetail go on to the dialog; for
        // example, /stu/exercises just closes the activity.
        if (!skipUrl.startsWith("/stu/msgdetail") && !skipUrl.startsWith("/tch/msgdetail")) {
            //不是消息详情，直接关闭
            finish();
            return;
        }
        containerView.setVisibility(View.GONE);
        showPushDialog();
    }

    private void initData() {
        titleView.setText(dialogMsg);
    }

    private void initView() {
        containerView = findViewById(R.id.cv_container);
        titleView = findViewById(R.id.tv_title);
        goLookView = findViewById(R.id.tv_go_look);
        closeView = findViewById(R.id.iv_close);

        goLookView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void showPushDialog() {
        // A dialog still open from an earlier push is dismissed before a new one is built, so only
        // one shows at a time.
        if (pushDialog != null) {
            if (pushDialog.isShowing()) {
                pushDialog.dismiss();
            }
        }
        // Confirm opens the message detail for skipUrl, passing two empty strings; the cancel
        // listener finishes the activity.
        pushDialog = new CommonAlertDialog(this)
                .setBoldContent(dialogMsg)
                .setConfirmText(UiUtils.getStringById(R.string.comm_push_dialog_look_detail))
                .setCancelText(null)
                .disableCancel()
                .setConfirmListener(view -> {
                    JPushReceiver.openMessageDetail(this, "", "", skipUrl);
                })
                .setCancelListener(view -> {
                    finish();
                });
        pushDialog.show();
    }

    @Override
    public void onClick(View view) {
        a_2.a(view);
        int id = view.getId();
        // The go-look text and the close icon both only finish the activity.
        if (id == R.id.tv_go_look) {
            finish();
        } else if (id == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_dialog_push);
        initView();
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
