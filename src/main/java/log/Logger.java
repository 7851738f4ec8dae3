/*
 * Writes one message to the Android log at the requested level, and only when
 * AppState.sIsDebuggable is true, using LogFormatter to fill in the format string.
 */
package log;

import android.util.Log;

import app.state.AppState;

public class Logger {

    public static void log(int level, String tag, Throwable throwable, String format, Object... module) {
        if (!AppState.sIsDebuggable) {
            return;
        }
        // A separator line is logged at debug level before every message and carries the throwable
        // too; a level that matches none of the branches, such as Log.ASSERT, logs only this
        // separator.
        Log.d(tag, "--------------------------------------------------------------------------------\r\n", throwable);
        if (level == Log.DEBUG) {
            Log.d(tag, LogFormatter.format(format, module), throwable);
        } else if (level == Log.VERBOSE) {
            Log.v(tag, LogFormatter.format(format, module), throwable);
        } else if (level == Log.INFO) {
            Log.i(tag, LogFormatter.format(format, module), throwable);
        } else if (level == Log.WARN) {
            Log.w(tag, LogFormatter.format(format, module), throwable);
        } else if (level == Log.ERROR) {
            Log.e(tag, LogFormatter.format(format, module), throwable);
        } else if (level == Log.DEBUG) {
            Log.e(tag, LogFormatter.format(format, module), throwable);
        }
    }
}
