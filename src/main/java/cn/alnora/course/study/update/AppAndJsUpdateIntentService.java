/*
 * Decides, from the UpdateInfo that UpdateInterceptor puts in the "extra_data_1" extra, whether to
 * prompt an app update or to open UpdateJsActivity for the three JS modules. onHandleIntent looks
 * at the app string first, and the JS check runs only when that string is empty or the update
 * checker says to skip the app update. Each header string is a space-separated list of tokens read
 * by position, with URLs percent-decoded and the last field Base64-decoded. The request's
 * UpdateInfo is kept in a field that checkJsUpdate reads. Once forceUpdate is set to true, nothing
 * in this class sets it back to false.
 */
package cn.alnora.course.study.update;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.course.study.mvvm.view.activity.UpdateJsActivity;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.update.UpdateManager;
import cn.alnora.update.entity.UpdateEntity;
import cn.alnora.update.service.DownloadService;

import java.util.Calendar;

public class AppAndJsUpdateIntentService extends IntentService {

    public static final String TAG = AppAndJsUpdateIntentService.class.getSimpleName();

    /**
     * Set at the start of each onHandleIntent; checkJsUpdate reads it, so checkJsUpdate must only
     * run after that assignment.
     */
    private UpdateInfo updateInfo;

    public static final String SEPARATOR = " ";

    /**
     * Becomes true when any parsed JS resource has isForce == 1. It is a field, not a local, so a
     * true value carries over to later requests handled by the same service instance.
     */
    private boolean forceUpdate;

