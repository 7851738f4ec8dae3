/*
 * Finishes a successful send on the handler thread. It clears the sending flag, drops the queue
 * head, adds the item's entry count to sentCount, releases the item and schedules the next send
 * 800 ms later.
 */
package stat;

import app.data.LogEntry;
import app.data.LogItem;
import log.Logger;

public class SendSuccessTask implements Runnable {
    public final SendCallback callback;

    public final String response;

    public SendSuccessTask(SendCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        Logger.debug("StatService", "res:%s", callback.data != null ? response : "");

        StatService service = callback.service;
        service.sending = false;

        // The item sent is the head, because trySendNext always sends sendQueue.get(0). The size
        // check keeps remove(0) from throwing on an empty queue.
        if (service.sendQueue.size() > 0) {
            LogItem remove = service.sendQueue.remove(0);
            Logger.debug("StatService", "has send:%s, %s", remove.getLogId(), remove);
        }

        service.sentCount += callback.item.getEntries().size();
        Logger.debug("StatService", "count:%d, total:%d, id:%s", callback.item.getEntries().size(), service.eventCount, callback.item.getLogId());


        for (LogEntry entry : callback.item.getEntries()) {
            Logger.debug("StatService", "logId:%s, %s", entry.logId, entry.logTime);
        }

        callback.item.release();

        // A fixed 800 ms gap separates consecutive uploads while a backlog drains.
        StatService.getHandler().postDelayed(new RetrySendTask(this), 800);
    }
}
