/*
 * The Android platform: init creates the SDK's modules, each after those it needs, and registers
 * them with ActivityRegistry, which hands them the app's foreground, background and network
 * changes.
 */
package platform.android;

import android.content.Context;

import adjust.AdjustLifecycle;
import app.App;
import app.device.AppVersionInfo;
import app.init.AppInitializer;
import app.lifecycle.ConfigLifecycle;
import app.listener.ClientListener;
import app.net.NetClient;
import app.service.impl.ServiceBootstrap;
import app.user.AppLifecycleHandler;
import fileutil.FileManager;
import registry.ActivityRegistry;
import stat.StatLifecycle;

public class AndroidPlatform implements ClientListener {

    public static boolean registered = false;

    public void init(Context context) {
        AppVersionInfo.init(context);
        // Reads the debuggable flag the others log and check by.
        ActivityRegistry.register(new AppInitializer());
        ActivityRegistry.register(new App());
        // The service registry, which the Adjust and user modules register their services with.
        ActivityRegistry.register(new ServiceBootstrap());
        // Requests go through FeatureFlags once NetClient is its delegate.
        ActivityRegistry.register(new NetClient(this));
        // Registers itself.
        new FileManager();
        ActivityRegistry.register(new ConfigLifecycle());
        ActivityRegistry.register(new StatLifecycle());
        ActivityRegistry.register(new AdjustLifecycle());
        // Last: it may send a did request and report retention at once.
        ActivityRegistry.register(new AppLifecycleHandler());
    }
}
