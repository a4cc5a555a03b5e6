/*
 * Builds its view tree in code and serves as the DownloadListener for its own download. Clicking
 * update hides the button and actions, shows progress and calls startDownload. The callbacks then
 * dismiss the dialog, offer a retry or, for a forced update, show an install button backed by the
 * kept file. Every close path goes through dismiss, which tells UpdateHandler the prompt closed.
 */
package cn.alnora.update.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.alnora.update.core.UpdateHandler;
import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.entity.UpdateEntity;
import cn.alnora.update.service.DownloadService;

import java.io.File;

/**
 * 应用更新提示框：版本说明、"立即更新"，非强制更新时还有"忽略此版本"和"以后再说"。
 * 点击更新后显示下载进度，下载完成后由 UpdateHandler 安装。
 */
public class UpdateDialog extends Dialog implements DownloadService.DownloadListener {

    private final UpdateEntity updateEntity;
    private final UpdateHandler updateHandler;
    private final PromptEntity promptEntity;

    private NumberProgressBar progressBar;
    private TextView updateButton;
    private View actionsLayout;
    /**
     * 强制更新时保留下载好的安装包，用户退出安装界面后可以再次安装
     */
    private File apkFile;

    public static UpdateDialog newInstance(@NonNull UpdateEntity updateEntity, @NonNull UpdateHandler updateHandler,
                                           @NonNull PromptEntity promptEntity) {
        // Uses the context the handler was built with, i.e. the one passed to
        // UpdateManager.newBuilder.
        return new UpdateDialog(updateHandler.getContext(), updateEntity, updateHandler, promptEntity);
    }

    public UpdateDialog(@NonNull Context context, @NonNull UpdateEntity updateEntity, @NonNull UpdateHandler updateHandler,
                        @NonNull PromptEntity promptEntity) {
        super(context);
        this.updateEntity = updateEntity;
        this.updateHandler = updateHandler;
        this.promptEntity = promptEntity;
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(context));
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the white root's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // For a forced update the back key cannot close the dialog; touching outside never closes
        // it.
        setCancelable(!updateEntity.isForce());
        setCanceledOnTouchOutside(false);
    }

    private View createContentView(Context context) {
        int themeColor = promptEntity.getThemeColor();
        int padding = dp2px(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp2px(12));
        root.setMinimumWidth(dp2px(280));
        root.setBackground(roundRect(Color.WHITE));

        // With a null or empty versionName, the title is just the prefix.
        TextView titleView = createText(context, "发现新版本 " + (TextUtils.isEmpty(updateEntity.getVersionName())
                ? "" : updateEntity.getVersionName()), 18, themeColor);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        // Long update notes scroll inside the ScrollView instead of stretching the dialog.
        TextView contentView = createText(context, updateEntity.getUpdateContent(), 14, 0xFF666666);
        contentView.setLineSpacing(dp2px(4), 1f);
        scrollView.addView(contentView);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        contentParams.topMargin = dp2px(12);
        root.addView(scrollView, contentParams);

        progressBar = new NumberProgressBar(context);
        progressBar.setReachedBarColor(themeColor);
        progressBar.setProgressTextColor(themeColor);
        // The progress bar stays hidden until a download starts.
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = dp2px(16);
        root.addView(progressBar, progressParams);

        updateButton = createText(context, "立即更新", 16, Color.WHITE);
        updateButton.setGravity(Gravity.CENTER);
        updateButton.setPadding(0, dp2px(10), 0, dp2px(10));
        updateButton.setBackground(roundRect(themeColor));
        updateButton.setOnClickListener(v -> onUpdateClick());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp2px(16);
        root.addView(updateButton, buttonParams);

        // Forced updates get no actions row, which leaves actionsLayout null; hence the null
        // checks below.
        if (!updateEntity.isForce()) {
            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            TextView ignoreView = createText(context, "忽略此版本", 14, 0xFF999999);
            ignoreView.setPadding(0, dp2px(10), 0, dp2px(4));
            ignoreView.setOnClickListener(v -> {
                // The version is recorded first; dismiss then clears the updating flag, since no
                // download is bound at this point.
                updateHandler.ignoreVersion(updateEntity);
                dismiss();
            });
            TextView laterView = createText(context, "以后再说", 14, 0xFF999999);
            laterView.setGravity(Gravity.END);
            laterView.setPadding(0, dp2px(10), 0, dp2px(4));
            laterView.setOnClickListener(v -> dismiss());
            actions.addView(ignoreView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            actions.addView(laterView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            actionsLayout = actions;
            root.addView(actions);
        }
        return root;
    }

    private TextView createText(Context context, CharSequence text, int sizeSp, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        return textView;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp2px(8));
        return drawable;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private void onUpdateClick() {
        // apkFile is set only after a forced download, so later clicks reinstall without
        // downloading again.
        if (apkFile != null) {
            updateHandler.installApk(apkFile);
            return;
        }
        updateButton.setVisibility(View.GONE);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The handler ignores this call if a download is still bound.
        updateHandler.startDownload(updateEntity, this);
    }

    @Override
    public void onStart() {
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(float progress, long totalSize) {
        // Progress is scaled to a percent and rounded, e.g. 0.456 gives 46.
        progressBar.setProgress(Math.round(progress * 100));
    }

    @Override
    public void onCompleted(File file) {
        // By this point UpdateHandler has already started the install, because this dialog was
        // passed as a non-null listener.
        if (updateEntity.isForce()) {
            // 强制更新不能关闭提示，改为"立即安装"
            apkFile = file;
            progressBar.setVisibility(View.GONE);
            updateButton.setText("立即安装");
            updateButton.setVisibility(View.VISIBLE);
        } else if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onError(Throwable error) {
        // apkFile is still null and the handler has cleared its connection, so the retry button
        // starts a fresh download; the actions row comes back so the user can leave instead.
        Toast.makeText(getContext(), "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        updateButton.setText("重新下载");
        updateButton.setVisibility(View.VISIBLE);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Closing a non-forced dialog with back during a download leaves the flag set until the
        // download ends, and the file is still installed.
        super.dismiss();
        // 取消、点击按钮和所在的 DialogFragment 关闭都会走到这里
        updateHandler.onPromptClosed();
    }
}
