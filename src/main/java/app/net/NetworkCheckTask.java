/*
 * Runs one connectivity check for NetworkUtils: it refreshes the cached NetworkInfo, updates
 * connected and, whatever the outcome, notifies listeners with the current network type. On
 * failure it creates a single retry Runnable that repeats the check on growing delays until the
 * network returns or the retries run out. enabled is false while either one runs.
 */
package app.net;

import android.content.Context;

import app.state.AppState;
import task.TaskRunner;

public class NetworkCheckTask implements Runnable {

    public final Context context;

    public NetworkCheckTask(Context context) {
        this.context = context;
    }

    public void run() {
        if (context != null) {
            NetworkUtils.lastNetworkInfo = NetworkUtils.fetchActiveNetworkInfo(context);
        }
        NetworkUtils.setEnabled(false);
        // Success clears checkTask, retryTask and retryCount so the next scheduleNetworkCheck
        // starts fresh.
        if (NetworkUtils.checkNetworkAvailable(context)) {
            NetworkUtils.checkTask = null;
            NetworkUtils.retryCount = 0;
            NetworkUtils.retryTask = null;
        } else if (NetworkUtils.retryTask == null) {
            // retries up to three more times, each delay 5 s longer than the one before
            NetworkUtils.retryTask = new Runnable() {
                public void run() {
                    // Prefers the application context and falls back to the task's own context
                    // when it is null.
                    Context context1 = AppState.sApplicationContext;
                    if (context1 == null) {
                        context1 = context;
                    }
                    if (context1 != null) {
                        NetworkUtils.lastNetworkInfo = NetworkUtils.fetchActiveNetworkInfo(context1);
                    }
                    NetworkUtils.setEnabled(false);
                    if (NetworkUtils.checkNetworkAvailable(context)) {
                        NetworkUtils.checkTask = null;
                        NetworkUtils.retryCount = 0;
                        NetworkUtils.retryTask = null;
                        NetworkUtils.getNetworkInfo(context);
                        if (NetworkUtils.pendingTask != null) {
                            TaskRunner.removeCallbacks(NetworkUtils.pendingTask);
                        }
                        NetworkUtils.notifyListeners(NetworkUtils.getNetworkType(context));
                    } else if (++NetworkUtils.retryCount < 4) {
                        // Delays traced: the first post from run uses retryCount 0, giving 5000
                        // ms; later failures raise the count to 1, 2 and 3 for 10000, 15000 and
                        // 20000 ms, and the failure that makes it 4 ends the retries.
                        TaskRunner.getHandler().postDelayed(NetworkUtils.retryTask, 5000 + (NetworkUtils.retryCount <= 0 ? 0 : NetworkUtils.retryCount * 5000));
                    } else {
                        // After the last retry the cache and both tasks are cleared, so the next
                        // broadcast builds a new task and fetches afresh.
                        NetworkUtils.lastNetworkInfo = null;
                        NetworkUtils.checkTask = null;
                        NetworkUtils.retryTask = null;
                    }
                    NetworkUtils.setEnabled(true);
                }
            };
            // Posted only when no retry exists, so repeated checks do not stack retries.
            TaskRunner.getHandler().postDelayed(NetworkUtils.retryTask, 5000 + (NetworkUtils.retryCount <= 0 ? 0 : NetworkUtils.retryCount * 5000));
        }
        if (NetworkUtils.pendingTask != null) {
            TaskRunner.removeCallbacks(NetworkUtils.pendingTask);
        }
        NetworkUtils.getNetworkInfo(context);
        // After a failed check with no network info, getNetworkType gives 10, so listeners hear
        // that the network is unavailable.
        NetworkUtils.notifyListeners(NetworkUtils.getNetworkType(context));
        NetworkUtils.setEnabled(true);
    }
}
