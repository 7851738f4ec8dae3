/*
 * Receiver installed by NetworkUtils.registerReceiver; every connectivity broadcast restarts the
 * check through scheduleNetworkCheck.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        NetworkUtils.scheduleNetworkCheck(context);
    }
}
