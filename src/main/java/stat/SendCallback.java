/*
 * Receives the HTTP result for one log item and posts it to the service handler as a SendErrorTask
 * or SendSuccessTask, so the follow-up runs on that handler's thread.
 */
package stat;

import app.data.LogItem;
import net.ellazo.ResponseCallback;

public class SendCallback implements ResponseCallback {
    /**
     * The payload that was sent; SendSuccessTask only checks it for null.
     */
    public final String data;
    public final StatService service;
    public final LogItem item;

    public SendCallback(StatService service, String data, LogItem item) {
        this.service = service;
        this.data = data;
        this.item = item;
    }

    @Override
    public void onError(String requestId, Exception e) {
        StatService.getHandler().post(new SendErrorTask(this, e));
    }

    @Override
    public void onSuccess(String requestId, String res) {
        StatService.getHandler().post(new SendSuccessTask(this, res));
    }

}
