/*
 * Keeps a queue of log items and uploads them one at a time over HTTP. Items come from files
 * reloaded at construction and from the open session item once it reports complete. trySendNext
 * starts every send; it is called by the 25 s timer, lifecycle callbacks and tasks, and after each
 * success. The sending flag keeps at most one request in flight. SendSuccessTask removes and
 * releases the head after a response; SendErrorTask leaves it for a retry.
 */
package stat;

import android.os.Handler;
import android.os.HandlerThread;

import app.constants.Constants.UrlConfig;
import app.data.LogItem;
import app.device.DeviceIdProvider;
import net.ellazo.FeatureFlags;
import log.Logger;
import app.state.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StatService {
    /**
     * Caps the queue both when loading files and when promoting the open item; a completed open
     * item that finds the queue full is dropped.
     */
    public static final int QUEUE_MAX_LIST = 200;
    public static HandlerThread handlerThread;
    public static Handler handler;
    public LogItem pendingLog;
    /**
     * The head is the item being sent or the next one to send.
     */
    public final List<LogItem> sendQueue = new ArrayList<>();
    public int sentCount = 0;
    public int eventCount = 0;

    /**
     * Set in sendToServer and cleared by the response tasks or the empty-data path.
     */
    public boolean sending = false;
    public boolean paused = false;

    public Timer timer = null;

    public StatService() {
        try {
            // pendingLog is still null here, so no file is excluded as the open session.
            StatFileLoader.loadPendingFiles(sendQueue, pendingLog);
            for (int i = 0; i < sendQueue.size(); i++) {
                LogItem item = sendQueue.get(i);
                Logger.debug("StatService", "init,:mToSendQueue,size:" + sendQueue.size() + ",item:" + item.getData());
            }

            trySendNext();
        } catch (Throwable e) {
            Logger.error("StatService", e);
        }
        // The timer starts even if loading failed.
        startTimer();
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer callback runs on the Timer's own thread, so it only posts
                    // trySendNext to the handler.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            trySendNext();
                        }
                    };
                    getHandler().post(r);
                }
            };
            // First run comes 25 s after start, then every 25 s.
            timer.schedule(task, 1000 * 25, 1000 * 25);
            Logger.debug("StatService", "start timer");
        }
    }

    public void trySendNext() {
        if (pendingLog != null && pendingLog.isComplete()) {
            if (sendQueue.size() < QUEUE_MAX_LIST)
                sendQueue.add(pendingLog);

            pendingLog = null;
        }

        // Only one upload runs at a time; the next one starts after a response task clears the
        // flag.
        if (sending) return;

        if (sendQueue.isEmpty()) return;
        boolean on = FeatureFlags.isNetworkAvailable();
        if (!on) return;
        String did = DeviceIdProvider.getDeviceId();
        // Sending waits until a non-empty device id exists; the timer tries again later.
        if (!(did != null && !did.isEmpty())) return;
        if (sendQueue.isEmpty()) return;

        try {
            LogItem item = sendQueue.get(0);
            sendToServer(item);
        } catch (Throwable e) {
            // Clearing the flag lets later calls retry. In debug builds this also catches the
            // exception thrown by sendToServer for empty data.
            Logger.error("StatService", e);
            sending = false;
        }
    }

    /**
     * Lazily creates one background thread named LogH. synchronized keeps two first calls from
     * each creating a thread.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread("LogH");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    public final void printDebugLog(String code, HashMap<String, String> v, Map<String, String> src) {
        if (AppState.sIsDebuggable == false) return;
        StringBuilder builder = new StringBuilder("------------action[" + code + "]\n");
        builder.append("------------source\n");
        // action_code is left out of the source block because the header already shows it; source
        // is left out of the common block because it is built from src.
        if (!src.isEmpty()) {
            src.forEach((k, vv) -> {
                if (!"action_code".equals(k)) {
                    builder.append(k).append("=").append(vv).append("\n");
                }
            });
        }
        builder.append("------------common").append("\n");
        if (!v.isEmpty()) {
            v.forEach((k, vv) -> {
                if (!"source".equals(k)) {
                    builder.append(k).append("=").append(vv).append("\n");
                }
            });
        }
        builder.append("\n");
        Logger.debug("StatService_Simple", builder.toString());
    }

    public final void sendToServer(LogItem item) {
        if (sending) return;
        sending = true;

        String data = item.getData();
        // Items without data are removed instead of sent. In debug builds it then throws, and
        // trySendNext catches and logs it.
        if (data == null || data.isEmpty()) {
            sendQueue.remove(item);
            sending = false;
            if (AppState.sIsDebuggable) {
                Logger.debug("StatService", "sendToServer exception，data:%s", item);
                throw new RuntimeException("data:" + item.toString());
            }
            return;
        }

        String url = UrlConfig.STAT_URI;
        Map params = new HashMap();
        params.put("request_time", "" + System.currentTimeMillis());
        params.put("log_id", item.getLogId());
        params.put("log_data", data);
        params.put("sct", "1");
        params.put("log_raw", "1");

        Logger.debug("StatService", "send:%s, %s", item.getLogId(), item.getData());
        Logger.debug("StatService", "url:%s, %s", url, params);

        // The callback keeps the item so the success task can count its entries and release it.
        FeatureFlags.request(FeatureFlags.HTTP_POST, url, params, new SendCallback(this, data, item));
    }
}
