/*
 * Static entry point for network calls: both request methods forward to the stored delegate, which
 * must be a NetClient, and isNetworkAvailable asks NetworkUtils using the application context.
 */
package net.ellazo;

import java.util.Map;

import app.net.NetClient;
import app.net.NetworkUtils;
import app.state.AppState;

public class FeatureFlags {

    /**
     * Must be set through setDelegate before any request; while it is null the request methods
     * throw NullPointerException, and a delegate that is not a NetClient gives ClassCastException.
     */
    public static RequestHandler delegate = null;

    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;

    public static void setDelegate(RequestHandler delegate) {
        FeatureFlags.delegate = delegate;
    }

    public static String request(int requestType, String serverUrl, Map<String, String> params, ResponseCallback callback) {
        return ((NetClient) FeatureFlags.delegate).send(requestType, serverUrl, null, params, callback);
    }

    public static String requestWithParams(int requestType, String serverUrl, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        return ((NetClient) FeatureFlags.delegate).send(requestType, serverUrl, params, headers, callback);
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.checkNetworkAvailable(AppState.sApplicationContext);
    }
}
