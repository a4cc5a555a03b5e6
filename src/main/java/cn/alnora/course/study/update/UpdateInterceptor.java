/*
 * OkHttp interceptor that lets each request proceed unchanged, then reads the response headers and
 * starts background work from them. When both "x-uni-cap-t" and "x-uni-cap-u" are non-empty, it
 * starts UnusualInterceptorIntentService with the URL and returns without looking at the update
 * headers. Otherwise, if any of the four update headers is non-empty, it starts
 * AppAndJsUpdateIntentService with those headers in an UpdateInfo. The response is always returned
 * as received.
 */
package cn.alnora.course.study.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.course.study.service.UnusualInterceptorIntentService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateInterceptor implements Interceptor {

    public static final String TAG = "d";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        String appUpdateStr = response.header("uni-app-update");
        String ucontentJsUpdateStr = response.header("uni-js-update-ucontent");
        String uexJsUpdateStr = response.header("uni-js-update-uex");
        String previewJsUpdateStr = response.header("uni-js-update-preview");
        // Only the value of the u header is forwarded; the t header only has to be present and
        // non-empty.
        String xUniCapt = response.header("x-uni-cap-t");
        String xUniCapu = response.header("x-uni-cap-u");

        LogUtils.verboseWithTag(TAG, " x-uni-cap- : " + xUniCapt);
        LogUtils.verboseWithTag(TAG, " x-uni-cap-u : " + xUniCapu);
        if(!TextUtils.isEmpty(xUniCapt) && !TextUtils.isEmpty(xUniCapu)) {
            Context context = UiUtils.getAppContext();
            Intent intent = new Intent(context, UnusualInterceptorIntentService.class);
            intent.putExtra("x-uni-cap-u", xUniCapu);
            ServiceStarter.startService(context, intent);
            return response;
        }

        LogUtils.verboseWithTag(TAG, " uni-app-update : " + appUpdateStr);
        LogUtils.verboseWithTag(TAG, " uni-js-update-ucontent : " + ucontentJsUpdateStr);
        LogUtils.verboseWithTag(TAG, " uni-js-update-uex : " + uexJsUpdateStr);
        LogUtils.verboseWithTag(TAG, " uni-js-update-preview : " + previewJsUpdateStr);

        // Empty headers stay null or empty in UpdateInfo, and the update service treats those as
        // no update for that part. Each matching response starts the service again, so repeated
        // responses are queued there, not merged here.
        if (!(TextUtils.isEmpty(appUpdateStr)
                && TextUtils.isEmpty(ucontentJsUpdateStr)
                && TextUtils.isEmpty(uexJsUpdateStr)
                && TextUtils.isEmpty(previewJsUpdateStr))) {

            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.appStr = appUpdateStr;
            updateInfo.ucontentJsStr = ucontentJsUpdateStr;
            updateInfo.uexJsStr = uexJsUpdateStr;
            updateInfo.previewJsStr = previewJsUpdateStr;

            Context context = UiUtils.getAppContext();
            Intent intent = new Intent(context, AppAndJsUpdateIntentService.class);
            intent.putExtra("extra_data_1", updateInfo);
            ServiceStarter.startService(context, intent);
        }

        return response;
    }
}
