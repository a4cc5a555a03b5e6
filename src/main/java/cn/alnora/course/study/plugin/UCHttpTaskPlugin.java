/*
 * Bridges queued background HTTP requests between the web layer and a Room table.
 * backgroundRequest stores a request row and, when the network is connected, hands it with its new
 * row id to ServiceConnector. backgroundResponse keeps a long-lived callback and at once drains
 * the rows returned by selectMinStatus(0) into it. backgroundCancel deletes rows by reqId. Later
 * results arrive as HttpRequestEvent on the EventBus and are pushed through the same stored
 * callback, and the delivered rows are then deleted. initialize must run first, since it registers
 * with the bus and opens the database that execute checks before any action.
 */
package cn.alnora.course.study.plugin;

import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.requesttask.event.HttpRequestEvent;
import cn.alnora.course.study.service2.ServiceConnector;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台任务-插件
 */
@SuppressWarnings("unused")
public class UCHttpTaskPlugin extends CordovaPlugin {

    private static final String TAG = UCHttpTaskPlugin.class.getSimpleName();

    /**
     * 错误信息
     */
    private static final String RESULT_ERROR = "error";
    /**
     * Http请求成功时的响应内容
     */
    private static final String RESULT_RESPONSE = "response";
    /**
     * 请求包体
     */
    private static final String RESULT_PAYLOAD = "payload";
    /**
     * 返回的状态码
     */
    private static final String RESULT_CODE = "code";

    /**
     * 数据库为空
     */
    private static final int STATUS_DATABASE_EMPTY = 1;
    /**
     * 参数为空
     */
    private static final int STATUS_ARGS_EMPTY = 2;
    /**
     * 保存失败
     */
    private static final int STATUS_INSERT_FAIL = 3;
    /**
     * 删除失败
     */
    private static final int STATUS_DELETE_FAIL = 4;
    /**
     * 任务不存在
     */
    private static final int STATUS_TASK_NOT_EXIST = 5;
    /**
     * 删除成功
     */
    private static final int STATUS_SUCCEED_DELETE = 6;

    /**
     * Shared reply object, created once and reused: its keys are overwritten but never cleared, so
     * a reply can still carry a payload key put there by an earlier failure.
     */
    private JSONObject result;
    /**
     * Set in initialize from AppDataBase.getInstance; while it is null, execute stops every action
     * at the database-empty check.
     */
    private AppDataBase appDataBase;
    /**
     * Callback saved by the last backgroundResponse call; results go out with keepCallback true so
     * the JavaScript side keeps receiving on it. Until backgroundResponse runs it is null, and
     * failure replies and event results are not sent anywhere.
     */
    private CallbackContext responseCallback;

