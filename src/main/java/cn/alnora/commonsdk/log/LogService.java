/*
 * Bound Android service whose binder turns log calls into upload tasks. Each accepted entry is
 * written locally, checked against the stored strategy's per-category level threshold, then either
 * queued at once or buffered and later split into header-prefixed JSON chunks. Tasks go into a
 * blocking queue consumed by a LogUploader on a single-thread executor. A one-shot Timer, re-armed
 * on every enqueue, flushes the buffer or queues a payload-less task when it fires. connect() must
 * run before log() reaches the buffer or queue, since it creates them.
 */
package cn.alnora.commonsdk.log;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.log.config.LogConfig;
import cn.alnora.commonsdk.log.upload.LogTask;
import cn.alnora.commonsdk.log.upload.LogUploader;
import cn.alnora.log.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

//日志记录服务
public class LogService extends Service {
    public static final String TAG = LogService.class.getSimpleName();
    public static final String DEFAULT_CATEGORY = "default";
    public static final int BATCH_SIZE = 100;
    public static final String LOG_HEADER_JSON = "[\"-level\",\"-code\",\"-msg\",\"-cat\",\"-time\"]";
    public LogBinder binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.verboseWithTag(TAG, " onCreate LogService service ");
        binder = new LogBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            binder.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    public class LogBinder extends Binder implements ILogBinder {
        private Timer timer;
        private ArrayList<JSONArray> batchBuffer;
        private ExecutorService executor;
        private LinkedBlockingQueue<LogTask> taskQueue;
        private LogUploader writer;


        @Override
        public void close() {
            release();
        }

        @Override
        public void connect() {
            // A repeated connect releases the old executor, uploader and queue before startWriter
            // replaces them, rather than adding a second set.
            if (executor != null && !executor.isShutdown()) {
                release();
            }

            startWriter();
        }


        //初始化定时任务
        private void scheduleTimer(LogConfig logStrategy) {
            // A null strategy leaves any running timer untouched, so enqueues without a config
            // keep the current schedule.
            if (logStrategy == null) {
                return;
            }

            //清理定时器
            if (timer != null) {
                timer.cancel();
            }
            if (logStrategy.startTime > 0) {
                try {
                    //启动定时器
                    timer = new Timer();
                    // One-shot timer: startTime is in seconds, so 30 gives 30000 ms. It repeats
                    // only because each enqueueTask, including those made by FlushTimerTask, calls
                    // back here and restarts it.
                    timer.schedule(new FlushTimerTask(), logStrategy.startTime * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void log(int level, String code, String msg, String category) {
            writeLog(level, code, msg, category);
        }

        private void applyStrategy() {
            LogConfig logStrategy = LogStrategyManager.getInstance().loadStrategy();
            // Without a stored strategy, defaultStrategy builds and stores one. A payload-less
            // type 1 task then carries it to the uploader.
            if (logStrategy == null) {
                enqueueTask(null, 1, LogStrategyManager.getInstance().defaultStrategy());
            } else {
                scheduleTimer(logStrategy);
            }
        }

        private void startWriter() {
            LogUtils.verboseWithTag(TAG, " init service ");
            batchBuffer = new ArrayList<>();
            executor = Executors.newSingleThreadExecutor();
            taskQueue = new LinkedBlockingQueue<>();
            writer = new LogUploader(this, taskQueue);
            executor.execute(writer);
            //加载本地策略，没有则使用默认策略
            applyStrategy();
        }

        /**
         * The strategy must be non-null, since maxBatchBytes is read unguarded. Entries are packed
         * in order behind a header row. A chunk is closed once the summed string length of its
         * entries reaches maxBatchBytes; a value of zero or less means a single chunk.
         */
        private synchronized void flushBatch(LogConfig strategy) {
            int size = batchBuffer.size();
            if (size <= 0) {
                return;
            }
            LogUtils.verboseWithTag(TAG, " crate batch log task size : " + size);
            JSONArray jsonArray = new JSONArray();
            long bytesSize = 0;
            //添加头
            addHeader(jsonArray);
            for (int i = 0; i < size; i++) {
                JSONArray item = batchBuffer.get(i);
                jsonArray.put(item);
                // With maxBatchBytes 100 and five entries of 40 characters, the sum reaches 120
                // after the third entry, so those three go out and the count resets. The last two
                // leave 80, which is sent after the loop.
                bytesSize += item.toString().length();
                if (strategy.maxBatchBytes > 0 && bytesSize >= strategy.maxBatchBytes) {
                    enqueueTask(jsonArray.toString(), 0, strategy);
                    jsonArray = new JSONArray();//清空
                    //重新添加头
                    addHeader(jsonArray);
                    bytesSize = 0;
                }

            }

            //分割不出现最后也要提交
            if (bytesSize > 0) {
                // bytesSize is zero only right after a split, so this skips an array holding
                // nothing but the header.
                enqueueTask(jsonArray.toString(), 0, strategy);
            }
            batchBuffer.clear();
        }


        private void writeLog(int level, String code, String msg, String category) {
            LogUtils.verboseWithTag(TAG, " level : " + level + "  code : " + code + "  category : " + category + " msg : " + msg);
            if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(category)) {
                LogUtils.verboseWithTag(TAG, " log send fail msg or category is empty ");
                return;
            }
            JSONArray jsonArray = buildLogEntry(level, code, msg, category);
            if (jsonArray == null) {
                LogUtils.verboseWithTag(TAG, " log send fail convert null ");
                return;
            }

            //使用本地最新的策略
            LogConfig logStrategy = LogStrategyManager.getInstance().loadStrategy();

            //写入本地
            LogWriter.write(jsonArray.toString());
            // Without a stored strategy nothing is buffered. Only levels of 40 or more, the value
            // defaultStrategy gives the default category, are sent at once, with a null config.
            if (logStrategy == null) {
                if (level >= 40) {
                    enqueueTask(wrapBatch(jsonArray), 0, logStrategy);
                }
                return;
            }
            LogUtils.verboseWithTag(TAG, " strategy level : " + logStrategy.levelFilter + "  interval : " + logStrategy.startTime + "  bufSize : " + logStrategy.endTime + "  strategy v : " + logStrategy.uploadToken);

            HashMap<String, Integer> levelFilters = logStrategy.levelFilter;
            if (levelFilters == null) {
                LogUtils.verboseWithTag(TAG, " log send fail level map is null ");
                return;
            }
            // The threshold is looked up by the entry's own category, then by the default key.
            // With {diag:10, default:40}, a level 20 diag entry passes, but a level 20 entry of
            // any other category is dropped.
            Integer strategyLevel = levelFilters.get(category);
            if (strategyLevel == null) {
                //取默认
                strategyLevel = levelFilters.get(LogService.DEFAULT_CATEGORY);
            }
            if (strategyLevel == null) {
                LogUtils.verboseWithTag(TAG, " log category level is null ");
                return;
            }

            if (level < strategyLevel) {
                LogUtils.verboseWithTag(TAG, " log send fail level under strategy level ");
                return;//过滤
            }


            // endTime acts as the batch count. At 1 or less, each entry goes out alone in a
            // header-wrapped array; otherwise entries collect until the buffer holds endTime of
            // them, for example 20.
            if (logStrategy.endTime <= 1) {
                enqueueTask(wrapBatch(jsonArray), 0, logStrategy);
            } else {
                // The add and the size check share the binder lock with flushBatch, so a timer
                // flush cannot clear the buffer between them.
                synchronized (this) {
                    batchBuffer.add(jsonArray);
                    if (batchBuffer.size() >= logStrategy.endTime) {
                        flushBatch(logStrategy);
                    }
                }
            }
        }

        //包装成批量数量方式
        private String wrapBatch(JSONArray jsonArray) {
            JSONArray headerArray = new JSONArray();
            //添加头
            addHeader(headerArray);
            headerArray.put(jsonArray);
            return headerArray.toString();
        }

        private final class FlushTimerTask extends TimerTask {
            @Override
            public void run() {
                LogConfig strategy = LogStrategyManager.getInstance().loadStrategy();
                LogUtils.verboseWithTag(TAG, " log strategy timer run : " + strategy);
                // Flushes only when the current strategy buffers (endTime above 1) and entries are
                // waiting. Otherwise it queues a type 1 task with no payload, carrying the
                // strategy, which may be null.
                if (strategy != null && strategy.endTime > 1 && batchBuffer.size() != 0) {
                    flushBatch(strategy);
                } else {
                    enqueueTask(null, 1, strategy);
                }
            }
        }

        private JSONArray buildLogEntry(int level, String code, String msg, String category) {
            JSONArray jsonArray = null;
            if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(category)) {
                return jsonArray;
            }
            try {
                long ts = System.currentTimeMillis();
                jsonArray = new JSONArray();
                jsonArray.put(String.valueOf(level));
                jsonArray.put(code);
                jsonArray.put(msg);
                jsonArray.put(category);
                jsonArray.put(String.valueOf(ts));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonArray;
        }


        /**
         * @param jsonArray     日志队列内容
         * @param taskType      任务类型
         * @param nextStrategy  日志策略
         */
        private void enqueueTask(String jsonArray, int taskType, LogConfig nextStrategy) {
            LogUtils.verboseWithTag(TAG, " add log task type : " + taskType + "  length : " + (jsonArray == null ? "null" : jsonArray.length()));
            // Because the timer is re-armed on every enqueue, it fires startTime seconds after the
            // latest task, not on a fixed period.
            scheduleTimer(nextStrategy);
            LogTask logTask = new LogTask();
            logTask.taskType = taskType;
            logTask.payload = jsonArray;
            logTask.config = nextStrategy;
            if (logTask.config != null) {
                // This writes into the config object itself, which for loadStrategy results is the
                // instance LogStrategyManager caches.
                logTask.config.timestamp = System.currentTimeMillis();//本次提交时间戳
            }
            taskQueue.add(logTask);
        }

        public void release() {
            LogUtils.verboseWithTag(TAG, " close log service ");
            if (timer != null) {
                timer.cancel();
            }
            if (batchBuffer != null) {
                batchBuffer.clear();
            }
            if (executor != null) {
                executor.shutdown();
            }
            if (writer != null) {
                writer.stop();
            }
            if (taskQueue != null) {
                taskQueue.clear();
            }
        }

        private void addHeader(JSONArray jsonArray) {
            try {
                jsonArray.put(new JSONArray(LOG_HEADER_JSON));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void updateStrategy(LogConfig prevConfig, LogConfig nextConfig) {
            LogUtils.verboseWithTag(TAG, " update memory log strategy : ");
            // The timer is armed from nextConfig first. Any chunk flushed from prevConfig re-arms
            // it from prevConfig, and only the type 2 enqueue, when taken, re-arms it from
            // nextConfig.
            scheduleTimer(nextConfig);
            if (prevConfig != null) {
                flushBatch(prevConfig);
            }
            // nextConfig must be non-null. A payload-less type 2 task is queued when maxCount is
            // negative or rangeSeconds is positive.
            if (nextConfig.maxCount < 0 || nextConfig.rangeSeconds > 0) {
                LogUtils.verboseWithTag(TAG, " add recall log task : ");
                enqueueTask(null, 2, nextConfig);
            }
        }
    }

}
