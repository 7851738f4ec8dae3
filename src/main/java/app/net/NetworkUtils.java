/*
 * Tracks connectivity through static state shared with NetworkReceiver and NetworkCheckTask: a
 * cached NetworkInfo, a connected flag, the check and retry Runnables, and weakly held listeners.
 * registerReceiver installs a connectivity broadcast receiver. Each broadcast calls
 * scheduleNetworkCheck, which posts one NetworkCheckTask. That task refreshes the cache, updates
 * connected and passes getNetworkType's result to the listeners.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.state.AppState;
import log.Logger;
import net.ellazo.NetworkStateListener;
import task.TaskRunner;

public class NetworkUtils {

    /**
     * pendingTask, when set, is removed from TaskRunner before listeners are notified; retryTask
     * stays non-null while a retry is pending or running.
     */
    public static Runnable checkTask, retryTask, pendingTask;
    /**
     * Weak references mean registration does not keep a listener alive; cleared entries are
     * skipped rather than removed, and the copy-on-write list lets iteration go on while entries
     * are added.
     */
    public static final List<WeakReference<NetworkStateListener>> listeners = new CopyOnWriteArrayList<>();

    /**
     * connected holds the last result of checkNetworkAvailable and is written only under the class
     * lock; enabled is false while a check or retry runs.
     */
    public static volatile boolean connected;
    public static volatile boolean enabled = true;
    public static volatile NetworkInfo lastNetworkInfo = null;

    public static int retryCount;
    public static BroadcastReceiver receiver;

    public static boolean setEnabled(boolean flag) {
        enabled = flag;
        return flag;
    }

    /**
     * Serves the cached info only while it is available and connected or connecting; otherwise it
     * fetches afresh, and a null result leaves the cache empty so the next call fetches again.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = lastNetworkInfo;
        if (networkInfo == null) {
            lastNetworkInfo = fetchActiveNetworkInfo(context);
        } else {
            if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                return networkInfo;
            }
            lastNetworkInfo = fetchActiveNetworkInfo(context);
        }
        return lastNetworkInfo;
    }

    public static NetworkInfo fetchActiveNetworkInfo(Context context) {
        try {
            // The passed context only has to be non-null, because the ConnectivityManager always
            // comes from AppState.sApplicationContext; any failure is logged and gives null.
            if (context == null || AppState.sApplicationContext.getSystemService("connectivity") == null) {
                return null;
            } else {
                return ((ConnectivityManager) AppState.sApplicationContext.getSystemService("connectivity")).getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            Logger.error("Net_Utils", "error:" + e);
        }
        return null;
    }

    // 1: wifi, 2 to 5: 2G to 5G mobile, 10: no or unknown network
    public static int getNetworkType(Context ApplicationContext) {
        // Example: a mobile network (type 0) with subtype 13 gives 4 and subtype 20 gives 5;
        // subtypes 1, 2, 4 and 11 give 2; an unlisted subtype such as 16, or any type other than
        // 0, 1 and 6, leaves 10.
        NetworkInfo activeNetworkInfo = getNetworkInfo(ApplicationContext);
        int networkType = 10;
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == 1 || type == 6) {
                networkType = 1;
            } else if (type == 0) {
                int subtype = activeNetworkInfo.getSubtype();
                if (subtype != 7 && subtype != 3 && subtype != 14 && subtype != 5 && subtype != 6 && subtype != 12 && subtype != 8 && subtype != 10 && subtype != 15 && subtype != 9) {
                    if (subtype == 1) {
                        networkType = 2;
                    } else if (subtype == 4 || subtype == 2 || subtype == 11) {
                        networkType = 2;
                    } else if (subtype == 13) {
                        networkType = 4;
                    } else if (subtype == 20) {
                        networkType = 5;
                    }
                } else {
                    networkType = 3;
                }
            }
        }
        return networkType;
    }

    public static void registerReceiver(final Context context) {
        // Runs on the TaskRunner handler, where the null check on receiver stops a later call from
        // registering twice; every call still re-checks availability so connected is current.
        TaskRunner.getHandler().post(new Runnable() {

            public void run() {
                if (NetworkUtils.receiver == null) {
                    NetworkUtils.receiver = new NetworkReceiver();
                    context.registerReceiver(NetworkUtils.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                }
                NetworkUtils.checkNetworkAvailable(context);
            }
        });
    }

    public static boolean checkNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        boolean flag = false;
        NetworkInfo networkinfo = NetworkUtils.getNetworkInfo(context);
        // Counts as up when connected, or when available and connected or connecting; otherwise
        // the type, validity and connection state are logged.
        if (networkinfo != null && (networkinfo.isConnected() || networkinfo.isAvailable() && networkinfo.isConnectedOrConnecting())) {
            flag = true;
        } else {
            Logger.error("Net_Utils", "is net Available:" + (networkinfo != null ? new StringBuilder().append(networkinfo.getType()).append(", ").append(networkinfo.isAvailable() ? "valid" : "notValid").append(", ").append(networkinfo.isConnected() ? "" : "not").append(" coned, ").append(networkinfo.isConnectedOrConnecting() ? "" : "not").append(" coning").toString() : "no net"));
        }
        synchronized (NetworkUtils.class) {
            if (flag != connected) {
                connected = flag;
            }
        }
        return flag;
    }

    public static void notifyListeners(int networkCode) {
        // Listeners are told the network is available when the code is above 0 and not 10, so 1
        // gives true and 10 gives false; they run under the class lock, so checkNetworkAvailable
        // on another thread waits until they return.
        synchronized (NetworkUtils.class) {
            for (WeakReference<NetworkStateListener> listener : listeners) {
                NetworkStateListener stateListener = listener != null ? listener.get() : null;
                if (stateListener != null) {
                    stateListener.onStateChanged(networkCode > 0 && networkCode != 10, networkCode);
                }
            }
        }
    }

    public static void scheduleNetworkCheck(Context context) {
        // The first call creates a NetworkCheckTask bound to this context; later calls, while that
        // task is still set, cancel and clear its queued retry, so a failed check posts a new one,
        // and cancel and repost the same check, so only one is queued and its first context is
        // kept. Once checkTask is cleared by a success or the final retry, the next call builds a
        // task with the new context.
        retryCount = 0;
        if (checkTask == null) {
            checkTask = new NetworkCheckTask(context);
            TaskRunner.getHandler().post(checkTask);
        } else {
            TaskRunner.getHandler().removeCallbacks(retryTask);
            retryTask = null;
            TaskRunner.getHandler().removeCallbacks(checkTask);
            TaskRunner.getHandler().post(checkTask);
        }
    }
}
