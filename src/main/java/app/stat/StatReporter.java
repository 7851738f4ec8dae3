/*
 * Adds the common fields to a statistics event and posts it as an ActionEventTask to StatService's
 * handler, using the host set through setStatHost as the lifecycle.
 */
package app.stat;

import android.text.TextUtils;

import java.util.Map;

import app.state.AppState;
import log.Logger;
import stat.ActionEventTask;
import stat.StatLifecycle;
import stat.StatService;

public class StatReporter {
    public static StatHost statHost;

    public static void setStatHost(StatHost statHost) {
        StatReporter.statHost = statHost;
    }

    public static void report(String action, String type, Map<String, String> params) {
        // Throws a ClassCastException if the host is not a StatLifecycle; a null host gets through
        // the cast.
        StatLifecycle lifecycle = (StatLifecycle) statHost;
        // In debuggable builds, a type argument that differs from an existing "type" entry is an
        // error. params must be non-null and writable, because the lines below add entries to it.
        if (type != null && params.containsKey("type") && !type.equals(params.get("type")) && AppState.sIsDebuggable) {
            throw new RuntimeException("typeerror");
        }
        // Sets the source to "sdk" only when it is absent or empty, so a value from the caller is
        // kept.
        if (TextUtils.isEmpty(params.get(StatLifecycle.KEY_FROM))) {
            params.put(StatLifecycle.KEY_FROM, "sdk");
        }
        params.put("action_code", action);
        if (type != null && !type.isEmpty()) {
            params.put("type", type);
        }
        Logger.info("Stat_Mod", "%s, %s", action, params.toString());
        // An empty action is never posted: it throws in debuggable builds and is dropped after the
        // log line otherwise.
        if (action.equals("")) {
            if (AppState.sIsDebuggable) {
                throw new RuntimeException("no action!");
            }
        } else {
            ActionEventTask task = new ActionEventTask(lifecycle, params);
            StatService.getHandler().post(task);
        }
    }
}
