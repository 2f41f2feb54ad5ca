/*
 * Holds one process-wide set of fixed-size executors, reached through getInstance, and routes
 * Runnables to them by kind. Socket work and general work each get five threads, while JSON
 * parsing gets a single thread, so those tasks run one at a time in submission order. Each submit
 * method rejects a null task by logging through MyLogger.commLog() and returning null instead of a
 * Future, so callers must check for null.
 */
package com.velrivik.tsmart.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @Description 全局的线程池, socket 线程池、 json 解析线程池 以及 普通线程池
 */
public class TbThreadPool {

    /**
     * 创建Socket真正交互数据的线程池
     */
    private final ExecutorService mSocketExecutor = Executors.newFixedThreadPool(5);
    private final ExecutorService mReConnectSocketExecutor = Executors.newFixedThreadPool(5);

    /**
     * 创建异步解析json数据可执行任务线程池
     */
    private final ExecutorService mParseJsonExecutor = Executors.newFixedThreadPool(1);

    /**
     * 创建普通任务线程池
     */
    private final ExecutorService mCommonExecutor = Executors.newFixedThreadPool(5);

    private static TbThreadPool tbThreadPool = null;

    /**
     * The outer test skips locking once the instance exists; the inner test, under the class lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static TbThreadPool getInstance() {
        if (tbThreadPool == null) {
            synchronized (TbThreadPool.class) {
                if (tbThreadPool == null) {
                    tbThreadPool = new TbThreadPool();
                }
            }
        }
        return tbThreadPool;
    }

    public Future<?> submitSocketTask(Runnable runnable) {
        if (runnable == null) {
            MyLogger.commLog().e("task is null.");
            return null;
        }
        return mSocketExecutor.submit(runnable);
    }

    public Future<?> submitJsonTask(Runnable runnable) {
        if (runnable == null) {
            MyLogger.commLog().e("task is null.");
            return null;
        }
        return mParseJsonExecutor.submit(runnable);
    }

    public Future<?> submitTask(Runnable runnable) {
        if (runnable == null) {
            MyLogger.commLog().e("task is null.");
            return null;
        }
        return mCommonExecutor.submit(runnable);
    }

}
