/*
 * Runs one stored HTTP request row as a POST through OkHttp, writes the outcome back to the Room
 * table and announces it on the default EventBus. The executor calls run with its pending queue,
 * and run acts only when the network is connected, a database exists and the row's status is 0. It
 * then parses the JSON payload for url, method, data and headers. A 200 reply sets status 1; other
 * codes either put the task back on the queue or set status 2 once retries reach maxRetry; payload
 * or JSON errors set status 2 with an error code. Tasks compare equal by key alone, and the queue
 * checks rely on this.
 */
package cn.alnora.course.study.requesttask.task;

import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.exception.RequestException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.localserver.LocalServerHandler;
import cn.alnora.course.study.requesttask.event.HttpRequestEvent;
import cn.alnora.repository.manager.RepositoryManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : post 的请求任务封装
 */
public class RequestTask implements ITask {
    public static final String TAG = "RequestTask";

    /**
     * The executor compares this value: among queued tasks with one key, the one with the larger
     * id is kept.
     */
    private long id;
    /**
     * The task's identity: equals and hashCode use only this, so tasks for different rows with the
     * same key count as the same in queue lookups.
     */
    private String key;
    private HttpRequest httpRequest;
    /**
     * When this is null, both run and cancel return without doing anything.
     */
    private AppDataBase appDataBase;

    public RequestTask(long id, String key, HttpRequest httpRequest) {
        this.id = id;
        this.key = key;
        this.httpRequest = httpRequest;
        appDataBase = AppDataBase.getInstance(AppContextHolder.getAppContext());
    }

    /**
     * 发送请求结果事件
     */
    private void sendHttpResultEvent(HttpRequest httpRequest) {
        HttpRequestEvent httpRequestEvent = new HttpRequestEvent();
        httpRequestEvent.code = httpRequest.getCode();
        httpRequestEvent.id = httpRequest.getId();
        httpRequestEvent.reqId = httpRequest.getReqId();
        // Status 1 puts the stored text in response; any other status puts it in errorMsg, so
        // listeners read a failure reason from there.
        if (httpRequest.getStatus() == 1) {
            httpRequestEvent.response = httpRequest.getResponse();
        } else {
            httpRequestEvent.errorMsg = httpRequest.getResponse();
        }
        LogUtils.debug(TAG," post request event : " + httpRequest.getReqId() + " request id : " + httpRequest.getId());
        EventBus.getDefault().post(httpRequestEvent);
    }

