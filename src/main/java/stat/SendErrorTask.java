/*
 * Handles a failed send by clearing the sending flag and logging. The item stays at the queue
 * head, so a later trySendNext retries it.
 */
package stat;

import log.Logger;

public class SendErrorTask implements Runnable {
    public final SendCallback callback;

    public final Exception exception;

    public SendErrorTask(SendCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        StatService service = callback.service;

        service.sending = false;
        Logger.error("StatService", exception);
    }
}
