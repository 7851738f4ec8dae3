/*
 * After a successful send, asks the service for the next queued item unless a send is already
 * running.
 */
package stat;

public class RetrySendTask implements Runnable {
    public final SendSuccessTask task;

    public RetrySendTask(SendSuccessTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        StatService service = task.callback.service;
        if (!service.sending) {
            service.trySendNext();
        }
    }
}
