package stat;

import log.Logger;

public class StopTimerTask implements Runnable {
    public final StatService service;

    public StopTimerTask(StatService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // paused is checked again because onAppForeground may have cleared it during the delay.
        // In that case the timer keeps running.
        if (service.paused && service.timer != null) {
            Logger.debug("StatService", "stop timer!");
            service.timer.cancel();
            service.timer = null;
        }
    }
}
