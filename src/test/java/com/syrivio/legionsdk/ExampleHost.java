/*
 * Runs the SDK end to end against a game server process that the test launches on a free local
 * port, then acts as a game would. It waits for a device id, logs in, saves and reads back data,
 * reads with a broken token, reports twenty stat records and sends the activity to the background.
 * Every SDK callback writes into the shared one-slot result array. await clears that slot and
 * idles the loopers until a callback fills it, so SDK calls are made one at a time. The server
 * process is destroyed in the finally block even when a step throws.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syrivio.legionsdk.bean.UserInfo;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import app.device.DeviceInfoCache;
import app.service.api.ServiceLocator;
import app.stat.StatReporter;
import login.DataCallback;
import login.LoginCallback;
import login.ReferrerCallback;
import login.SaveCallback;
import stat.StatLifecycle;

/**
 * The README's example: a game that runs the SDK end to end against the stand-in game server,
 * which it starts itself. Run it with `mvn -B test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * One slot shared by every callback and by await: null while a call is pending, otherwise the
     * text of the last outcome.
     */
    private final String[] result = new String[1];

    @Test
    public void run() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed at once so the server
        // process can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Uses the launcher of the JVM running this test, so the server source file is compiled
        // and run by the same Java installation.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Merging stderr into stdout lets the single reader thread below see all of the server's
        // output.
        Process server = new ProcessBuilder(java, "stubs/server/GameServer.java", "" + port).redirectErrorStream(true).start();
        // Drains the server's output on its own thread so the child process never blocks on a full
        // pipe, and echoes it into the test log.
        new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(System.out::println)).start();
        try {
            // The server process needs time to compile and bind, and SDK calls made before it
            // accepts connections would fail.
            waitForServer(port);
            String base = "http://127.0.0.1:" + port;
            SdkHost.start(base + "/api/", base + "/log/");
            // create().start() moves an activity into the started state, which is the foreground
            // the SDK modules react to.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
            System.out.println("foreground");

            // The device id comes back from the server asynchronously after start, and getDid is
            // empty until then.
            SdkHost.idleUntil(() -> !DeviceInfoCache.getDid().isEmpty());
            System.out.println("did: " + DeviceInfoCache.getDid());

            ReferrerCallback user = ServiceLocator.getService(ReferrerCallback.class);
            UserInfo[] login = new UserInfo[1];
            user.login("example", new LoginCallback() {
                public void onLoginSuccess(@NotNull UserInfo userInfo) {
                    login[0] = userInfo;
                }

                public void onLoginFail(int code, @NotNull String msg) {
                    result[0] = "login failed: " + code + " " + msg;
                }
            });
            // Stops on either outcome. If login failed, login[0] stays null and the next line
            // throws a NullPointerException, ending the run.
            SdkHost.idleUntil(() -> login[0] != null || result[0] != null);
            String token = login[0].getToken();
            String uid = login[0].getUid();
            System.out.println("login: token " + token + ", uid " + uid);

            // The saved text must come back unchanged, as the assertEquals after the read demands.
            String saved = "{\"level\":7,\"coins\":1250}";
            user.saveData(token, uid, saved, new SaveCallback() {
                public void onSaveSuc() {
                    result[0] = "saved";
                }

                public void onSaveFail(int code, @NotNull String msg) {
                    result[0] = "save failed: " + code + " " + msg;
                }
            });
            System.out.println("save: " + await());

            user.getData(token, uid, dataCallback());
            String read = await();
            System.out.println("get: " + read);
            assertEquals(saved, read);

            // The printed line shows whichever callback answered: the data, or the "failed: code
            // msg" text built in dataCallback.
            user.getData("wrong-" + token, uid, dataCallback());
            System.out.println("get with a wrong token: " + await());

            // Twenty records are reported, and the wait below ends once the stat service counts at
            // least twenty as sent.
            for (int i = 0; i < 20; i++) {
                HashMap<String, String> params = new HashMap<>();
                params.put("level", "" + i);
                StatReporter.report("level", "finish", params);
            }
            StatLifecycle stats = (StatLifecycle) StatReporter.statHost;
            SdkHost.idleUntil(() -> stats.service.sentCount >= 20);
            System.out.println("stat upload answered: " + stats.service.sentCount + " records accepted");

            // Stopping the activity sends the app to the background, and the idle lets the stat
            // service record that it is paused.
            activity.stop();
            SdkHost.idle();
            System.out.println("background: stat service paused " + stats.service.paused);
        } finally {
            server.destroy();
        }
    }

    /**
     * Both branches write result[0], so await returns either the raw data or a "failed:" line.
     */
    private DataCallback dataCallback() {
        return new DataCallback() {
            public void onGetSuccess(@NotNull String data) {
                result[0] = data;
            }

            public void onGetFail(int code, @NotNull String msg) {
                result[0] = "failed: " + code + " " + msg;
            }
        };
    }

    /**
     * Clearing first keeps a value left by the previous call from ending the wait at once. Because
     * it runs after the SDK call is made, it relies on the callback not firing until the loopers
     * are idled.
     */
    private String await() throws InterruptedException {
        result[0] = null;
        SdkHost.idleUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * Tries a real connection every 50 ms, up to 200 tries (about 10 s plus connect time), then
     * fails the test.
     */
    private static void waitForServer(int port) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("stand-in server did not start");
    }
}
