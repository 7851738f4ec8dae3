/*
 * Holds the byte result codes SUCCESS, NOT_ALL and FAILED plus a log tag, the SDK's base folder,
 * and a delete that takes a folder with its contents.
 */
package fileutil;

import java.io.File;

import app.state.AppState;

public class FileUtils {

    public static final byte NOT_ALL = 2;

    public static final byte SUCCESS = 0;

    public static final byte FAILED = 3;

    public static final String TAG = "My_File_Utils";

    public static String getBaseDir() {
        return AppState.sApplicationContext.getFilesDir().getAbsolutePath();
    }

    /**
     * SUCCESS when the path is gone, NOT_ALL when only part of a folder's contents went, FAILED
     * when nothing was deleted (a missing path included).
     */
    public static byte delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return FAILED;
        }
        boolean anyDeleted = false;
        boolean anyLeft = false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                byte result = delete(child.getPath());
                anyDeleted |= result != FAILED;
                anyLeft |= result != SUCCESS;
            }
        }
        if (!anyLeft && file.delete()) {
            return SUCCESS;
        }
        return anyDeleted ? NOT_ALL : FAILED;
    }
}
