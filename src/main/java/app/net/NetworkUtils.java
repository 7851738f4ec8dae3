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
import android.telephony.TelephonyManager;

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
            if (context == null || AppState.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
                return null;
            } else {
                return ((ConnectivityManager) AppState.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            Logger.error("Net_Utils", "error:" + e);
        }
        return null;
    }

    // 1: wifi, 2 to 5: 2G to 5G mobile, 10: no or unknown network
    public static int getNetworkType(Context context) {
        // Example: a mobile network with subtype LTE gives 4 and NR gives 5; GPRS, EDGE, CDMA and
        // IDEN give 2; an unlisted subtype such as GSM, or any type other than mobile, wifi and
        // WiMAX, leaves 10.
        NetworkInfo activeNetworkInfo = getNetworkInfo(context);
        int networkType = 10;
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX) {
                networkType = 1;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subtype = activeNetworkInfo.getSubtype();
                if (subtype != TelephonyManager.NETWORK_TYPE_1xRTT && subtype != TelephonyManager.NETWORK_TYPE_UMTS
                        && subtype != TelephonyManager.NETWORK_TYPE_EHRPD && subtype != TelephonyManager.NETWORK_TYPE_EVDO_0
                        && subtype != TelephonyManager.NETWORK_TYPE_EVDO_A && subtype != TelephonyManager.NETWORK_TYPE_EVDO_B
                        && subtype != TelephonyManager.NETWORK_TYPE_HSDPA && subtype != TelephonyManager.NETWORK_TYPE_HSPA
                        && subtype != TelephonyManager.NETWORK_TYPE_HSPAP && subtype != TelephonyManager.NETWORK_TYPE_HSUPA) {
                    if (subtype == TelephonyManager.NETWORK_TYPE_GPRS) {
                        networkType = 2;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                        networkType = 2;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                        networkType = 4;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_NR) {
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
                    context.registerReceiver(NetworkUtils.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
