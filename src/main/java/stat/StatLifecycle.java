/*
 * Connects app lifecycle and network-state callbacks to the stat service. The constructor
 * registers this object as the stat host and creates the StatService through the shared handler.
 * Each callback also posts its work to that handler. Going to the background pauses sending and
 * schedules the 25 s timer to stop about 4.5 s later unless the app returns first. Returning to
 * the foreground restarts the timer and tries a send.
 */
package stat;

import android.app.Activity;
import android.os.Handler;

import app.base.ActivityCallbacks;
import app.stat.StatHost;
import app.stat.StatReporter;
import task.TaskRunner;

public class StatLifecycle extends ActivityCallbacks implements StatHost {
    public static final String KEY_FROM = "s_from";


    /**
     * Assigned by the runnable posted in the constructor, so it is null until that runs. The
     * callbacks read it only in runnables posted later to the same handler, which run after it.
     */
    public StatService service;

    public StatLifecycle() {
        StatReporter.setStatHost(this);
        postToHandler(new Runnable() {
            @Override
            public void run() {
                service = new StatService();
            }
        });
    }

    @Override
    public void onAppForeground(Activity activity) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                StatService service = StatLifecycle.this.service;
                // Acts only after a background pause; startTimer does nothing if the earlier timer
                // was never stopped.
                if (service.paused) {
                    service.paused = false;
                    service.startTimer();
                    service.trySendNext();
                }
            }
        });
    }

    @Override
    public void onAppBackground(Activity activity) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                StatService service = StatLifecycle.this.service;
                service.paused = true;
                StopTimerTask stopTimerTask = new StopTimerTask(service);
                // 1000 * 3 + 1000 + 500 is 4500 ms.
                TaskRunner.schedule(stopTimerTask, 1000 * 3 + 1000 + 500);
            }
        });

    }


    private void sendIfAvailable(boolean available) {
        // A network change triggers a send only while the app is in the foreground.
        if (available && !service.paused) {
            service.trySendNext();
        }
    }

    @Override
    public void onStateChanged(boolean available, int type) {
        postToHandler(() -> sendIfAvailable(available));
    }


    public final void postToHandler(Runnable r) {
        Handler handler = StatService.getHandler();
        handler.post(r);
    }
}
