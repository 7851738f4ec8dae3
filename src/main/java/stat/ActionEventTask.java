/*
 * Builds one analytics event from the caller's params and appends it to the service's open session
 * log item. If no item is open, it first creates one with a random UUID and the current time. It
 * then counts the event, prints it in debug builds and asks the service to try a send.
 */
package stat;

import app.data.SessionLogItem;
import app.net.NetworkUtils;
import app.source.SourceInfo;
import app.state.AppState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ActionEventTask implements Runnable {
    public final StatLifecycle lifecycle;

    public final Map params;

    public ActionEventTask(StatLifecycle lifecycle, Map params) {
        this.lifecycle = lifecycle;
        this.params = params;
    }

    @Override
    public void run() {
        StatService service = lifecycle.service;

        HashMap v = new HashMap();
        String code = (String) params.get("action_code");
        // Every value is stored as a string; logtime is the current time in epoch milliseconds.
        v.put("logtime", "" + System.currentTimeMillis());

        v.put("net_t", "" + NetworkUtils.getNetworkType(AppState.sApplicationContext));

        v.put("action_code", code);

        v.put("source", SourceInfo.build(params));
        String sdkVer = "100";

        // The version name and version code both take the same fixed value.
        v.put("sdk_ver_name", sdkVer);
        v.put("sdk_ver_code", sdkVer);

        // The open item is created lazily here and cleared by trySendNext once it reports
        // complete, so the next event starts a new one.
        if (service.pendingLog == null) {
            service.pendingLog = new SessionLogItem(UUID.randomUUID().toString(), System.currentTimeMillis());
        }

        service.pendingLog.addParams(v);
        service.eventCount++;

        service.printDebugLog(code, v, params);

        service.trySendNext();
    }
}
