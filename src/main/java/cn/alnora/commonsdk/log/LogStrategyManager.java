/*
 * Process-wide holder of the log strategy, cached in memory and persisted as Gson JSON in
 * preferences under STRATEGY_KEY. loadStrategy reads preferences only while nothing is cached.
 * saveStrategy writes preferences before replacing the cache, so after a successful save the two
 * match. It also keeps a list of report paths filled once in the constructor.
 */
package cn.alnora.commonsdk.log;

import android.text.TextUtils;

import com.google.gson.Gson;

import cn.alnora.commonsdk.log.config.LogConfig;
import cn.alnora.commonsdk.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统一策略，处理日志服务间的通信
 */
public class LogStrategyManager {
    public static final String STRATEGY_KEY = "local_log_strategy";
    private static volatile LogStrategyManager instance = null;
    private ArrayList<String> whiteList = new ArrayList<>();//日志上报相关路径
    public static final String LOG_PATH = "/v1/log/utalk2.gif";
    public static final String START_PATH = "/api/common/start";
    public static final String STOP_PATH = "/api/common/stop";
    public static final String CHIVOX_PATH = "/upcstatic/error/mobile_chivox.gif";
    public static final String TENCENT_TAI_PATH = "/upcstatic/error/mobile_tencenttai.gif";
    public static final String SOCK_PATH = "/upcstatic/error/mobile_sock.gif";
    public static final String GRPC_PATH = "/upcstatic/error/grpc.gif";
    private LogConfig strategy;
    public static final String CATEGORY_C = "c";

    private LogStrategyManager() {
        whiteList.add(LOG_PATH);
        whiteList.add(START_PATH);
        whiteList.add(STOP_PATH);
        whiteList.add(CHIVOX_PATH);
        whiteList.add(TENCENT_TAI_PATH);
        whiteList.add(SOCK_PATH);
        whiteList.add(GRPC_PATH);
    }

    //单例
    public static LogStrategyManager getInstance() {
        if (instance == null) {
            synchronized (LogStrategyManager.class) {
                if (instance == null) {
                    instance = new LogStrategyManager();
                }
            }
        }
        return instance;
    }

    public LogConfig defaultStrategy() {
        LogConfig strategy = new LogConfig();
        strategy.uploadToken = "";
        HashMap<String, Integer> map = new HashMap<>();
        // Per-category minimum levels: diag entries from level 10 up pass, and every other
        // category falls back to the default threshold of 40. Building the default also tries to
        // save it.
        map.put("diag", 10);
        map.put(LogService.DEFAULT_CATEGORY, 40);
        strategy.levelFilter = map;
        //默认策略
        saveStrategy(strategy);
        return strategy;
    }

    public LogConfig loadStrategy() {
        // Returns null while preferences hold nothing. A parse failure also yields null, and the
        // stored text is parsed again on the next call.
        if (strategy == null) {
            String strategyJson = PreferenceUtils.getStringOrEmpty(STRATEGY_KEY);
            if (TextUtils.isEmpty(strategyJson)) {
                return null;
            }
            try {
                strategy = new Gson().fromJson(strategyJson, LogConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strategy;
    }

    /**
     * Returns the live list, so a caller's change is seen by every later reader.
     */
    public ArrayList<String> getWhiteList() {
        return whiteList;
    }

    public synchronized boolean saveStrategy(LogConfig strategy) {
        if (strategy == null) {
            return false;
        }
        // The uploadToken serves as identity: a config whose token equals the cached one is not
        // stored, even if other fields differ. When nothing is cached yet, the comparison is
        // skipped and the config is written.
        if (this.strategy != null && (this.strategy == strategy || TextUtils.equals(this.strategy.uploadToken, strategy.uploadToken))) {
            return false;
        }
        try {
            PreferenceUtils.putString(STRATEGY_KEY, new Gson().toJson(strategy));
            this.strategy = strategy;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
