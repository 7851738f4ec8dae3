/*
 * Drives the user service against a MockWebServer. It covers fetching a device id on a first run
 * and restoring it on later runs, login, getData and saveData. It also covers active-time stats
 * while in the foreground and retention reported on the day after install. user() restarts the SDK
 * with a stored did and returns the service. awaitResult waits for the next callback outcome,
 * checks it, and returns the form of the next recorded request, pairing them in order. Several
 * checks read SdkHost.statService().pendingLog, so only entries not yet uploaded are seen.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.syrivio.legionsdk.bean.UserInfo;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.constants.Constants;
import app.data.LogEntry;
import app.device.DeviceInfoCache;
import app.service.api.ServiceLocator;
import app.state.AppState;
import app.user.SessionHolder;
import app.user.UserRetention;
import login.DataCallback;
import login.LoginCallback;
import login.ReferrerCallback;
import login.SaveCallback;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import prefs.PrefsProvider;
import stat.StatService;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Callback outcomes in arrival order; awaitResult removes them one at a time.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ReferrerCallback user() {
        SdkHost.start(server, "did-1");
        return ServiceLocator.getService(ReferrerCallback.class);
    }

    /**
     * Removing from the front keeps outcomes in call order, and takeRequest returns requests in
     * the order the server received them.
     */
    private HttpUrl awaitResult(String expected) throws InterruptedException {
        SdkHost.idleUntil(() -> !results.isEmpty());
        assertEquals(expected, results.remove(0));
        return SdkHost.form(server.takeRequest());
    }

    @Test
    public void firstRunGetsDidOnForegroundRetryAndLaterRunsRestoreIt() throws Exception {
        // First run with no stored did: the device request carries an empty did, gets HTTP 500,
        // and the listener is left with a retry pending.
        server.enqueue(new MockResponse().setResponseCode(500));
        SdkHost.start(server, null);
        assertEquals("", SdkHost.form(server.takeRequest()).queryParameter("did"));
        SdkHost.idleUntil(() -> SessionHolder.INSTANCE.getListener().getRetryPending());

        // Two replies are queued: one with did "d-9" for the retried device request, then an empty
        // success for the request that follows it.
        server.enqueue(SdkHost.reply(1, "{\"did\":\"d-9\"}"));
        server.enqueue(SdkHost.reply(1, ""));
        Robolectric.buildActivity(Activity.class).create().start();
        // Coming to the foreground triggers the pending retry within the 500 ms idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SdkHost.idleUntil(() -> "d-9".equals(DeviceInfoCache.cachedDid));
        // The new did is stored under the same prefs key SdkHost writes, which is what lets a
        // later start restore it.
        assertEquals("d-9", PrefsProvider.get().getString("deviceinfokey_did", ""));
        // The first request taken is the retried device request, and the one after it must already
        // carry "d-9".
        server.takeRequest();
        assertEquals("d-9", SdkHost.form(server.takeRequest(5, TimeUnit.SECONDS)).queryParameter("did"));

        // Restarting with no did passed in restores "d-9" from prefs and counts as logged in. No
        // new request is sent, so the total stays at three: the failed one, the retry and the
        // follow-up.
        SdkHost.start(server, null);
        assertTrue(SessionHolder.INSTANCE.getListener().getLoggedIn());
        assertEquals("d-9", DeviceInfoCache.getDid());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void loginGivesTokenAndUidElseFails() throws Exception {
        ReferrerCallback user = user();
        LoginCallback callback = new LoginCallback() {
            public void onLoginSuccess(@NotNull UserInfo userInfo) {
                results.add(userInfo.getToken() + "/" + userInfo.getUid());
            }

            public void onLoginFail(int code, @NotNull String msg) {
                results.add(code + " " + msg);
            }
        };
        // The reply's data is JSON with token and uid. The login form carries auth_type "did", the
        // game server name and the stored did.
        server.enqueue(SdkHost.reply(1, "{\"token\":\"t1\",\"uid\":\"u1\"}"));
        user.login("server-1", callback);
        HttpUrl form = awaitResult("t1/u1");
        assertEquals("did", form.queryParameter("auth_type"));
        assertEquals("server-1", form.queryParameter("game_server"));
        assertEquals("did-1", form.queryParameter("did"));

        // A reply with no uid goes to onLoginFail with code -200.
        server.enqueue(SdkHost.reply(1, "{\"token\":\"t1\"}"));
        user.login("server-1", callback);
        awaitResult("-200 token or uid is null");
    }

    @Test
    public void getDataGivesTheRawDataElseFails() throws Exception {
        ReferrerCallback user = user();
        DataCallback callback = new DataCallback() {
            public void onGetSuccess(@NotNull String data) {
                results.add(data);
            }

            public void onGetFail(int code, @NotNull String msg) {
                results.add(code + " " + msg);
            }
        };
        server.enqueue(SdkHost.reply(1, "{\"coins\":5}"));
        user.getData("t1", "u1", callback);
        HttpUrl form = awaitResult("{\"coins\":5}");
        assertEquals("t1", form.queryParameter("token"));
        assertEquals("u1", form.queryParameter("uid"));

        // Status 0 fails with code -200, and the client's error text is prefixed by "msg:".
        server.enqueue(SdkHost.reply(0, ""));
        user.getData("bad", "u1", callback);
        awaitResult("-200 msg:error:m0, code:");
    }

    @Test
    public void saveDataSendsItAndReportsSuccess() throws Exception {
        ReferrerCallback user = user();
        server.enqueue(SdkHost.reply(1, ""));
        user.saveData("t1", "u1", "{\"coins\":5}", new SaveCallback() {
            public void onSaveSuc() {
                results.add("saved");
            }

            public void onSaveFail(int code, @NotNull String msg) {
                results.add(code + " " + msg);
            }
        });
        // The saved text is sent unchanged in the client_data field.
        assertEquals("{\"coins\":5}", awaitResult("saved").queryParameter("client_data"));
    }

    @Test
    public void foregroundReportsActiveTimeEveryTwentySecondsUntilBackground() {
        user();
        StatService stats = SdkHost.statService();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        // Twenty seconds in the foreground produce one "user" entry with active_time 20000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        SdkHost.idle();
        List<String> active = activeTimes(stats);
        assertEquals(1, active.size());
        assertTrue(active.get(0), active.get(0).contains("\"active_time\":\"20000\""));

        activity.stop();
        // After the stop, 60 s more add only one entry: two in total rather than five, so the
        // periodic report ends in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        SdkHost.idle();
        assertEquals(2, activeTimes(stats).size());
    }

    @Test
    public void dayAfterInstallReportsRetentionToEveryTracker() {
        // Static config and the shared Adjust event list are set before start, so the retention
        // report at start uses this token and is the only event counted.
        Constants.AdjustConfig.ADJUST_RETENTION_TOKEN = "ret001";
        Adjust.events.clear();
        AppState.sApplicationContext = SdkHost.app();
        installedDaysAgo(1);
        user();
        StatService stats = SdkHost.statService();
        List<String> sources = sources(stats, "retention");
        assertEquals(1, sources.size());
        // The entry's action_retention must be a five-digit number from 82000 to 90999, and
        // exactly one "event" entry is queued alongside it.
        assertTrue(sources.get(0), sources.get(0).matches(".*\"action_retention\":\"(8[2-9]|90)\\d{3}\".*"));
        assertEquals(1, sources(stats, "event").size());
        AdjustEvent event = Adjust.events.get(0);
        assertEquals("ret001", event.getEventToken());
        assertTrue(event.getCallbackParameters().containsKey("action_retention"));
        // The prefs flag is set so retention is not reported a second time.
        assertEquals("TAG_RETENTION", PrefsProvider.get().getString("KEY_NEW_RETENTION", ""));
    }

    @Test
    public void retentionIsReportedOnlyOnTheNextCalendarDayAndOnce() {
        user();
        // Installed today or two days ago: no report, and the flag stays empty.
        for (int days : new int[]{0, 2}) {
            installedDaysAgo(days);
            UserRetention.INSTANCE.reportRetention();
            assertEquals("", PrefsProvider.get().getString("KEY_NEW_RETENTION", ""));
        }
        Adjust.events.clear();
        installedDaysAgo(1);
        // Installed one calendar day ago: the second call finds the flag set, so there is a single
        // Adjust event.
        UserRetention.INSTANCE.reportRetention();
        UserRetention.INSTANCE.reportRetention();
        assertEquals(1, Adjust.events.size());
    }

    /**
     * Stores the install time as now shifted back by whole calendar days, keeping the time of day.
     */
    private static void installedDaysAgo(int days) {
        Calendar install = Calendar.getInstance();
        install.add(Calendar.DATE, -days);
        PrefsProvider.get().putLong("KEY_NEW_USER", install.getTimeInMillis());
    }

    private static List<String> activeTimes(StatService stats) {
        return sources(stats, "user");
    }

    /**
     * Collects the "source" parameter of pending entries whose action_code matches. Entries
     * already uploaded are not in pendingLog and are missed.
     */
    private static List<String> sources(StatService stats, String actionCode) {
        List<String> sources = new ArrayList<>();
        for (LogEntry entry : stats.pendingLog.getEntries()) {
            if (actionCode.equals(entry.params.get("action_code"))) {
                sources.add(entry.params.get("source"));
            }
        }
        return sources;
    }
}
