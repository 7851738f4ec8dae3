/*
 * Starts connectivity tracking for the NetClient.
 */
package app.net;

import android.content.Context;

public class NetInitializer {

    public static void init(Context context) {
        NetworkUtils.registerReceiver(context);
    }
}
