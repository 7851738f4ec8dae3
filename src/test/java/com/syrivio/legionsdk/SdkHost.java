package com.syrivio.legionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.device.DeviceInfoCache;
import app.net.NetworkUtils;
import okhttp3.mockwebserver.MockWebServer;
import registry.ActivityRegistry;
import setup.SdkConfig;
import stat.StatService;
import task.TaskRunner;

/** Plays the game that hosts the SDK: starts it afresh against a MockWebServer and idles its threads. */
public class SdkHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears what a start in an earlier test left in static fields, then starts the SDK. */
    public static void start(MockWebServer server) {
        start(server.url("/api").toString(), server.url("/log").toString());
    }

    public static void start(String mainUri, String logUri) {
        LegionSdk.initialized = false;
        ActivityRegistry.instance = null;
        NetworkUtils.receiver = null;
        NetworkUtils.checkTask = null;
        NetworkUtils.retryTask = null;
        NetworkUtils.listeners.clear();
        StatService.handler = null;
        TaskRunner.handler = null;
        DeviceInfoCache.cachedDid = null;
        SdkConfig config = new SdkConfig();
        config.mainUri = mainUri;
        config.logUri = logUri;
        LegionSdk.init(app(), config);
        idle();
    }

    public static void idle() {
        shadowOf(StatService.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper and the stat thread until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
