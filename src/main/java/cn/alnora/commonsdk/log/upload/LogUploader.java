/*
 * Runs a loop that takes LogTasks from a blocking queue. Upload tasks are sent as they are. File
 * tasks ask LogEngine to hand the day's log file to a LogFileTask and upload the parsed records in
 * batches. Each upload is a PUT with a version header taken from config.uploadToken and a token
 * generated from the user's ssoId. A 200 reply with a body is parsed as a new LogConfig, saved
 * through LogStrategyManager and, once saved, passed to the service together with the old config.
 * sendFile blocks the loop on a latch, so tasks are handled one at a time.
 */
package cn.alnora.commonsdk.log.upload;

import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.log.LogService;
import cn.alnora.commonsdk.log.LogStrategyManager;
import cn.alnora.commonsdk.log.config.LogConfig;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.TokenUtils;
import cn.alnora.log.LogEngine;
import cn.alnora.repository.manager.RepositoryManager;

import com.google.gson.Gson;

import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class LogUploader implements Runnable {

    public static final String TAG = LogUploader.class.getSimpleName();
    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_UPLOAD_RETRY = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Ten minutes, the longest sendFile waits for one file's parsing and uploads.
     */
    public static final long TIMEOUT_SECONDS = 10 * 60;

    public static final String HEADER_LOG_VERSION = "x-uni-v-log";
    public static final String HEADER_TOKEN = "uni-jwt-token";

    private BlockingQueue<LogTask> queue;
    private LogService.LogBinder service;

    /**
     * stop() only clears this flag. A thread blocked in take() leaves the loop only after an
     * interrupt, when the catch sees the flag false.
     */
    private boolean running = true;

    private CountDownLatch latch;

    public LogUploader(LogService.LogBinder service, BlockingQueue<LogTask> queue) {
        this.service = service;
        this.queue = queue;
    }

    private static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    private void upload(LogTask task) {

        try {
            UserInfo user = UserSession.getUserInfo();
            // 从仓库中获取 网络请求
            RepositoryManager manager = RepositoryManager.INSTANCE;
            // The HTTP client comes from the shared repository component for the app context.
            OkHttpClient okHttpClient = manager.obtainRepositoryComponent(AppContextHolder.getContext()).getOkHttpClient();

            String path = "https://content.example/v1/log/app.gif";

            Request.Builder builder = new Request.Builder().url(path);

            // Without a config the version header is sent empty.
            builder.addHeader(HEADER_LOG_VERSION, task.config == null ? "" : task.config.uploadToken);
            // With no user, the token is generated from an empty string.
            String token = user != null ? user.ssoId : "";
            builder.addHeader(HEADER_TOKEN, TokenUtils.generateToken(token));

            // A null or empty payload is sent as an empty JSON array.
            if (!TextUtils.isEmpty(task.payload)) {
                builder.put(RequestBody.create(JSON_MEDIA_TYPE, task.payload));
            } else {
                builder.put(RequestBody.create(JSON_MEDIA_TYPE, "[]"));
            }
            Request requestPut = builder.build();
            Call call = okHttpClient.newCall(requestPut);
            Response response = call.execute();
            Response rsp = response.newBuilder()
                    .build();
            // Any exception from the call, the body or Gson is printed, and the strategy stays as
            // it was.
            String body = rsp.body().string();
            int code = rsp.code();

            LogUtils.verboseWithTag(TAG, " log response code : " + code + "  \n body : " + (body.length() > 1500 ? " content size " + body.length() : body));

            if (code != 200 || TextUtils.isEmpty(body)) return;
            LogConfig config1 = new Gson().fromJson(body, LogConfig.class);

            // The service is updated only when the new strategy was saved.
            if (!LogStrategyManager.getInstance().saveStrategy(config1)) return;
            if (service != null) service.updateStrategy(task.config, config1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        LogUtils.verboseWithTag(TAG, " log task run : " + running);

        while (running) {
            try {
                // take blocks until a task arrives. A task type other than the three constants is
                // ignored.
                LogTask task = queue.take();
                LogUtils.verboseWithTag(TAG, " log task type : " + task.taskType);

                if (task.taskType == TYPE_UPLOAD) {
                    upload(task);
                } else if (TYPE_UPLOAD_RETRY == task.taskType) {
                    upload(task);
                } else if (TYPE_FILE == task.taskType) {
                    // 根据配置发送解析日志文件
                    sendFile(task);
                }
            } catch (InterruptedException e) {
                LogUtils.debugWithTag(TAG, " log task run exception : " + e.getMessage() + " is running : " + running);
                if (running) continue;
                else break;
            }
        }
    }

    public void stop() {
        running = false;
    }

    private LogFileTask fileTask;

    /**
     * Logan 日志文件
     *
     * @param task {@link LogTask}
     */
    private void sendFile(LogTask task) {
        try {
            // A file task without levelFilter or a positive timestamp is dropped without any
            // upload.
            if (task.config == null || task.config.levelFilter == null || task.config.timestamp <= 0) {
                return;
            }
            // The log file is chosen by the DateUtils date of config.timestamp, passed as the only
            // argument to LogEngine.send.
            String[] arg = new String[]{DateUtils.formatDate(new Date(task.config.timestamp))};
            // 阻塞 等待解析结果
            latch = new CountDownLatch(1);
            fileTask = new LogFileTask(task.config);
            // 设置监听 结果返回
            fileTask.setOnSendListener(new LogFileTask.LogFileListener() {
                @Override
                public void onLogsReady(LinkedList<JSONArray> list) {
                    handleParsedLogs(task, list);
                    latch.countDown();
                }
            });
            // 开始解析日志
            LogEngine.send(arg, fileTask);
            // 等待解析
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析文件数据返回
     *
     * @param task {@link LogTask}
     * @param list 解析出的日志列表
     */
    private void handleParsedLogs(LogTask task, LinkedList<JSONArray> list) {

        // Each batch starts with a header row naming the five columns. Record size is counted in
        // string characters. Example: with maxBatchBytes 1000 and 400-character records, the third
        // record brings the total to 1200, and the header plus three records are uploaded. When
        // maxBatchBytes is 0 or less, everything goes in one final upload.
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            // 发送列表
            addHeaderRow(array);
            long contentBytes = 0;
            for (int i = 0; i < list.size(); i++) {
                JSONArray logArray = list.get(i);
                array.put(logArray);
                contentBytes = contentBytes + logArray.toString().length();
                if (task.config.maxBatchBytes > 0 && contentBytes >= task.config.maxBatchBytes) {
                    task.payload = array.toString();
                    upload(task);
                    array = new JSONArray();
                    addHeaderRow(array);
                    contentBytes = 0;
                }
            }

            // Nothing more is sent when the last record exactly closed a batch. task.payload holds
            // only the latest batch.
            if (contentBytes > 0) {
                task.payload = array.toString();
                upload(task);
            }
            // The list is emptied in place after all batches are sent.
            list.clear();
        }
    }

    private void addHeaderRow(JSONArray array) {
        try {
            array.put(new JSONArray("[\"-level\",\"-code\",\"-msg\",\"-cat\",\"-time\"]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
