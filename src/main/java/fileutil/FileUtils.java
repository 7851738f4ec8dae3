/*
 * Holds the byte result codes SUCCESS, NOT_ALL and FAILED plus a log tag; the class has no
 * methods.
 */
package fileutil;

import java.util.concurrent.atomic.AtomicInteger;

public class FileUtils {

    public static final byte NOT_ALL = 2;

    public static final byte SUCCESS = 0;

    public static final byte FAILED = 3;

    public static final String TAG = "My_File_Utils";

    static {
        new AtomicInteger(0);
    }

}
