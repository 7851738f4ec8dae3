/*
 * Checks that LegionSdk refuses service access before init, creates its nine registry modules only
 * once, and derives its URLs from the config. It also checks that foreground and background
 * changes reach the stat service and the Adjust calls. The static initialized flag is reset first
 * so this test does not depend on which test ran before it.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adjust.AdjustLifecycle;
import app.constants.Constants;
import okhttp3.mockwebserver.MockWebServer;
import registry.ActivityRegistry;
import stat.StatLifecycle;

@RunWith(RobolectricTestRunner.class)
public class LegionSdkTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startCreatesModulesOnceAndHandsThemTheForeground() throws Exception {
        LegionSdk.initialized = false;
        // With initialized reset, the getters throw instead of handing back a service that was
        // never set up.
        assertThrows(RuntimeException.class, LegionSdk::getAdService);
        assertThrows(RuntimeException.class, LegionSdk::getThirdPartyService);

        SdkHost.start(server, "did-1");

        assertSame(LegionSdk.adService, LegionSdk.getAdService());
        assertSame(LegionSdk.deviceService, LegionSdk.getDeviceService());
        // SdkHost passes "/api" with no trailing slash, yet MAIN_URI ends in "/api/". The log URL
        // likewise becomes ".../log/legion".
        assertEquals(server.url("/api/").toString(), Constants.UrlConfig.MAIN_URI);
        assertEquals(server.url("/log/").toString() + "legion", Constants.UrlConfig.STAT_URI);
        int modules = ActivityRegistry.instance.modules.size();
        // A second init must leave the count at nine, because initialized is already true after
        // the first start.
        assertEquals(9, modules);
        LegionSdk.init(SdkHost.app());
        assertEquals(modules, ActivityRegistry.instance.modules.size());

        StatLifecycle stats = null;
        // Keeps the last StatLifecycle found among the registered modules.
        for (Object module : ActivityRegistry.instance.modules) {
            if (module instanceof StatLifecycle) stats = (StatLifecycle) module;
        }
        StatLifecycle statLifecycle = stats;
        // The stat service is created asynchronously, so the test waits for it before checking its
        // pause state.
        SdkHost.idleUntil(() -> statLifecycle.service != null);

        // Adjust.calls is a static list shared across tests. Clearing it here counts only this
        // activity's start and stop.
        Adjust.calls.clear();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        SdkHost.idle();
        assertFalse(statLifecycle.service.paused);
        activity.stop();
        SdkHost.idle();
        assertTrue(statLifecycle.service.paused);
        // After 4.5 s of main-looper time in the background, the service's timer must be gone.
        // Adjust must have seen exactly "resume" then "pause", in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertNull(statLifecycle.service.timer);
        assertEquals(List.of("resume", "pause"), Adjust.calls);
    }
}
