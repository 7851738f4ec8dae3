/*
 * Runs the SDK's small jobs: post, schedule and removeCallbacks go through one Handler on the main
 * looper, and execute runs a job on a background thread.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    public static Handler handler;
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }

    public static void schedule(Runnable r, long delayMs) {
        getHandler().postDelayed(r, delayMs);
    }

    public static void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
