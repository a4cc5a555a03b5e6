/*
 * Checks whether any of three bundled JS resource packs (dist, uex, prev) is newer than the
 * version stored locally, then downloads the newer ones one at a time behind a single overall
 * progress bar. initData reads the bundle from the intent, and checkUpdates queues every outdated
 * pack in pendingResources and shows a confirmation dialog giving the combined size. After the
 * user confirms, downloadListener forwards JsUpdateManager callbacks to onDownloadState, which
 * updates progress, shows a retry dialog on failure, or saves the new version and hands over to
 * onResourceDownloaded. onResourceDownloaded starts the next queued pack, or finishes once the
 * queue is empty. totalSize, currentDownloadSize and localStatus are shared by these callbacks.
 */
package cn.alnora.course.study.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.entity.event.PushDialogLookEvent;
import cn.alnora.commonsdk.manager.FileSizeUtils;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.update.JsResource;
import cn.alnora.course.study.update.JsResourceBundle;
import cn.alnora.course.study.update.JsUpdateManager;
import cn.alnora.course.study.update.UpdatePrefs;
import cn.alnora.course.study.util.DialogUtil;

import com.bytedance.applog.q.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UpdateJsActivity extends BaseAppCompatActivity {
    public static final String TAG = UpdateJsActivity.class.getSimpleName();

    /**
     * Subfolders appended to the "www" directory path to form the unzip target for each pack.
     */
    public static  final String DIST_PATH = "/dist/";
    public static  final String UEX_PATH = "/uex/";
    public static  final String PREV_PATH = "/prev/";
    public static  final String JS_DIR = "js";

    /**
     * Written into resource.type in checkUpdates and read back in onDownloadState to choose which
     * stored version gets updated.
     */
    public static final int TYPE_DIST = 1;
    public static final int TYPE_UEX = 2;
    public static final int TYPE_PREV = 3;

    /**
     * Set when any queued pack has isForce == 1; it removes the cancel button from both the update
     * dialog and the error dialog.
     */
    private boolean forceUpdate;
    /**
     * Sum of fileSize over all queued packs; it is the denominator of the overall progress
     * percentage.
     */
    private long totalSize;
    /**
     * Sum of fileSize of packs already finished, added to the bytes of the current download so the
     * bar keeps rising across packs.
     */
    private long currentDownloadSize;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private String text = "";
    private JsResourceBundle bundle;

    /**
     * Insertion order is dist, uex, prev, so getFirstResource hands them out in that order; two
     * packs with the same md5 would share one entry, the later one replacing the earlier.
     */
    private LinkedHashMap<String/** md5 */, JsResource> pendingResources = new LinkedHashMap<>();

    /**
     * Last result reported by onUnzipResult; when a download reaches state 3, a value of 1 or 2 is
     * treated as a failure.
     */
    private int localStatus;

    /**
     * Registered only after the user confirms the update, and removed again in onDestroy.
     */
    private JsUpdateManager.Listener downloadListener = new JsUpdateManager.Listener() {

        @Override
        public void onUnzipResult(DownloadTask task, int result) {
            String url = task.url;
            LogUtils.verboseWithTag(TAG," unzip status "+result+" url : "+url);
            localStatus = result;
        }

        @Override
        public void onDownloadState(DownloadTask task, int state) {

            LogUtils.verboseWithTag(TAG,"  download  current status "+state+"  sofar  : "+task.currentSize+"  total  : "+task.fileSize);
            UpdateJsActivity.this.onDownloadState(state, task, task.currentSize, task.fileSize);

        }
    };


    /**
     * For example, resourcePath(DIST_PATH) yields FileUtils.getDirPath("www") followed by
     * "/dist/".
     */
    private String resourcePath(String type) {
        return FileUtils.getDirPath("www").concat(type);
    }

    /**
     * A missing bundle closes the activity at once, and any exception thrown by checkUpdates is
     * logged and also closes it.
     */
    private void initData() {

        bundle = (JsResourceBundle) getIntent().getSerializableExtra("extra_data_1");
        if (bundle == null) {
            finish();
            return;
        }

        try {
            checkUpdates();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugWithTag(TAG,e.getMessage());
            finish();
        }

    }


    /**
     * Returns the first non-null value in insertion order, or null when the map is null or empty.
     */
    private JsResource getFirstResource() {

        LinkedHashMap<String, JsResource> n = pendingResources;
        if (n==null||n.size()==0){
            return null;
        }

        for (Map.Entry<String, JsResource> resourceEntry : n.entrySet()) {

            JsResource resource = resourceEntry.getValue();
            if (resource!=null){
                return resource;
            }

        }

        return null;
    }

    /**
     * A pack is queued only when the local version is above 0 and below the remote one: local 5
     * against remote 7 is queued, while a local 0 is skipped.
     */
    private void checkUpdates() {
        LogUtils.verboseWithTag(TAG," js update ");
        JsResourceBundle jsResourceBundle = this.bundle;

        JsResource distResource = jsResourceBundle.ucontentJsResource;
        JsResource uexResource = jsResourceBundle.uexJsResource;
        JsResource prevResource = jsResourceBundle.previewJsResource;

        pendingResources.clear();

        long distVersion = LocalServerConfig.getInstance().getDistJsVersionNumber();
        LogUtils.verboseWithTag(TAG," disk version : "+distVersion);
        if (distResource != null) {
            if (distVersion > 0 && distVersion < distResource.version) {
                LogUtils.verboseWithTag(TAG," dist need update  ");
                // Type, size, force flag and unzip path are all stored on the resource, because
                // later callbacks only get it back through task.tag.
                distResource.type = TYPE_DIST;
                totalSize+= distResource.fileSize;
                if (distResource.isForce ==1){
                    forceUpdate = true;
                }

                distResource.unZipPath = resourcePath(DIST_PATH);
                pendingResources.put(distResource.md5,distResource);

            }
        }

        long uexVersion = LocalServerConfig.getInstance().getUexJsVersionNumber();
        LogUtils.verboseWithTag(TAG," uex version : "+uexVersion);
        if (uexResource != null) {
            if (uexVersion > 0 && uexVersion < uexResource.version) {

                LogUtils.verboseWithTag(TAG," uex need update  ");

                uexResource.type = TYPE_UEX;
                totalSize+= uexResource.fileSize;
                if (uexResource.isForce ==1){
                    forceUpdate = true;
                }
                uexResource.unZipPath = resourcePath(UEX_PATH);
                pendingResources.put(uexResource.md5,uexResource);

            }
        }

        long prevVersion = LocalServerConfig.getInstance().getPrevJsVersionNumber();
        LogUtils.verboseWithTag(TAG," prev version : "+prevVersion);
        if (prevResource != null) {
            if (prevVersion > 0 && prevVersion < prevResource.version) {

                LogUtils.verboseWithTag(TAG," prev need update  ");

                prevResource.type = TYPE_PREV;
                totalSize+= prevResource.fileSize;
                if (prevResource.isForce ==1){
                    forceUpdate = true;
                }
                prevResource.unZipPath = resourcePath(PREV_PATH);
                pendingResources.put(prevResource.md5,prevResource);

            }
        }



        // When nothing is newer, the activity closes without showing any dialog.
        if (pendingResources.size() == 0) {
            LogUtils.verboseWithTag(TAG," no js need update ");
            finish();
            return;
        }
        // The dialog text is the string resource formatted with the readable total size of all
        // queued packs.
        String formatSize = FileSizeUtils.formatSize(totalSize);
        showUpdateDialog(this, String.format(getString(R.string.cors_js_update_content), formatSize), forceUpdate);



    }




    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cors_activity_update_app_and_js);
        initData();


    }

    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    /**
     * Removing the listener stops JsUpdateManager callbacks from reaching this closed activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        LogUtils.verboseWithTag(TAG," onDestroy ------ ");
        pendingResources.clear();
        pendingResources = null;
        progressDialog = null;
        if (alertDialog!=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        JsUpdateManager.getInstance().removeListener(downloadListener);
        JsUpdateManager.getInstance().release();

    }


    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.verboseWithTag(TAG," new intent ------ ");
    }

    /**
     * 一段下载完成
     */
    private void onResourceDownloaded(JsResource resource) {
        // Moves the finished pack's size into currentDownloadSize. For example, with packs of 300
        // and 700 bytes (total 1000), once the first finishes, 200 bytes into the second gives
        // (200+300)/1000 = 50%.
        currentDownloadSize += resource.fileSize;
        pendingResources.remove(resource.md5);

        LogUtils.verboseWithTag(TAG," next download js size "+pendingResources.size()) ;
        //开始操作下一个文件
        if (pendingResources.size()==0){
            showToast(getString(R.string.cors_js_update_success));

            DialogUtil.dismissDialog(progressDialog);
            finish();
            return;
        }
        JsResource jsResource = getFirstResource();

        // The next pack reuses the progress dialog that is already showing; the file is saved in
        // the js download directory under the md5 of its URL.
        JsUpdateManager.getInstance().download(
                jsResource.downloadUrl1,
                FileUtils.getDownloadDirPath(JS_DIR),
                StringUtils.md5(jsResource.downloadUrl1),
                jsResource);

    }


    /**
     * The dialog cannot be dismissed with Back or an outside tap, so the user must pick a button;
     * the cancel button exists only when the update is not forced, and it also records the ignore
     * day through UpdatePrefs.
     */
    private void showUpdateDialog(final Activity activity, String text, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setTitle(R.string.cors_js_update_title)
                .setPositiveButton(R.string.comm_update_immediate, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        a_2.a(dialog, which);
                        DialogUtil.dismissDialog((Dialog) dialog);
                        EventBus.getDefault().post(new PushDialogLookEvent());
                        // The listener is attached before the first download starts, so its
                        // progress and finish callbacks reach onDownloadState.
                        JsUpdateManager.getInstance().addListener(downloadListener);
                        startDownload(getFirstResource());

                    }
                });

        if (!forceUpdate) {
            builder.setNegativeButton(R.string.comm_cancel ,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            a_2.a(dialog, which);
                            DialogUtil.dismissDialogAndFinish((Dialog) dialog);
                            UpdatePrefs.saveIgnoreDay();
                        }
                    });
        }
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * A null resource (empty queue) closes the activity; otherwise a new progress dialog is shown
     * for every call, including retries.
     */
    private void startDownload(JsResource resource) {
        if (resource==null){
            finish();
            return;
        }
        progressDialog = createProgressDialog(this);
        JsUpdateManager.getInstance().download(
                resource.downloadUrl1,
                FileUtils.getDownloadDirPath(JS_DIR),
                StringUtils.md5(resource.downloadUrl1),
                resource);

    }

    /**
     * The bar runs from 0 to 100 to match the percentage computed in onDownloadState, and the user
     * cannot close it.
     */
    private ProgressDialog createProgressDialog(final Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        //noinspection deprecation
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        DialogUtil.showDialog(progressDialog);
        return progressDialog;
    }

    /**
     * Status 0 or 1 updates progress, 4 is a failed download, 3 is a finished one, and any other
     * value is ignored.
     */
    private void onDownloadState(
            final int status, final DownloadTask task, final long currentSize, final long totalSize) {

        LogUtils.verboseWithTag(TAG," localStatus : "+localStatus+" currentDownloadSize : "+currentDownloadSize+" totalSize : "+this.totalSize);
        switch (status) {

            case 0:
            case 1:

                // Overall percentage: (bytes of the current download + sizes already finished) /
                // total of all packs × 100, truncated to an int.
                int percent = (int) ( ((float)(currentSize+currentDownloadSize)/this.totalSize)*100);

                // Capped at 100 in case the reported sizes add up to more than totalSize.
                progressDialog.setProgress(percent > 100 ? 100 : percent);

                break;
            // download failed
            case 4:
                DialogUtil.dismissDialog(progressDialog);
                showDownloadErrorDialog(this, task, forceUpdate);
                break;
            // download finished
            case 3:

                // A finished download counts as failed when the last unzip result was 1 or 2, and
                // the retry dialog is offered.
                if (localStatus == 1){
                    DialogUtil.dismissDialog(progressDialog);
                    showDownloadErrorDialog(this, task,forceUpdate);
                }else if (localStatus == 2){
                    DialogUtil.dismissDialog(progressDialog);
                    showDownloadErrorDialog(this, task,forceUpdate);
                }else {
                    // task.tag is the JsResource passed as the last argument to download(), so the
                    // version is saved only for the pack that just finished.
                    JsResource resource = (JsResource) task.tag;

                    /** save version to disk (JS-VERSION.txt) */
                    if (resource.type == TYPE_DIST){
                        LocalServerConfig.getInstance().saveDistVersion(String.valueOf(resource.version));
                    }else if (resource.type == TYPE_UEX){
                        LocalServerConfig.getInstance().saveUexVersion(String.valueOf(resource.version));
                    }else if (resource.type == TYPE_PREV){
                        LocalServerConfig.getInstance().savePrevVersion(String.valueOf(resource.version));
                    }

                    onResourceDownloaded(resource);
                }

                break;

        }
    }


    /**
     * The retry listener is attached after show() through getButton, so the dialog stays open when
     * there is no network; in that case a toast appears and the user can press retry again.
     */
    private void showDownloadErrorDialog(final Activity activity, final DownloadTask task,boolean forceUpdate) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.comm_update_download_error));
        builder.setCancelable(false);

        if (!forceUpdate) {
            builder.setNegativeButton(activity.getString(R.string.comm_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            a_2.a(dialog, which);
                            DialogUtil.dismissDialogAndFinish((Dialog) dialog);
                        }
                    });
        }
        builder.setPositiveButton(activity.getString(R.string.comm_update_again_download), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns the button only after the dialog has been shown, which is why this
        // comes after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                a_2.a(v);
                if (!NetworkUtils.isAvailable()) {
                    Toast.makeText(activity, activity.getString(R.string.base_network_not_available),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogUtil.dismissDialog(dialog);
                // The retry restarts the same pack that failed, taken from task.tag, with a fresh
                // progress dialog.
                JsResource tag = (JsResource) task.tag;
                startDownload(tag);
            }
        });
    }




}
