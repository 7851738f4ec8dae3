package com.syrivio.legionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.device.DeviceInfoCache;
import app.net.NetworkUtils;
import app.stat.StatReporter;
import app.state.AppState;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PrefsProvider;
import registry.ActivityRegistry;
import setup.SdkConfig;
import stat.StatLifecycle;
import stat.StatService;
import task.TaskRunner;

/** Plays the game that hosts the SDK: starts it afresh and idles its threads. */
public class SdkHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the SDK against the server; with a did, as a later run that has one stored. */
    public static void start(MockWebServer server, String did) {
        if (did != null) {
            AppState.sApplicationContext = app();
            PrefsProvider.get().putString("deviceinfokey_did", did);
        }
        start(server.url("/api").toString(), server.url("/log").toString());
    }

    /** Clears what a start in an earlier test left in static fields, then starts the SDK. */
    public static void start(String mainUri, String logUri) {
        LegionSdk.initialized = false;
        ActivityRegistry.instance = null;
        NetworkUtils.receiver = null;
        NetworkUtils.checkTask = null;
        NetworkUtils.retryTask = null;
        NetworkUtils.lastNetworkInfo = null;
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

    public static StatService statService() {
        idle();
        return ((StatLifecycle) StatReporter.statHost).service;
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

    /** A server reply in the SDK's envelope. */
    public static MockResponse reply(int status, String data) {
        return new MockResponse().setBody("{\"status\":" + status + ",\"msg\":\"m" + status + "\",\"data\":" + JSONObject.quote(data) + "}");
    }

    /** The request's form fields, read as a query. */
    public static HttpUrl form(RecordedRequest request) {
        return HttpUrl.get("http://form/?" + request.getBody().readUtf8());
    }
}
