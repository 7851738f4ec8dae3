/*
 * Checks that ServiceLocator hands out one cached instance per registered type, and that a creator
 * added with registerCreator runs only once however often its type is looked up. It also checks
 * that a type with no creator gives null, but throws when AppState.sIsDebuggable is set. tearDown
 * clears that static flag so later tests log and look up normally.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.service.api.ServiceBase;
import app.service.api.ServiceLocator;
import app.service.impl.ServiceManager;
import app.state.AppState;
import app.user.UserService;
import channel.ChannelInfo;
import login.ReferrerCallback;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /**
     * An empty service type used only as a lookup key, with a creator registered only inside the
     * first test.
     */
    interface Probe extends ServiceBase {
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        AppState.sIsDebuggable = false;
        server.shutdown();
    }

    @Test
    public void locatorGivesOneInstancePerRegisteredType() {
        SdkHost.start(server, "did-1");
        // ReferrerCallback resolves to the UserService singleton.
        assertSame(UserService.INSTANCE, ServiceLocator.getService(ReferrerCallback.class));
        assertSame(ServiceLocator.getService(ChannelInfo.class), ServiceLocator.getService(ChannelInfo.class));
        ServiceManager manager = (ServiceManager) ServiceLocator.getServiceManager();
        int[] made = {0};
        // The creator counts its calls: two lookups must return the same instance after one call.
        manager.registerCreator(Probe.class, (context, provider) -> {
            made[0]++;
            return new Probe() { };
        });
        assertSame(manager.getService(Probe.class), manager.getService(Probe.class));
        assertEquals(1, made[0]);
    }

    @Test
    public void missingCreatorGivesNullOrThrowsWhenDebuggable() {
        // A new manager has no creator for Probe, so the lookup result depends only on the
        // debuggable flag.
        ServiceManager manager = new ServiceManager();
        manager.init(SdkHost.app(), null);
        assertNull(manager.getService(Probe.class));
        AppState.sIsDebuggable = true;
        assertThrows(RuntimeException.class, () -> manager.getService(Probe.class));
    }
}
