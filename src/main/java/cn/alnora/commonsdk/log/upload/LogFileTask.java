/*
 * Parses one log file that LogEngine hands over and passes the filtered records to a
 * LogFileListener. sendLog parses synchronously, calls finish, then deletes the file if its name
 * contains ".copy". parseFile runs LogParser with the task's config. When the result falls short
 * of the requested count, checkAcrossDay parses the previous day's file, found by name in the same
 * directory, and puts its records first. The listener receives null when the file is missing or
 * parsing throws before any list exists.
 */
package cn.alnora.commonsdk.log.upload;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.log.config.LogConfig;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.log.SendTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;

public class LogFileTask extends SendTask {

    public static final String TAG = LogFileTask.class.getSimpleName();

    private LogConfig config;

    public LogFileTask(LogConfig config) {
        this.config = config;
    }

    @Override
    public void sendLog(File file) {
        // 数据解析
        parseFile(file);
        // The listener has already run by this point, because parseFile calls it synchronously.
        finish();
        if (file.getName().contains(".copy")) {
            file.delete();
        }
    }

    private void parseFile(File file) {

        // The elapsed time is used only for the verbose log line.
        long beforeTime = System.currentTimeMillis();
        LinkedList<JSONArray> list = null;
        if (file != null && file.exists()) {
            try {
                // parseLogs closes the stream itself on its normal path.
                list = new LogParser().parseLogs(new FileInputStream(file), config);
                checkAcrossDay(file, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long afterTime = System.currentTimeMillis();
            LogUtils.verboseWithTag(TAG, " log parse time : " + (afterTime - beforeTime));
            // The listener is called even after an exception, with a null list or with the list as
            // it stood when checkAcrossDay failed.
            if (listener != null) {
                listener.onLogsReady(list);
            }
        } else {
            LogUtils.verboseWithTag(TAG, " log file exists false ");
            if (listener != null) {
                listener.onLogsReady(null);
            }
        }
    }


    /**
     * 解析数据返回 接口
     */
    public interface LogFileListener {
        void onLogsReady(LinkedList<JSONArray> list);
    }


    private LogFileListener listener;

    public void setOnSendListener(LogFileListener listener) {
        this.listener = listener;
    }

    /**
     * One day in milliseconds; buildDayFile subtracts it to step back exactly one day.
     */
    private long oneDayMillis = 86400000L;

    /**
     * 提取跨天文件的数据
     *
     * @param file          当前文件
     * @param linkedJsonArr 日志列表
     * @throws FileNotFoundException e
     */
    private void checkAcrossDay(File file, LinkedList<JSONArray> linkedJsonArr) throws FileNotFoundException {
        // At most one earlier day is ever read, and only when this day gave two or more records.
        LogUtils.verboseWithTag(TAG, " check across day now list size : " + (linkedJsonArr == null ? 0 : linkedJsonArr.size()));
        // 不足两条 直接跳过检查
        if (linkedJsonArr == null || linkedJsonArr.size() <= 1)
            return;

        // 检查个数 不足最大个数
        if (config.maxCount < 0) {
            // 超过上溯范围 直接跳过
            if (linkedJsonArr.size() >= Math.abs(config.maxCount))
                return;

            // 将个数作为请求 查询前一天
            LogConfig configCopy = copyConfig(config, config.maxCount + linkedJsonArr.size());
            // A negative maxCount means the last N records. Adding the found size keeps it
            // negative. Example: maxCount -50 with 20 found gives -30, so the previous day's list
            // is bounded to 30.
            loadPreviousDayFile(file, linkedJsonArr, configCopy);
        } else if (config.rangeSeconds > 0) {

            // In range mode the previous day is read only when the window start falls on a
            // different formatted date. Example: a timestamp at 00:10 with rangeSeconds 3600
            // starts the window on the day before.
            String reqDate = DateUtils.formatDate(new Date(config.timestamp));
            String endDate = DateUtils.formatDate(new Date(config.timestamp - config.rangeSeconds * 1000));
            if (reqDate.equals(endDate)) {
                return; // 不用 查询之前时间
            }

            // Same fallback of 100 that LogParser uses when maxCount is 0.
            long maxCount = config.maxCount > 0 ? config.maxCount : 100;

            if (linkedJsonArr.size() >= maxCount)
                return;

            // Only the missing number is requested: maxCount 100 with 60 found asks for 40.
            LogConfig configCopy = copyConfig(config, maxCount - linkedJsonArr.size());
            loadPreviousDayFile(file, linkedJsonArr, configCopy);
        }
    }

    /**
     * 查询之前一段时间
     *
     * @param file          当前查询文件
     * @param linkedJsonArr 数据列表
     * @param configCopy    配置信息 内含时间
     * @throws FileNotFoundException e
     */
    private void loadPreviousDayFile(File file, LinkedList<JSONArray> linkedJsonArr, LogConfig configCopy) throws FileNotFoundException {
        // The copy keeps the original timestamp, so in range mode LogParser uses the same window
        // start on the previous day's records.
        File prvDayFile = buildDayFile(file, configCopy.timestamp);
        LogUtils.verboseWithTag(TAG, " prvDayFile exists : " + prvDayFile.exists() + " path : " + prvDayFile.getAbsolutePath());
        if (!prvDayFile.exists()) return;
        // 解析之前一天的文件 - 不需要再做跨天 当天解析处理
        LinkedList<JSONArray> prvList = new LogParser().parseLogs(new FileInputStream(prvDayFile), configCopy);
        // A previous-day list holding a single record is not merged, because more than one is
        // required.
        if (prvList != null && prvList.size() > 1)
            // 前一天的在前
            linkedJsonArr.addAll(0, prvList);
    }

    /**
     * 复制 LogConfig
     *
     * @param config {@link LogConfig}
     * @return {@link LogConfig}
     */
    private LogConfig copyConfig(LogConfig config, long maxCount) {
        // All fields except startTime are carried over. maxCount is replaced, and the levelFilter
        // map is shared, not copied.
        LogConfig configCopy = new LogConfig();
        configCopy.maxCount = maxCount;
        configCopy.rangeSeconds = config.rangeSeconds;
        configCopy.timestamp = config.timestamp;
        configCopy.levelFilter = config.levelFilter;
        configCopy.endTime = config.endTime;
        configCopy.maxBatchBytes = config.maxBatchBytes;
        configCopy.uploadToken = config.uploadToken;

        return configCopy;
    }

    /**
     * 构建 前一天文件
     *
     * @param file      当前文件
     * @param timestamp 当前请求时间
     * @return File
     */
    private File buildDayFile(File file, long timestamp) {
        // The day-before time is formatted to a date string and parsed back with DateUtils. The
        // resulting millisecond number names the file beside the current one.
        long timeForPrvDay = timestamp - oneDayMillis;
        String timeStr = DateUtils.formatDate(new Date(timeForPrvDay));
        long time = DateUtils.parseDate(timeStr);
        StringBuilder sb = new StringBuilder();
        String basePath = file.getParent();
        sb.append(basePath).append(File.separator).append(time);
        return new File(sb.toString());
    }
}