    @Override
    public void cancel(BlockingQueue<ITask> taskQueue) {
        if (appDataBase == null) {
            return;
        }
        // Sets code 205 and status 3 on the row and saves it; unlike the failure paths, no result
        // event is posted.
        httpRequest.setCode(205);
        httpRequest.setStatus(3);
        int result = appDataBase.httpRequestDao().update(httpRequest);
        LogUtils.info(TAG, " task cancel : " + result);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RequestTask.class != obj.getClass()) {
            return false;
        }
        RequestTask task = (RequestTask) obj;
        // Only key is compared, not id, so contains and remove on a queue match any task with the
        // same key; a null key throws here and in hashCode.
        return this.key.equals(task.key);
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void run(BlockingQueue<ITask> taskQueue) {
        LogUtils.debug(TAG, "  request task start");
        // When offline, this run ends with the row unchanged and the task not put back on the
        // queue.
        if (NetworkUtils.isConnected()) {
            LogUtils.debug(TAG, "  request task id : " + id + (httpRequest == null ? "null" : " status : " + httpRequest
                    .getStatus()));
            if (httpRequest == null) {
                return;
            }
            if (appDataBase == null) {
                LogUtils.debug(TAG, "  appDataBase is null : ");
                return;
            }
            try {
                //请求状态为未执行
                if (httpRequest.getStatus() == 0) {
                    // Only status 0 rows are sent. An empty payload throws code 100, which the
                    // catch below turns into status 2 and an event.
                    if (TextUtils.isEmpty(httpRequest.getPayload())) {
                        throw new RequestException(" payload is empty ", 100);
                    }
                    //如果是可重复请求，判断库中是否存在
                    if (httpRequest.getIsRepetition() == 1 && appDataBase.httpRequestDao().selectById(httpRequest
                            .getId()) == null) {
                        // A repeatable request whose row is no longer found by id is dropped
                        // silently, with no update and no event.
                        return;
                    }
                    String payload = httpRequest.getPayload();
                    if (!TextUtils.isEmpty(payload)) {
                        //转成json格式
                        JSONObject payloadJson = new JSONObject(payload);
                        //获取请求头
                        JSONObject headJson = payloadJson.optJSONObject("headers");
                        //请求方法
                        String requestMethod = payloadJson.optString("method");
                        //请求参数
                        String requestData = payloadJson.optString("data");
                        //后台请求地址
                        String url = payloadJson.optString("url");
                        //如果本地有映射地址，则替换请求地址为该映射地址
                        url = LocalServerHandler.matchUrlMap(LocalServerConfig.getInstance().getCurrentMap().map, url);
                        // The check comes after mapping, so it tests the url that would actually
                        // be sent.
                        if (TextUtils.isEmpty(url)) {
                            throw new RequestException(" url is empty ", 101);
                        }
                        // The method must equal "POST" exactly, including case; anything else
                        // fails with code 102.
                        if (TextUtils.isEmpty(requestMethod) || !"POST".equals(requestMethod)) {
                            throw new RequestException(" no post request ", 102);
                        }
                        OkHttpClient httpClient = RepositoryManager.INSTANCE
                                .obtainRepositoryComponent(AppContextHolder.getAppContext()).okHttpClient();
                        Request.Builder builder = new Request.Builder()
                                .url(url);
                        if (!TextUtils.isEmpty(requestData)) {
                            // With empty data no body is attached, and the builder keeps OkHttp's
                            // default GET method.
                            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData));
                        }
                        LogUtils.debug(TAG, " request url : " + url);
                        LogUtils.debug(TAG, " request method : " + requestMethod);
                        LogUtils.debug(TAG, " request data : " + requestData);
                        if (headJson != null) {
                            Iterator<String> headKey = headJson.keys();
                            while (headKey.hasNext()) {
                                String key = headKey.next();
                                // optString turns non-string header values into their text form;
                                // only the header name is logged, not its value.
                                String value = headJson.optString(key);
                                LogUtils.debug(TAG, " request head : " + " key : " + key);
                                builder.addHeader(key, value);
                            }
                        }
                        Call call = httpClient.newCall(builder.build());
                        // execute blocks this executor thread until the reply arrives; a transport
                        // failure throws IOException, which is caught below.
                        Response response = call.execute();
                        Response response1 = response.newBuilder().build();
                        // The body is read once as a string; the log below prints only its length
                        // when it exceeds 1000 characters.
                        String body = response1.body().string();
                        int code = response1.code();
                        int retryTimes = httpRequest.getRetryTimes();
                        LogUtils.debug(TAG, " response code : " + code + " retryTimes : " + retryTimes + "  body : " + (body
                                .length() > 1000 ? body.length() : body));
                        if (code == 200) {
                            LogUtils.debug(TAG, "  request task : succeed ");
                            //请求成功
                            httpRequest.setStatus(1);
                            // A success still counts as an attempt, so retryTimes records how many
                            // sends were made.
                            retryTimes++;
                            httpRequest.setRetryTimes(retryTimes);
                            httpRequest.setResponse(body);
                        } else { //失败
                            int maxRetry = httpRequest.getMaxRetry();
                            //现在失败的次数 是否超过最大次数
                            retryTimes++;
                            // retryTimes is raised before the test. With maxRetry 3 and 1 earlier
                            // try, this attempt makes 2 and the task is retried; the next failure
                            // makes 3, and 3 <= 3 sets status 2.
                            if (maxRetry <= retryTimes) {
                                LogUtils.debug(TAG, "  request task : fail " + retryTimes);
                                //请求失败
                                httpRequest.setStatus(2);
                                httpRequest.setResponse("request fail");
                                httpRequest.setRetryTimes(retryTimes);
                            } else {
                                LogUtils.debug(TAG, "  request task : retry " + retryTimes);
                                httpRequest.setResponse("");
                                httpRequest.setRetryTimes(retryTimes);
                                // contains matches by key. If a task with this key is already
                                // waiting, this one gets status 3 instead of being queued twice;
                                // otherwise it goes back on the queue with status still 0.
                                if (taskQueue.contains(this)) {
                                    httpRequest.setStatus(3);
                                } else {
                                    taskQueue.add(this);
                                }
                            }
                        }

                        httpRequest.setCode(code);
                        int result = appDataBase.httpRequestDao().update(httpRequest);
                        // A task put back for a retry keeps status 0, so no event fires until it
                        // ends in success, failure or status 3.
                        if (httpRequest.getStatus() != 0) {
                            sendHttpResultEvent(httpRequest);
                        }
                        LogUtils.debug(TAG, "  update data  : " + result);
                    }
                }
            } catch (RequestException e) {
                // Payload, url and method errors are final: status 2 with the exception's code,
                // one more attempt counted, and no requeue.
                httpRequest.setStatus(2);
                httpRequest.setCode(e.getErrorCode());
                int retryTimes = httpRequest.getRetryTimes();
                retryTimes++;
                httpRequest.setRetryTimes(retryTimes);
                httpRequest.setResponse(e.getMessage());
                int result = appDataBase.httpRequestDao().update(httpRequest);
                sendHttpResultEvent(httpRequest);
                LogUtils.info(TAG, " update data error : " + result);
                LogUtils.info(TAG, " error msg : " + e.getMessage());
            } catch (IOException e) {
                // Transport errors change nothing in the row or the queue, and no event is posted.
                LogUtils.info(TAG, "  request task error : " + e.getMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                httpRequest.setStatus(2);
                // Malformed payload JSON is recorded as code 103 and handled like the checks
                // above.
                httpRequest.setCode(103);
                int retryTimes = httpRequest.getRetryTimes();
                retryTimes++;
                httpRequest.setRetryTimes(retryTimes);
                httpRequest.setResponse(e.getMessage());
                int result = appDataBase.httpRequestDao().update(httpRequest);
                sendHttpResultEvent(httpRequest);
                LogUtils.info(TAG, " update data error : " + result);
                LogUtils.info(TAG, " error msg : " + e.getMessage());
                //TODO  这里catch到错误 是json 转化错误，数据应该是什么样的，是否和之前存进去的数据一样
                e.printStackTrace();
            }
        }
    }
}
