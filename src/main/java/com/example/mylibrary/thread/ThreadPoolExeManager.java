/*
 * Holds one lazily created cached thread pool, which starts a new thread whenever no idle thread
 * is free. Long-running or looping tasks therefore do not keep later submissions from starting.
 */
package com.example.mylibrary.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：缓存线程池，常驻任务（死循环）也不会占满
 */
public class ThreadPoolExeManager {
    private static ThreadPoolExeManager instance;
    private ExecutorService executorService;

    private ThreadPoolExeManager() {
        executorService = Executors.newCachedThreadPool();
    }

    public static synchronized ThreadPoolExeManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExeManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
