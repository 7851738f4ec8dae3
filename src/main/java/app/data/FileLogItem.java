/*
 * A batch reloaded from its file on start. It is complete as loaded, and its data is the file's
 * content.
 */
package app.data;

import java.util.Map;

import json.JsonUtils;

public class FileLogItem extends LogItem {

    public final String fileName;
    public final String content;

    @SuppressWarnings("unchecked")
    public FileLogItem(String id, String fileName, String content) {
        super(id);
        this.fileName = fileName;
        this.content = content;
        Map<String, String>[] records = JsonUtils.fromJson(content, Map[].class);
        if (records != null) {
            for (Map<String, String> record : records) {
                addEntry(record);
            }
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public String getData() {
        return content;
    }
}
