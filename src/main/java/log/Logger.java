/*
 * Writes one message to the Android log at the requested level, and only when
 * AppState.sIsDebuggable is true, using LogFormatter to fill in the format string.
 */
package log;

import android.util.Log;

import app.state.AppState;

public class Logger {

    public static DebugFlags debugFlags;

    public static void setDebugFlags(DebugFlags flags) {
        debugFlags = flags;
    }

    public static void log(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, null, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, null, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, null, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, null, format, args);
    }

    public static void error(String tag, Throwable throwable) {
        log(Log.ERROR, tag, throwable, "");
    }

    public static void error(String tag, String format, Throwable throwable, Object... args) {
        log(Log.ERROR, tag, throwable, format, args);
    }

    public static void log(int level, String tag, Throwable throwable, String format, Object... args) {
        if (!AppState.sIsDebuggable) {
            return;
        }
        // A separator line is logged at debug level before every message and carries the throwable
        // too; a level that matches none of the branches logs only this separator, and Log.ASSERT
        // is written at error level.
        Log.d(tag, "--------------------------------------------------------------------------------\r\n", throwable);
        if (level == Log.DEBUG) {
            Log.d(tag, LogFormatter.format(format, args), throwable);
        } else if (level == Log.VERBOSE) {
            Log.v(tag, LogFormatter.format(format, args), throwable);
        } else if (level == Log.INFO) {
            Log.i(tag, LogFormatter.format(format, args), throwable);
        } else if (level == Log.WARN) {
            Log.w(tag, LogFormatter.format(format, args), throwable);
        } else if (level == Log.ERROR) {
            Log.e(tag, LogFormatter.format(format, args), throwable);
        } else if (level == Log.ASSERT) {
            Log.e(tag, LogFormatter.format(format, args), throwable);
        }
    }
}
