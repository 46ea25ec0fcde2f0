/*
 * A singleton that submits business jobs to a cached thread pool and returns their futures. Under
 * LOCK_BIZ each job kind gets one lock, created on first use and kept afterwards. A job tries that
 * lock without waiting, so a second job of a kind that is running ends at once with null. Failures
 * are logged and also yield null.
 */
package com.pritefen.configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs business jobs in the background. Under LOCK_BIZ one job of a kind runs at a time: a job
 * whose kind is already running is skipped. doCustom runs only when validBefore answers TRUE.
 */
public class AsyncManager {

    private static final Logger log = LoggerFactory.getLogger(AsyncManager.class);

    private static final AsyncManager ME = new AsyncManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<AsyncBiz, ReentrantLock> locks = new ConcurrentHashMap<>();

    public static AsyncManager me() {
        return ME;
    }

    public Future<Object> execute(BizHandler handler, AsyncLockStrategy strategy, AsyncBiz biz) {
        return executor.submit(() -> {
            // computeIfAbsent on the concurrent map makes simultaneous first jobs of a kind share
            // one lock. With a null strategy the lock stays null and the job runs unlocked.
            ReentrantLock lock = strategy == AsyncLockStrategy.LOCK_BIZ ? locks.computeIfAbsent(biz, b -> new ReentrantLock()) : null;
            if (lock != null && !lock.tryLock()) {
                log.info("[{}] is already running, skipped", biz);
                return null;
            }
            try {
                // If validBefore returns null or FALSE, the job is skipped and the future holds
                // null; otherwise the future holds doCustom's result.
                return Boolean.TRUE.equals(handler.validBefore()) ? handler.doCustom() : null;
            } catch (Exception e) {
                log.error("[{}] failed", biz, e);
                return null;
            } finally {
                // Unlocking in finally frees the kind even when the handler throws. A skipped job
                // returns before the try, so it never releases another job's lock.
                if (lock != null) {
                    lock.unlock();
                }
            }
        });
    }

    public interface BizHandler {

        Boolean validBefore();

        Object doCustom();
    }

    public enum AsyncLockStrategy {
        LOCK_BIZ
    }

    public enum AsyncBiz {
        BROKERAGE_SETTLE,
        PACKAGING_EVALUATE_REMAIN
    }
}
