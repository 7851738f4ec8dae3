package stat;

import app.data.LogItem;
import app.data.SessionLogItem;
import app.net.NetworkUtils;
import app.source.SourceInfo;
import app.state.AppState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds one event record from params and appends it to the current session. A session is created
 * first if none is pending.
 */
public class ActionEventTask implements Runnable {
    public final StatLifecycle service;

    public final Map params;

    public ActionEventTask(StatLifecycle service, Map params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        StatService fg = service.service;

        Map src = params;

        HashMap v = new HashMap();
        String code = (String) src.get("action_code");
        v.put("logtime", "" + System.currentTimeMillis());

        v.put("net_t", "" + NetworkUtils.getNetworkType(AppState.sApplicationContext));

        v.put("action_code", code);

        v.put("source", SourceInfo.build(src));
        String sdkVer = "100";

        v.put("sdk_ver_name", "" + sdkVer);
        v.put("sdk_ver_code", "" + sdkVer);

        // trySendNext clears pendingLog after queueing a complete session, so the next event
        // starts a new session with a fresh UUID.
        if (fg.pendingLog == null) {
            long now = System.currentTimeMillis();

            LogItem session = new SessionLogItem(UUID.randomUUID().toString(), now);
            fg.pendingLog = session;
        }

        fg.pendingLog.addParams(v);
        fg.eventCount++;

        fg.printDebugLog(code, v, src);

        // This may move the session to the queue if it now reports complete.
        fg.trySendNext();
    }
}
