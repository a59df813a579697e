// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A periodic executor. cancel() stops the tasks scheduled so far but keeps the worker usable, so
 * the same worker can be scheduled again afterwards.
 */
public class ScheduledWorker {
    private final ScheduledThreadPoolExecutor executor;
    private final List<ScheduledFuture<?>> futures = new ArrayList<ScheduledFuture<?>>();

    public ScheduledWorker(int corePoolSize) {
        executor = new ScheduledThreadPoolExecutor(Math.max(corePoolSize, 1), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ScheduledWorker");
                t.setDaemon(true);
                return t;
            }
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    /** Runs task after initialDelay and then every period (ScheduledExecutorService.scheduleAtFixedRate). */
    public synchronized void invokeAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        futures.add(executor.scheduleAtFixedRate(task, initialDelay, period, unit));
    }

    /** Cancels every task scheduled so far; a running one finishes its current run. */
    public synchronized void cancel() {
        for (ScheduledFuture<?> f : futures) {
            f.cancel(false);
        }
        futures.clear();
    }
}
