package com.dorbenix.eye.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池，如果线程池中没有空闲线程，那么就创建一个新的线程。 If there
 * is no idle thread in the thread pool, then create a new thread.
 */

public class ThreadPool {

    /**
     * One shared cached pool backs every helper task; idle threads are reused and a new thread is
     * created whenever none is free, so the thread count has no upper bound.
     */
    private ExecutorService executorService;
    /**
     * Created eagerly during class initialization, so getInstance never sees null and needs no
     * locking.
     */
    private static ThreadPool instance = new ThreadPool();

    private ThreadPool() {
        executorService = Executors.newCachedThreadPool();
    }

    public static ThreadPool getInstance() {
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

}