    //后台请求参数示例
    private String args = "[\"us::u10g273\",{\"method\":\"POST\",\"url\":\"/api/mobile/user_module/course-v1:exampleorg+001+2017_T1/u10g273/\",\"headers\":{\"X-ANNOTATOR-AUTH-TOKEN\":\"<AUTH_TOKEN>\",\"Content-type\":\"application/json\"},\"date\":1501753236374,\"data\":\"{\\\"state\\\":{\\\"__EXTEND_DATA__\\\":{\\\"commit\\\":\\\"20170803174032813371\\\",\\\"base\\\":\\\"20170803173913515937\\\",\\\"__SUMMARY__\\\":{\\\"answerList\\\":{\\\"0\\\":{\\\"student_answer\\\":\\\"\\\",\\\"pct\\\":0,\\\"ext\\\":{},\\\"score\\\":0,\\\"signature\\\":\\\"cba44fa9c802cb8f7825859b1212b865\\\",\\\"isRight\\\":false,\\\"isDone\\\":false},\\\"1\\\":{\\\"student_answer\\\":\\\"sdddc\\\",\\\"isDone\\\":true,\\\"isRight\\\":false,\\\"pct\\\":0,\\\"score\\\":0,\\\"signature\\\":\\\"dc4cf8321e1fccd9870db4c2a3989e87\\\",\\\"ext\\\":null},\\\"2\\\":{\\\"student_answer\\\":\\\"ccccq\\\",\\\"isDone\\\":true,\\\"isRight\\\":false,\\\"pct\\\":0,\\\"score\\\":0,\\\"signature\\\":\\\"dc4cf8321e1fccd9870db4c2a3989e87\\\",\\\"ext\\\":null},\\\"3\\\":{\\\"student_answer\\\":\\\"b\\\",\\\"isDone\\\":true,\\\"isRight\\\":false,\\\"pct\\\":0,\\\"score\\\":0,\\\"signature\\\":\\\"dc4cf8321e1fccd9870db4c2a3989e87\\\",\\\"ext\\\":null},\\\"4\\\":{\\\"student_answer\\\":\\\"cc\\\",\\\"isDone\\\":true,\\\"isRight\\\":false,\\\"pct\\\":0,\\\"score\\\":0,\\\"signature\\\":\\\"cba44fa9c802cb8f7825859b1212b865\\\",\\\"ext\\\":{}}}}},\\\"p_1\\\":{\\\"c_1_0\\\":{\\\"student_answers\\\":{\\\"0\\\":\\\"\\\",\\\"1\\\":\\\"sdddc\\\",\\\"2\\\":\\\"ccccq\\\",\\\"3\\\":\\\"b\\\",\\\"4\\\":\\\"cc\\\"}}}},\\\"base\\\":\\\"20170803174032813371\\\",\\\"force\\\":false}\"},2]";

    /**
     * Returns false only for unknown actions, so Cordova reports them as not found; every handled
     * path returns true, even when it reports an error through a callback.
     */
    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(TAG, " http task action: " + action + "  args length: " + args.length());

        if (null == result) {
            result = new JSONObject();
        }

        // The error goes to the stored response callback, not to this call's callbackContext, with
        // keepCallback false so that channel closes after it.
        if (null == appDataBase) {
            result.put(RESULT_CODE, STATUS_DATABASE_EMPTY);
            result.put(RESULT_ERROR, cordova.getActivity().getString(R.string.cors_plugin_http_error_database_empty));
            if (null != responseCallback) {
                PluginResult t = new PluginResult(PluginResult.Status.ERROR, result);
                t.setKeepCallback(false);
                responseCallback.sendPluginResult(t);
            }
            return true;
        }

