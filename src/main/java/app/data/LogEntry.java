/*
 * One stat record of a LogItem: its id, its log time and its fields.
 */
package app.data;

import java.util.Map;

public class LogEntry {

    public final String logId;
    public final String logTime;
    public final Map<String, String> params;

    public LogEntry(String logId, String logTime, Map<String, String> params) {
        this.logId = logId;
        this.logTime = logTime;
        this.params = params;
    }
}
