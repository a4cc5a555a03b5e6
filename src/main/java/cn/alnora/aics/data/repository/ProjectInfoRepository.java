/*
 * Fetches an app id's project info with one GET and turns the reply into a typed callback.
 * getProjectInfo picks the debug or release base URL from the component config, and the
 * asynchronous request hands the raw body back. The body is then parsed as a {code, msg, value}
 * envelope. Each outcome reaches the caller's callback: onSuccess with the value, or onError with
 * the transport's code, the reply's own code, or -1 for a body that cannot be used.
 */
package cn.alnora.aics.data.repository;

import android.app.Application;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSCallback;
import cn.alnora.aics.constants.UrlConstants;
import cn.alnora.aics.http.HttpRequest;
import cn.alnora.aics.mvvm.model.entity.AICSProjectInfo;
import cn.alnora.aics.mvvm.model.entity.AICSResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * The customer-service project of an app id: whether it forwards to the 7moor service, and its
 * access id there. The service answers {code, msg, value}, code 0 meaning success.
 */
public class ProjectInfoRepository {
    /**
     * The application is not kept, so the repository holds no state between calls.
     */
    public ProjectInfoRepository(Application application) {
    }

    public void getProjectInfo(String appId, AICSCallback<AICSProjectInfo> callback) {
        // A config that is not set yet counts as release, so the release base URL is used.
        boolean debug = AICSComponent.getConfig() != null && AICSComponent.getConfig().debug;
        String base = debug ? UrlConstants.BASE_URL_DEBUG : UrlConstants.BASE_URL;
        // The app id is appended to the path as given, with no encoding.
        HttpRequest.create().setUrl(base + UrlConstants.PROJECT_SUB_PATH + appId).buildGet()
                .enqueue(new AICSCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        AICSResponse<AICSProjectInfo> response;
                        try {
                            // The anonymous TypeToken subclass keeps the generic argument at run
                            // time, so value is parsed as AICSProjectInfo rather than a map. An
                            // empty body makes Gson return null, which the check below handles.
                            response = new Gson().fromJson(body,
                                    new TypeToken<AICSResponse<AICSProjectInfo>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            callback.onError(-1, e.getMessage());
                            return;
                        }
                        // A parsed reply with any code other than 0, e.g. 1001, goes to onError
                        // with that code and the reply's msg, and a null reply gets -1. With code
                        // 0 the value is passed on even if it is null.
                        if (response == null || response.code != 0) {
                            callback.onError(response == null ? -1 : response.code, response == null ? "empty response" : response.msg);
                        } else {
                            callback.onSuccess(response.value);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Transport failures keep the request's own code and message.
                        callback.onError(code, message);
                    }
                });
    }
}
