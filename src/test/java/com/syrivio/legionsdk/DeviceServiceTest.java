/*
 * Checks how LegionDeviceService.getDeviceInfo picks an id. A cached did comes first, then a valid
 * Android id; when neither exists, the lookup waits until a did appears. isValidId rejects empty
 * and all-zero ids. With no did and no Android id, an id starting "uuid-" is made.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.syrivio.legionsdk.base.device.LegionDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInfoCache;
import app.state.AppState;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    private final LegionDeviceService service = new LegionDeviceService();

    @Before
    public void setUp() {
        AppState.sApplicationContext = SdkHost.app();
        // cachedDid is static, so it is cleared to keep one test's did out of the next.
        DeviceInfoCache.cachedDid = null;
    }

    /**
     * Starts the lookup, runs meanwhile while it may still be waiting, then waits up to 10
     * seconds. A lookup that never answers fails the test with a TimeoutException.
     */
    private String lookUp(Runnable meanwhile) throws Exception {
        CompletableFuture<String> id = new CompletableFuture<>();
        service.getDeviceInfo(id::complete);
        meanwhile.run();
        return id.get(10, TimeUnit.SECONDS);
    }

    private static void androidId(String id) {
        Settings.Secure.putString(SdkHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void lookupTakesDidThenAndroidIdThenWaitsForDid() throws Exception {
        androidId("and-1");
        DeviceInfoCache.cachedDid = "did-7";
        assertEquals("did-7", lookUp(() -> { }));
        DeviceInfoCache.cachedDid = null;
        assertEquals("and-1", lookUp(() -> { }));
        // "0000-0000" is invalid, so with no did the lookup waits; setting cachedDid in meanwhile
        // ends the wait with "late-did".
        androidId("0000-0000");
        assertEquals("late-did", lookUp(() -> DeviceInfoCache.cachedDid = "late-did"));
    }

    @Test
    public void placeholderIdsAreInvalidAndWithoutAnyIdAUuidIsMade() throws Exception {
        assertFalse(service.isValidId(""));
        assertFalse(service.isValidId("0000-0000"));
        assertFalse(service.isValidId("00000000-0000-0000-0000-000000000000"));
        // A single non-zero digit is enough to make the id valid.
        assertTrue(service.isValidId("00000000-0000-0000-0000-000000000001"));
        // With no did and a null Android id, a "uuid-" id is returned instead of waiting.
        androidId(null);
        assertTrue(lookUp(() -> { }).startsWith("uuid-"));
    }
}