    public AppAndJsUpdateIntentService() {
        super("AppAndJsUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtils.verboseWithTag(TAG, " onHandleIntent ");

        // The extra is the UpdateInfo built by UpdateInterceptor; a missing extra ends the
        // request.
        updateInfo = (UpdateInfo) intent.getSerializableExtra("extra_data_1");

        if(updateInfo == null) {
            return;
        }

        try {

            if (!TextUtils.isEmpty(updateInfo.appStr)) {
                String appStr = updateInfo.appStr;
                appStr = appStr.trim();
                // Only the first two tokens are used here: the first is passed to the update
                // checker and the second is the force flag.
                String[] arr = appStr.split(SEPARATOR);
                String downloadAddress = "";
                if (arr.length > 0) {
                    downloadAddress = arr[0];
                }

                String forceStr = "";
                if (arr.length > 1) {
                    forceStr = arr[1];
                }
                // Integer.valueOf throws when the second token is missing ("") or is not a number.
                // The catch below then ends the request with neither an app prompt nor a JS check.
                // For "abc 1" the flag is 1 and the app prompt is shown directly.
                int isForce = Integer.valueOf(forceStr);
                if (isForce == 1) {
                    showAppUpdate(updateInfo.appStr);
                } else {
                    // When the checker says to skip the app update, the JS modules are checked
                    // instead, so a request leads to at most one of the two prompts.
                    boolean isSame = UpdateManager.getInstance().getUpdateChecker().shouldSkipUpdate(this, downloadAddress);
                    if (isSame) {
                        checkJsUpdate();
                    } else {
                        showAppUpdate(updateInfo.appStr);
                    }
                }
            } else {
                checkJsUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugWithTag(TAG, e.getMessage());
        }
    }

    /**
     * Checks the ucontent, uex and preview js updates.
     */
    private void checkJsUpdate() {

        // While the "init_web_file_is_initializing" preference is true, no JS prompt is shown,
        // whatever the force flags say.
        Boolean isInitializing = PreferenceUtils.getBooleanWithDefault("init_web_file_is_initializing", false);
        LogUtils.verboseWithTag(TAG, " Server base file is Initializing : " + isInitializing);
        if(isInitializing) {
            return;
        }

        // With all three strings empty there is nothing to offer. Any one non-empty string is
        // enough to continue, and parseJsResource returns null for the empty ones.
        if (TextUtils.isEmpty(updateInfo.ucontentJsStr) && TextUtils.isEmpty(updateInfo.uexJsStr) && TextUtils.isEmpty(updateInfo.previewJsStr)) {
            return;
        }

        JsResource ucontentJsResource = parseJsResource(updateInfo.ucontentJsStr);
        JsResource uexJsResource = parseJsResource(updateInfo.uexJsStr);
        JsResource previewJsResource = parseJsResource(updateInfo.previewJsStr);

        // Both values are day-of-year numbers from 1 to 366, and the stored one is -1 when none is
        // set. Only the day is compared, so a stored 45 matches day 45 of any year.
        int jsIgnoreDay = UpdatePrefs.getIgnoreDay();
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        if(ucontentJsResource != null && ucontentJsResource.isForce == 1) {
            forceUpdate = true;
        }
        if(uexJsResource != null &&  uexJsResource.isForce == 1) {
            forceUpdate = true;
        }

        if(previewJsResource != null && previewJsResource.isForce == 1) {
            forceUpdate = true;
        }

        LogUtils.verboseWithTag(TAG, " jsIgnoreDay : " + jsIgnoreDay + " currentDay : " + currentDay + " totalIsForce : " + forceUpdate);

        // A forced module clears the stored ignore day and shows the prompt even on an ignored
        // day. Otherwise the prompt is skipped when today is the ignored day.
        if(forceUpdate) {
            UpdatePrefs.clearIgnoreDay();
        } else {
            if(jsIgnoreDay == currentDay) {
                return;
            }
        }

        SystemClock.sleep(1000);

        // The bundle carries all three resources, any of which may be null, to UpdateJsActivity
        // under the same "extra_data_1" key.
        JsResourceBundle jsResourceBundle = new JsResourceBundle();

        jsResourceBundle.ucontentJsResource = ucontentJsResource;
        jsResourceBundle.uexJsResource = uexJsResource;
        jsResourceBundle.previewJsResource = previewJsResource;

        Application application = AppContextHolder.getApplication();
        Intent gotoUpdateIntent = new Intent(application, UpdateJsActivity.class);
        gotoUpdateIntent.putExtra("extra_data_1", jsResourceBundle);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context, not from an activity.
        gotoUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        application.startActivity(gotoUpdateIntent);
    }

    /**
     * Builds an UpdateEntity from the app header string. Its tokens, by position, are version
     * code, force flag, version name, percent-encoded download URL, percent-encoded size and
     * Base64 update text, and each missing token defaults to "". Any parse failure is caught and
     * yields null. For "12 0 1.2 a%2Fb.apk" it gives version code 12, not forced, version name 1.2
     * and URL a/b.apk.
     */
    private UpdateEntity parseAppUpdateEntity(String appStr) {

        try {
            UpdateEntity updateEntity = new UpdateEntity();
            String content;
            String downloadAddress;
            String forceStr;
            String versionName;
            String versionCodeStr;
            String appSizeStr = "";

            appStr = appStr.trim();
            String[] arr = appStr.split(SEPARATOR);
            versionCodeStr = "";
            if (arr.length > 0) {
                versionCodeStr = arr[0];
            }
            forceStr = "";
            if (arr.length > 1) {
                forceStr = arr[1];
            }
            versionName = "";
            if (arr.length > 2) {
                versionName = arr[2];
            }

            downloadAddress = "";
            if (arr.length > 3) {
                downloadAddress = arr[3];
                downloadAddress = Uri.decode(downloadAddress);
            }

            if (arr.length > 4) {
                appSizeStr = arr[4];
                appSizeStr = Uri.decode(appSizeStr);
            }
            content = "";
            if (arr.length > 5) {
                content = arr[5];
                byte[] data = Base64.decode(content, Base64.NO_WRAP);
                content = new String(data);
            }

            // Both values must be integers, so a string with fewer than two tokens fails here and
            // the method returns null.
            int versionCode = Integer.valueOf(versionCodeStr);
            int isForce = Integer.valueOf(forceStr);

            updateEntity.setDownloadUrl(downloadAddress);
            updateEntity.setForce(isForce == 1);
            updateEntity.setVersionCode(versionCode);
            updateEntity.setVersionName(versionName);
            updateEntity.setUpdateContent(content);
            // Every parsed entity is marked as having an update, with automatic and silent install
            // turned off.
            updateEntity.setHasUpdate(true);
            updateEntity.setIsAutoInstall(false);
            updateEntity.setIsSilent(false);
            return updateEntity;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parse the JS file version message obtained from the response header.
     *
     * @param jsStr the JS file description string
     */
    private JsResource parseJsResource(String jsStr) {

        // Returns null for an empty string, which callers treat as no update for that module.
        if (TextUtils.isEmpty(jsStr)) {
            return null;
        }

        String version;
        String isForce;
        String fileSize;
        String md5;
        String downloadUrl1;
        String downloadUrl2;
        String updateDesc;

        jsStr = jsStr.trim();
        // Tokens, by position, are version, force flag, file size, MD5, two percent-encoded
        // download URLs and a Base64 description, each "" when absent. Unlike
        // parseAppUpdateEntity, this method catches nothing, so a missing or non-numeric version,
        // flag or size makes Long.valueOf or Integer.valueOf throw to the caller. For "7 1 2048
        // ab12" it yields version 7, forced, size 2048, MD5 ab12 and empty URLs.
        String[] arr = jsStr.split(SEPARATOR);

        version = "";
        if (arr.length > 0) {
            version = arr[0];
        }
        isForce = "";
        if (arr.length > 1) {
            isForce = arr[1];
        }
        fileSize = "";
        if (arr.length > 2) {
            fileSize = arr[2];
        }
        md5 = "";
        if (arr.length > 3) {
            md5 = arr[3];
        }

        downloadUrl1 = "";
        if (arr.length > 4) {
            downloadUrl1 = arr[4];
            downloadUrl1 = Uri.decode(downloadUrl1);
        }

        downloadUrl2 = "";
        if (arr.length > 5) {
            downloadUrl2 = arr[5];
            downloadUrl2 = Uri.decode(downloadUrl2);
        }

        updateDesc = "";
        if (arr.length > 6) {
            updateDesc = arr[6];
            byte[] data = Base64.decode(updateDesc, Base64.NO_WRAP);
            updateDesc = new String(data);
        }

        // type and unZipPath are left unset here; JsUpdateManager later reads unZipPath as the
        // unzip target.
        JsResource jsResource = new JsResource();
        jsResource.version = Long.valueOf(version);
        jsResource.isForce = Integer.valueOf(isForce);
        jsResource.fileSize = Long.valueOf(fileSize);
        jsResource.md5 = md5;
        jsResource.downloadUrl1 = downloadUrl1;
        jsResource.downloadUrl2 = downloadUrl2;
        jsResource.updateDesc = updateDesc;

        return jsResource;
    }

    private void showAppUpdate(String appStr) {

        SystemClock.sleep(1000);
        LogUtils.verboseWithTag(TAG, " app update ");

        // No new prompt is shown while a download or an update is already in progress.
        if(DownloadService.isRunning() || UpdateManager.getInstance().isUpdating()) {
            LogUtils.verboseWithTag(TAG, " app update running ");
            return;
        }

        // The prompt needs a tracked current activity; with none, the update is dropped for this
        // request.
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        if(currentActivity == null) {
            return;
        }

        AppUpdateCallback updateCallback = null;
        // A FragmentActivity gets the fragment-manager callback, so the prompt appears as a dialog
        // fragment; any other activity gets the plain dialog callback.
        if(currentActivity instanceof FragmentActivity){
            updateCallback = new AppUpdateCallback(((FragmentActivity) currentActivity).getSupportFragmentManager());
        } else if(currentActivity instanceof Activity) {
            updateCallback = new AppUpdateCallback(currentActivity);
        }

        // parseAppUpdateEntity returns null on malformed input, and that value is passed to update
        // unchanged.
        UpdateEntity updateEntity = parseAppUpdateEntity(appStr);
        UpdateManager.newBuilder(currentActivity)
                .promptListener(updateCallback)
                .build()
                .update(updateEntity);
    }
}
