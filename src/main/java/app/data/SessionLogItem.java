/*
 * The batch that collects new records. It is complete, and so queued for upload, once it holds
 * MAX_ENTRIES records or is MAX_AGE_MS old.
 */
package app.data;

public class SessionLogItem extends LogItem {

    public static final int MAX_ENTRIES = 20;
    public static final long MAX_AGE_MS = 20 * 1000;

    public final long startMillis;

    public SessionLogItem(String id, long startMillis) {
        super(id);
        this.startMillis = startMillis;
    }

    @Override
    public String getFileName() {
        return id + "_" + startMillis;
    }

    @Override
    public boolean isComplete() {
        return entries.size() >= MAX_ENTRIES || System.currentTimeMillis() - startMillis >= MAX_AGE_MS;
    }
}
