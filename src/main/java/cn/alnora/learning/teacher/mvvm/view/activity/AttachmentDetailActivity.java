/*
 * Shows one attachment given by a URL in the intent, lets the user download it into the app
 * download directory, opens it with another app, and shares the link through a share panel.
 * checkInitBundle reads the name and URL first, and initView then builds the local path from them
 * and picks the button label. The same button downloads when the file is missing and opens it once
 * present. The file's existence at localFilePath is therefore the only download state kept across
 * clicks, and the download callbacks swap the button for the progress bar and back.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.DownloadMessageHandler;
import cn.alnora.commonsdk.net.DownloadObserver;
import cn.alnora.commonsdk.utils.FileUriUtils;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.IntentUtils;
import cn.alnora.commonsdk.utils.MediaStoreUtils;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.update.utils.ColorUtils;
import cn.alnora.update.widget.NumberProgressBar;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AttachmentDetailActivity extends BaseActivity {
    public static final String TYPE_PDF = "pdf";
    private static final String TAG = AttachmentDetailActivity.class.getSimpleName();
    private View rootView;
    private LinearLayout pdfContainer;
    private TextView nameText;
    private String fileName;
    private String url;
    /**
     * Created lazily on the first download and reused for later ones.
     */
    private RawRepository downloadRepository;
    /**
     * Index of the last slash in the URL path. It is -1 when there is none and 0 when the only
     * slash leads the path, and initView rejects both as an invalid address.
     */
    private int lastSlashIndex;
    private TextView downloadText;
    private boolean downloadFlag;
    private NumberProgressBar progressBar;
    /**
     * Download directory plus fileName. It is set in initView only after the URL path passes its
     * check, and is then used to choose between downloading and opening.
     */
    private String localFilePath;
    private String urlPath;
    private int extraIndex;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        fileName = getIntent().getStringExtra("extra_data_1");
        url = getIntent().getStringExtra("extra_data_2");
        urlPath = Uri.parse(url).getPath();
        lastSlashIndex = urlPath.lastIndexOf("/");
        // When no name was passed, the fallback keeps the leading slash: a path /docs/a.pdf gives
        // lastSlashIndex 5 and fileName "/a.pdf".
        fileName = TextUtils.isEmpty(fileName) ? urlPath.substring(lastSlashIndex) : fileName;
        setCenterTitle(fileName);
        // Returns false when no URL was passed; the title has already been set either way.
        return !TextUtils.isEmpty(url);
    }

    @Override
    protected ViewModelContract createViewModel() {
        // No view model: this screen calls the download repository directly.
        return null;
    }

    @Override
    protected void onRightOneClick(View view) {

        // Shares the attachment URL as a web link, titled with the signed-in user's nickname plus
        // a fixed string and described by the file name, on the four platforms given to
        // setDisplayList.
        String title = UserSession.getUserInfo().nickname + getString(R.string.comm_share_title2);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(this, R.drawable.comm_img_share_logo_new));
        web.setDescription(fileName);

        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).open();
    }

    /**
     * Callbacks of the share panel: a toast on success or error, nothing on cancel or start.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            showToast(getString(R.string.comm_share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast(getString(R.string.comm_share_fail));
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it receives the outcome of the screen it opened
        // and can call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createContentView2() {
        rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_attachment_detail, null);
        // initView reads fileName, urlPath and lastSlashIndex, so checkInitBundle must have set
        // them before this runs.
        initView();
        return rootView;
    }

    @SuppressLint("MissingPermission")
    private void initView() {
        pdfContainer = rootView.findViewById(R.id.ll_pdf_container);
        nameText = rootView.findViewById(R.id.tv_attachment_name);
        progressBar = rootView.findViewById(R.id.npb_progress);
        nameText.setText(fileName);

        downloadText = rootView.findViewById(R.id.tv_attachment_download);
        int colorPrimary = ColorUtils.getColor(this, R.color.base_colorPrimary);
        progressBar.setProgressTextColor(colorPrimary);
        progressBar.setReachedBarColor(colorPrimary);

        // An empty path, or a last slash at index 0 or below, stops here with a toast and no click
        // listener, so the download button does nothing.
        if (TextUtils.isEmpty(urlPath) || lastSlashIndex <= 0) {
            showToast("无效的资源地址");
            return;
        }
        localFilePath = FileUtils.getDownloadDir() + File.separator + fileName;
        // A file kept from an earlier download turns the button into an open action straight away.
        if (isLocalFileExists()) {
            downloadText.setText(UiUtils.getStringById(R.string.comm_other_open));
        }
        // Existence is rechecked on each click, so a finished download or a file deleted meanwhile
        // is handled without other state. When not on Wi-Fi, the dialog asks before downloading.
        downloadText.setOnClickListener(view -> {
            if (isLocalFileExists()) {
                openFile(new File(localFilePath));
            } else {
                if (NetworkUtils.isWifiConnected()) {
                    downloadFile();
                } else {
                    showFlowNoticeDialog();
                }
            }
        });
    }

    /**
     * True when any file exists at localFilePath, whatever its size.
     */
    private boolean isLocalFileExists() {
        if (new File(localFilePath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Confirming starts the same download as the Wi-Fi path.
     */
    private void showFlowNoticeDialog() {
        new CommonAlertDialog(this)
                .setTitleText(UiUtils.getStringById(R.string.comm_flow_notice))
                .setBoldContent(UiUtils.getStringById(R.string.comm_download_in_flow_notice))
                .setConfirmText(UiUtils.getStringById(R.string.comm_continue))
                .setConfirmListener(view -> downloadFile()).show();
    }

    private void downloadFile() {
        if (downloadRepository == null) {
            downloadRepository = new RawRepository(AppContextHolder.getContext());
        }
        // The task targets the download directory and fileName, the same place localFilePath
        // points to, so a completed download is found by isLocalFileExists. Both the request and
        // the observer use the io scheduler.
        downloadRepository.fetchResponseBody(url).subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).subscribe(new DownloadObserver(DownloadTask.build()
                .setDestFileDir(FileUtils.getDownloadDir())
                .setDestFileName(fileName)
                .setCompositeDisposable(null)
                .setUrl(url)
                .setProgressHandler(new DownloadMessageHandler() {
                    @Override
                    public void onError(DownloadTask task) {
                        // A failure hides the progress bar and brings the button back so the user
                        // can try again.
                        task.errorMsg.printStackTrace();
                        LogUtils.debugWithTag(TAG, " download h5video error : " + task.errorMsg.getMessage());
                        progressBar.setVisibility(View.INVISIBLE);
                        downloadText.setVisibility(View.VISIBLE);
                        showToast(UiUtils.getStringById(R.string.comm_update_download_error));
                    }

                    @Override
                    public void onProgress(DownloadTask task, float acquiredLength, long totalLength) {
                        progressBar.setVisibility(View.VISIBLE);
                        downloadText.setVisibility(View.INVISIBLE);
                        // acquiredLength is a float, so the division is not truncated: 512 of 2048
                        // bytes gives 0.25, then 25 percent.
                        progressBar.setProgress((int) ((acquiredLength / totalLength) * 100));
                    }

                    @Override
                    public void onStart(DownloadTask task) {
                        // Each start resets the bar to 0 and hides the button, and an invisible
                        // view takes no taps during the download.
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                        downloadText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        LogUtils.debugWithTag(TAG, " download h5video succeed : " + task.destFileDir + task.destFileName);
                        File file = new File(task.destFileDir, task.destFileName);
                        progressBar.setVisibility(View.INVISIBLE);
                        downloadText.setVisibility(View.VISIBLE);
                        // Only the label changes here; the next click finds the file at
                        // localFilePath and opens it.
                        downloadText.setText(getString(R.string.comm_other_open));
                    }
                }).build()) {
        });
    }

    /**
     * 打开文件
     *
     * @param file 文件
     */
    public void openFile(File file) {

        // Returns silently when the file is gone. Any exception while preparing or starting the
        // viewer becomes an open-failed toast.
        try {
            if (!file.exists()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String fileName = file.getAbsolutePath();
            String mimeType = FileUtils.getMimeType(fileName);
            //设置MIME类型
            if(Build.VERSION.SDK_INT >= 30){
                Uri uri = MediaStoreUtils.insertFileUri(this, file.getName(), mimeType, null);
                boolean succeed = FileUriUtils.copyFileToUri(this, file, uri);
                if(succeed){
                    IntentUtils.setIntentData(this, intent, mimeType, uri, false);
                }else {
                    showToast(UiUtils.getStringById(R.string.comm_open_failed));
                    return;
                }
            }else {
                //设置intent的data和Type属性
                IntentUtils.setIntentData(this, intent, mimeType, file, true);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(UiUtils.getStringById(R.string.comm_open_failed));
        }

    }
}
