/*
 * Creates one eager singleton holding eight executors that callers pick by getter: an unbounded
 * cached pool, four separate two-thread pools, a four-thread pool, a sixteen-thread pool and a
 * single-thread executor. Tasks sent to one executor never queue behind those of another.
 */
package com.taltalia.eye.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    /**
     * Built during class initialisation, so getInstance needs no locking.
     */
    private static ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService cachedPool;
    private ExecutorService pool2A;
    private ExecutorService pool2B;
    private ExecutorService pool2C;
    private ExecutorService pool2D;
    private ExecutorService mediumPool;
    private ExecutorService largePool;
    private ExecutorService singlePool;

    private ThreadPoolManager() {
        this.cachedPool = Executors.newCachedThreadPool();
        this.pool2A = createBoundedPool(2);
        this.pool2B = createBoundedPool(2);
        this.pool2C = createBoundedPool(2);
        this.pool2D = createBoundedPool(2);
        this.mediumPool = createBoundedPool(4);
        this.largePool = createBoundedPool(16);
        this.singlePool = Executors.newSingleThreadExecutor();
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public ExecutorService getCachedPool() {
        return this.cachedPool;
    }

    public ExecutorService getMediumPool() {
        return this.mediumPool;
    }

    public ExecutorService getPool2A() {
        return this.pool2A;
    }

    public ExecutorService getPool2B() {
        return this.pool2B;
    }

    public ExecutorService getPool2C() {
        return this.pool2C;
    }

    public ExecutorService getPool2D() {
        return this.pool2D;
    }

    public ExecutorService getLargePool() {
        return this.largePool;
    }

    public ExecutorService getSinglePool() {
        return this.singlePool;
    }

    /**
     * Core and maximum size are equal and the LinkedBlockingQueue is unbounded, so extra tasks
     * wait in the queue instead of being rejected or adding threads. Because core timeout is
     * allowed, idle threads end after 60 seconds, so an unused pool holds none.
     */
    private static ExecutorService createBoundedPool(int size) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
