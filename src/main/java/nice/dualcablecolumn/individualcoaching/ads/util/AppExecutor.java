/*
 * Process-wide holder for a cached thread pool to which execute submits tasks. The instance is
 * built lazily with double-checked locking on a volatile field, so concurrent first calls create
 * only one pool.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutor {

    private ExecutorService executor;
    private Handler mainHandler;

    private AppExecutor() {
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static volatile AppExecutor instance;

    public static AppExecutor getInstance() {
        if (instance == null) {
            synchronized (AppExecutor.class) {
                if (instance == null) {
                    instance = new AppExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // is kept in that Future and not reported.
        executor.submit(runnable);
    }
}
