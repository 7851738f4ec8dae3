/*
 * Builds a message from a printf-style format and its arguments, and returns an empty string for a
 * null or empty format.
 */
package log;

import android.util.Log;

import java.util.Locale;

import app.state.AppState;

public class LogFormatter {

    public static String format(String format, Object... args) {
        if (format != null && !format.isEmpty()) {
            try {
                // With no arguments the format is returned untouched, so literal % signs survive;
                // with arguments, a mismatch such as "%d" with "x" turns the whole result into an
                // empty string.
                if (args != null && args.length != 0) {
                    try {
                        format = String.format(Locale.US, format, args);
                    } catch (Throwable formatError) {
                        format = "";
                    }
                }
                return format;
            } catch (Exception exception) {
                if (AppState.sIsDebuggable) {
                    Logger.log(Log.ERROR, "", exception, format);
                }
                return format;
            }
        } else {
            return "";
        }
    }
}
