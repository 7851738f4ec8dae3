/*
 * Reloads log items saved as files in the statdir folder of the base directory into the send
 * queue. Each file name must have the form prefix_timestamp. A file is deleted if its name has
 * another shape, an empty part or a non-numeric timestamp, if it is over three days old, or if its
 * content is empty. Files already in the container or matching the pending session are skipped.
 * Loading stops once the container holds QUEUE_MAX_LIST items.
 */
package stat;

import app.data.FileLogItem;
import app.data.LogItem;
import fileutil.FileUtils;
import log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class StatFileLoader {
    public static final String PathSplitCh = "/";
    public static String DIR = "statdir";

    /**
     * container is both searched for duplicate file names and appended to; pendingSession may be
     * null.
     */
    public static void loadPendingFiles(List<LogItem> container, LogItem pendingSession) {
        String rootPath = FileUtils.getBaseDir() + PathSplitCh + DIR;
        File root = new File(rootPath);
        // The result of mkdirs is not checked; if the folder still is not a directory, list()
        // returns null and the method returns below.
        if (!root.exists()) {
            root.mkdirs();
        }

        String[] files = root.list();
        if (files == null || files.length == 0)
            return;
        long now = System.currentTimeMillis();
        for (String subFile : files) {
            // root's string form is its path, so fullPath is the directory path followed by the
            // entry name.
            String fullPath = root + PathSplitCh + subFile;

            File file = new File(fullPath);

            // skip entries that no longer exist
            if (!file.exists())
                continue;

            // Splitting the full path on "/" and keeping the last segment recovers the entry name.
            String[] segs = fullPath.split(PathSplitCh);
            String fileName = segs[segs.length - 1];
            // Example: "abc_1700000000000" gives two parts and goes on; "a_b_c" gives three and
            // "abc" gives one, so both are deleted.
            String[] parts = fileName.split("_");
            if (parts.length != 2) {
                Logger.debug("StatFile", "%s name is eror!", fileName);
                try {
                    FileUtils.delete(fullPath);
                } catch (Throwable e) {
                    Logger.error("StatFile", e);
                }
                continue;
            }

            // Leaves the file that belongs to the open session in place.
            if (pendingSession != null && fileName.equals(pendingSession.getFileName()))
                continue;

            boolean exists = false;
            for (LogItem item : container) {
                if (item.getFileName().equals(fileName)) {
                    exists = true;
                    break;
                }
            }
            if (exists)
                continue;

            String prefix = parts[0];
            String timestampStr = parts[1];

            // Example: "_123" splits into an empty prefix and "123", so it passes the count check
            // but is deleted here.
            if (prefix.isEmpty() || timestampStr.isEmpty()) {
                try {
                    FileUtils.delete(fullPath);
                } catch (Throwable e) {
                    Logger.error("StatFile", e);
                }
                continue;
            }

            // delete files older than three days or with an unparsable timestamp
            try {
                long timestamp = Long.parseLong(timestampStr);
                // Three days is 259,200,000 ms, which fits in an int. A four-day-old timestamp is
                // deleted; a timestamp in the future gives a negative difference and is kept.
                if (now - timestamp > 1000 * 60 * 60 * 24 * 3) {
                    try {
                        FileUtils.delete(fullPath);
                    } catch (Throwable e) {
                        Logger.error("StatFile", e);
                    }
                    continue;
                }
            } catch (Throwable e) {
                Logger.error("StatFile", e);
                try {
                    FileUtils.delete(fullPath);
                } catch (Throwable ex) {
                    Logger.error("StatFile", ex);
                }
                continue;
            }

            String content;
            // Reads the whole file in 1 KB chunks; any read error yields empty content, which
            // leads to deletion below.
            try (FileInputStream in = new FileInputStream(new File(fullPath))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                byte[] bytes = out.toByteArray();
                try {
                    in.close();
                    out.close();
                } catch (Throwable e) {
                    Logger.error("My_File_Utils", e);
                }
                // The bytes are decoded with the platform default charset.
                content = new String(bytes);
            } catch (Throwable e) {
                Logger.error("My_File_Utils", e);
                content = "";
            }
            if (content.isEmpty()) {
                try {
                    FileUtils.delete(fullPath);
                } catch (Throwable e) {
                    Logger.error("StatFile", e);
                }
                continue;
            }
            // The cap is StatService.QUEUE_MAX_LIST. Once it is reached, scanning
            // stops and the remaining files stay on disk without being checked.
            if (container.size() < StatService.QUEUE_MAX_LIST) {
                Logger.debug("StatFile", "add:%s", fileName);
                FileLogItem item = new FileLogItem(prefix, fileName, content);
                container.add(item);
            }

            // safety cap for container
            if (container.size() >= StatService.QUEUE_MAX_LIST)
                break;
        }
    }
}
