/*
 * The SDK's event tracker: reports a named event to the stat server. It sends a copy of the
 * params, since callers hand the same map on to other trackers.
 */
package tracking;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatReporter;

public class EventTracker {

    public static void track(String event, Map<String, String> params) {
        StatReporter.report("event", event, new HashMap<>(params));
    }
}
