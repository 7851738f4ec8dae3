/*
 * Checks that a connectivity broadcast reaches every registered ActivityCallbacks with an
 * availability flag and a network type code. It also checks how ConnectivityManager types and
 * subtypes map to those codes, and that a lost network is checked again after five seconds. setUp
 * restarts the SDK and registers a listener that records each event as "available type".
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.base.ActivityCallbacks;
import app.net.NetworkUtils;
import okhttp3.mockwebserver.MockWebServer;
import registry.ActivityRegistry;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        SdkHost.start(server, "did-1");
        ActivityRegistry.register(new ActivityCallbacks() {
            @Override
            public void onStateChanged(boolean available, int type) {
                heard.add(available + " " + type);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void setNetwork(int type, int subtype) {
        // The last NetworkInfo is cached, so it is cleared to force a fresh read. A negative type
        // means no active network at all.
        NetworkUtils.lastNetworkInfo = null;
        ConnectivityManager manager = (ConnectivityManager) SdkHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcast() {
        // The broadcast is delivered on the main looper, so nothing is heard until it is idled.
        SdkHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkHost.idle();
    }

    @Test
    public void connectivityBroadcastReachesEveryModule() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        broadcast();
        // Exactly one event: Wi-Fi is reported as available with type code 1.
        assertEquals(List.of("true 1"), heard);
    }

    @Test
    public void networkTypeMapsWifiMobileGenerationsAndNone() {
        // Each row is type, subtype and expected code. For example, Wi-Fi or WiMAX gives 1, mobile
        // subtype 13 gives 4 and 20 gives 5, while subtype 16, Bluetooth or no network gives 10.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, 1}, {ConnectivityManager.TYPE_WIMAX, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, 1, 2}, {ConnectivityManager.TYPE_MOBILE, 11, 2},
                {ConnectivityManager.TYPE_MOBILE, 3, 3}, {ConnectivityManager.TYPE_MOBILE, 15, 3},
                {ConnectivityManager.TYPE_MOBILE, 13, 4}, {ConnectivityManager.TYPE_MOBILE, 20, 5},
                {ConnectivityManager.TYPE_MOBILE, 16, 10}, {ConnectivityManager.TYPE_BLUETOOTH, 0, 10}, {-1, 0, 10}};
        for (int[] c : cases) {
            setNetwork(c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], NetworkUtils.getNetworkType(SdkHost.app()));
        }
    }

    @Test
    public void lostNetworkIsRetriedAfterFiveSeconds() {
        setNetwork(-1, 0);
        broadcast();
        assertEquals(List.of("false 10"), heard);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // At 4.9 s the recheck has not run and only the loss is heard. Another 100 ms crosses 5 s
        // and the restored Wi-Fi is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("false 10", "true 1"), heard);
    }
}
