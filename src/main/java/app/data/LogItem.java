/*
 * A batch of stat records uploaded as one request. Its file, FileUtils.getBaseDir()/statdir/
 * <fileName>, holds the records as one JSON array, so a batch not yet uploaded is reloaded on the
 * next start; release deletes the file once the batch is sent.
 */
package app.data;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fileutil.FileUtils;
import json.JsonUtils;
import log.Logger;
import stat.StatFileLoader;

public abstract class LogItem {

    public final String id;
    public final List<LogEntry> entries = new ArrayList<>();

    protected LogItem(String id) {
        this.id = id;
    }

    public String getLogId() {
        return id;
    }

    public abstract String getFileName();

    public abstract boolean isComplete();

    public List<LogEntry> getEntries() {
        return entries;
    }

    public String getData() {
        List<Map<String, String>> records = new ArrayList<>();
        for (LogEntry entry : entries) {
            records.add(entry.params);
        }
        return JsonUtils.toJson(records);
    }

    /**
     * Adds one record and rewrites the file with all records so far.
     */
    public void addParams(Map<String, String> params) {
        addEntry(params);
        File file = getFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(getData().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("StatFile", e);
        }
    }

    protected void addEntry(Map<String, String> params) {
        entries.add(new LogEntry(id + "_" + entries.size(), params.get("logtime"), params));
    }

    public void release() {
        FileUtils.delete(getFile().getPath());
    }

    public File getFile() {
        return new File(FileUtils.getBaseDir() + StatFileLoader.PathSplitCh + StatFileLoader.DIR, getFileName());
    }
}
