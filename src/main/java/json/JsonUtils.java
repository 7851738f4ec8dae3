/*
 * Wraps the shared GsonDelegate.gson instance with failure handling: parse errors are logged and
 * yield null, and serialization errors are logged and yield "{}".
 */
package json;

import parser.GsonDelegate;
import log.Logger;

public class JsonUtils {
    public static JsonDelegate jsonDelegate;

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> type) {
        Object result;
        try {
            result = GsonDelegate.gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.error("My_JsonParser", "parsejson:" + json + " fail", e);
            result = null;
        }
        // Callers must null-check the result; AdjustChannel relies on a null result for unparsable
        // JSON.
        return (T) result;
    }

    public static String toJson(Object obj) {
        String result;
        try {
            result = GsonDelegate.gson.toJson(obj);
        } catch (Throwable e) {
            Logger.error("My_JsonParser", "to Json:%s", e, obj);
            result = "{}";
        }
        return result;
    }
}