        switch (action) {
            case "backgroundRequest":
                // Arguments are positional and the casts need exact types: a String reqId, a
                // JSONObject payload, then an int retry count.
                String reqId = (String) args.get(0);
                JSONObject payload = (JSONObject) args.get(1);
                int maxRetry = (int) args.get(2);
                HttpRequest request = new HttpRequest();
                // The request is rejected only when reqId is empty and payload is null together;
                // the error reply goes out on the response channel with keepCallback true, and
                // this call's own callbackContext gets no reply.
                if (TextUtils.isEmpty(reqId) && payload == null) {
                    result.put(RESULT_CODE, STATUS_ARGS_EMPTY);
                    result.put(RESULT_ERROR, cordova.getActivity().getString(R.string.cors_plugin_http_error_args_empty));
                    result.put(RESULT_PAYLOAD, payload);
                    if (null != responseCallback) {
                        PluginResult t = new PluginResult(PluginResult.Status.OK, result);
                        t.setKeepCallback(true);
                        responseCallback.sendPluginResult(t);
                    }
                    return true;
                }

                LogUtils.verboseWithTag(TAG, " reqId : " + reqId);
                LogUtils.verboseWithTag(TAG, " payload length : " + payload.toString().length());
                LogUtils.verboseWithTag(TAG, " maxRetry : " + maxRetry);

                //参数无误
                request.setReqId(reqId);
                // The payload is stored as JSON text; the response paths parse it back with new
                // JSONObject.
                request.setPayload(payload.toString());
                request.setMaxRetry(maxRetry);

                //判断是否已存在
                List<HttpRequest> repeat = appDataBase.httpRequestDao().selectByReqId(reqId);
                if (null != repeat && repeat.size() > 0) {
                    request.setIsRepetition(1);
                }
                // Room's insert returns the new row id, so a positive value means success, and the
                // same value becomes the request's id before it is handed to the service.
                long status = appDataBase.httpRequestDao().insert(request);
                LogUtils.debugWithTag(TAG, "  insert status " + status);
                if (status > 0) {
                    //保存成功
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, " save succeed "));
                    //添加任务队列
                    if (NetworkUtils.isConnected()) {
                        // The id is set only on the connected path, so the service gets a request
                        // that matches its stored row; when offline nothing is queued here and the
                        // row stays in the table.
                        request.setId(status);
                        ServiceConnector.getInstance().bindRequestTask(AppContextHolder.getContext(), request);
                    }
                } else {
                    // An insert failure is reported on the response channel with the payload
                    // echoed back, so the web side can tell which request failed.
                    result.put(RESULT_CODE, STATUS_INSERT_FAIL);
                    result.put(RESULT_ERROR, cordova.getActivity().getString(R.string.cors_plugin_http_error_save_fail));
                    result.put(RESULT_PAYLOAD, payload);
                    if (null != responseCallback) {
                        PluginResult t = new PluginResult(PluginResult.Status.OK, result);
                        t.setKeepCallback(true);
                        responseCallback.sendPluginResult(t);
                    }
                }
                break;
            case "backgroundResponse":
                // Replaces any earlier response callback; later HttpRequestEvent results are sent
                // to this one.
                responseCallback = callbackContext;
                //立即取一次数据
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on Cordova's thread pool, off the WebView thread. Each selected row
                        // is sent as its own message with keepCallback true, and then all sent
                        // rows are deleted in one call, so a later drain does not send them again.
                        List<HttpRequest> requestList = appDataBase.httpRequestDao().selectMinStatus(0);
                        if (null == requestList) {
                            requestList = new ArrayList<>();
                        }
                        for (int i = 0; i < requestList.size(); i++) {
                            HttpRequest item = requestList.get(i);
                            JSONObject temp = new JSONObject();
                            try {
                                temp.put("id", item.getReqId());
                                // Status 0 is reported as code 205 instead of the stored code.
                                // Statuses 1 and 2 add the stored response under response or
                                // error; other statuses carry neither. E.g. a row with status 2
                                // and stored response X yields {id, code, payload, error: X}.
                                temp.put(RESULT_CODE, item.getStatus() == 0 ? 205 : item.getCode());
                                temp.put(RESULT_PAYLOAD, new JSONObject(item.getPayload()));
                                if (item.getStatus() == 1) {
                                    temp.put(RESULT_RESPONSE, item.getResponse());
                                } else if (item.getStatus() == 2) {
                                    temp.put(RESULT_ERROR, item.getResponse());
                                }
                            } catch (JSONException e) {
                                // A JSON failure is only logged; the partly filled object is still
                                // sent and the row is still deleted.
                                e.printStackTrace();
                                LogUtils.debugWithTag(TAG, " json error : " + e.getMessage());
                            }
                            PluginResult plugmessage = new PluginResult(PluginResult.Status.OK, temp);
                            plugmessage.setKeepCallback(true);
                            callbackContext.sendPluginResult(plugmessage);
                            LogUtils.verboseWithTag(TAG, " response result id : " + item.getId() + " request reqId : " + item.getReqId() + " status : " + item.getStatus());
                        }
                        if (requestList.size() == 0) {
                            return;
                        }
                        // Deletes exactly the rows that were just sent, by passing them back as
                        // entities.
                        int delete = appDataBase.httpRequestDao().delete(requestList.toArray(new HttpRequest[0]));
                        LogUtils.debugWithTag(TAG, " delete list : " + delete);
                    }
                });
                break;
            case "backgroundCancel":
                // Cancel deletes every row with this reqId, including repeated ones. The reply is
                // a bare status number (2, 5, 6 or 4) sent on this call's callback, not a JSON
                // object.
                String reqId1 = (String) args.get(0);
                if (TextUtils.isEmpty(reqId1)) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, STATUS_ARGS_EMPTY));
                    return true;
                }
                List<HttpRequest> cancelList = appDataBase.httpRequestDao().selectByReqId(reqId1);
                if (null == cancelList || cancelList.size() == 0) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, STATUS_TASK_NOT_EXIST));
                } else {
                    int cancel = appDataBase.httpRequestDao().delete(cancelList.toArray(new HttpRequest[0]));
                    if (cancel > 0) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, STATUS_SUCCEED_DELETE));
                    } else {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, STATUS_DELETE_FAIL));
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returning null gives no opinion, so other plugins and the default policy decide.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    /**
     * 订阅事件
     *
     * @param event 事件实体类
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @SuppressWarnings({"unused", "UnusedParameters"})
    public void httpResult(HttpRequestEvent event) {
        // Runs on the posting thread (ThreadMode.POSTING), so the query and delete below run on
        // whichever thread posts the event.
        LogUtils.verboseWithTag(TAG, " http request event : " + (event == null ? "null" : event.id));
        // Events that arrive before backgroundResponse has supplied a callback are skipped, and
        // their rows are not deleted here.
        if (null == responseCallback) {
            return;
        }

        if (event == null) {
            return;
        }

        //查找请求集合
        List<HttpRequest> requestList = appDataBase.httpRequestDao().selectIdAndReqId(event.reqId, event.id);

        // Rows are matched by both the event's reqId and its id, and each is sent in the same
        // message format as the backgroundResponse drain.
        if (null == requestList) {
            requestList = new ArrayList<>();
        }

        LogUtils.verboseWithTag(TAG, " request size : " + requestList.size());

        for (int i = 0; i < requestList.size(); i++) {
            HttpRequest item = requestList.get(i);
            JSONObject temp = new JSONObject();

            try {
                temp.put("id", item.getReqId());
                // Same mapping as the drain: status 0 becomes code 205.
                temp.put(RESULT_CODE, item.getStatus() == 0 ? 205 : item.getCode());
                temp.put(RESULT_PAYLOAD, new JSONObject(item.getPayload()));
                if (item.getStatus() == 1) {
                    temp.put(RESULT_RESPONSE, item.getResponse());
                } else if (item.getStatus() == 2) {
                    temp.put(RESULT_ERROR, item.getResponse());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.debugWithTag(TAG, " json error : " + e.getMessage());
            }

            PluginResult plugmessage = new PluginResult(PluginResult.Status.OK, temp);
            plugmessage.setKeepCallback(true);
            // Sent through the stored callback rather than a per-call context, with keepCallback
            // true so the channel stays open.
            responseCallback.sendPluginResult(plugmessage);
            LogUtils.verboseWithTag(TAG, " result id : " + item.getId() + " request reqId : " + item.getReqId() + " status : " + item.getStatus());
        }

        // Rows are deleted only after they have been sent, so they are not delivered twice.
        if (requestList.size() == 0) {
            return;
        }

        //删除数据集合
        int delete = appDataBase.httpRequestDao().delete(requestList.toArray(new HttpRequest[0]));
        LogUtils.verboseWithTag(TAG, " event delete : " + delete);
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Paired with unregister in onDestroy; without it httpResult is never called.
        EventBus.getDefault().register(this);

        // The database is opened here, so execute hits the database-empty branch only if it is
        // called before initialize.
        appDataBase = AppDataBase.getInstance(AppContextHolder.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
