/*
 * Provides one process-wide pair of executors: a cached thread pool for background work and a
 * Handler on the main Looper for posting UI work. Both are created together the first time
 * getInstance runs.
 */
package cn.alnora.andserver.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行主线程和子线程任务工具类
 */
public class AppExecutor {
    private static AppExecutor INSTANCE;
    private final ExecutorService executor;
    private static Handler mainHandler;

    /*
    获取实例
     */
    public static AppExecutor getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (AppExecutor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppExecutor();
                }
            }
        }
        return INSTANCE;
    }

    private AppExecutor() {
        executor = Executors.newCachedThreadPool();// 全局线程池
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 主线程方式
     */
    public void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * 子线程方式
     */
    public void execute(Runnable r) {
        executor.execute(r);
    }
}
