/*
 * Checks the stat pipeline from StatReporter.report to upload. Twenty reports form a batch posted
 * to /log/legion as a JSON array with log_id and did. A failed upload keeps the batch file on disk
 * and at the head of sendQueue until a later try succeeds. An unsent batch is reloaded and sent on
 * the next start. StatFileLoader deletes unusable files and loads at most 200 of them.
 * SdkHost.idle is what lets the stat thread run between steps.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.LogItem;
import app.stat.StatReporter;
import app.state.AppState;
import fileutil.FileUtils;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stat.StatFileLoader;
import stat.StatService;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Idling afterwards lets the stat thread take in the reported entries.
     */
    private static void report(int count) {
        for (int i = 0; i < count; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("level", "" + i);
            StatReporter.report("level", "finish", params);
        }
        SdkHost.idle();
    }

    private HttpUrl upload() throws InterruptedException {
        // Waits up to 10 s for the upload and checks that it went to the stat path before
        // returning its form.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/log/legion", request.getPath());
        return SdkHost.form(request);
    }

    /**
     * A success envelope whose data is base64, as stat replies must be.
     */
    private static MockResponse accepted() {
        return SdkHost.reply(1, Base64.encodeToString("ok".getBytes(), Base64.NO_WRAP));
    }

    @Test
    public void completeBatchUploadsAndAFailedOneStaysUntilSent() throws Exception {
        SdkHost.start(server, "did-1");
        StatService stats = SdkHost.statService();
        // The first upload is answered with HTTP 500 so the batch stays queued.
        server.enqueue(new MockResponse().setResponseCode(500));
        report(20);
        HttpUrl form = upload();
        assertEquals(20, new JSONArray(form.queryParameter("log_data")).length());
        assertEquals("did-1", form.queryParameter("did"));
        // Once sending is false the failed batch is still first in sendQueue, with the uploaded
        // log_id and its file on disk.
        SdkHost.idleUntil(() -> !stats.sending);
        LogItem item = stats.sendQueue.get(0);
        assertEquals(form.queryParameter("log_id"), item.getLogId());
        assertTrue(item.getFile().exists());

        server.enqueue(accepted());
        // The retry is run on the stat handler's thread rather than the test thread.
        StatService.getHandler().post(stats::trySendNext);
        upload();
        SdkHost.idleUntil(() -> stats.sendQueue.isEmpty() && !stats.sending);
        // Success deletes the batch file, and sentCount counts the twenty records, not the one
        // batch.
        assertFalse(item.getFile().exists());
        assertEquals(20, stats.sentCount);
    }

    @Test
    public void unsentBatchIsReloadedAndSentOnTheNextStart() throws Exception {
        SdkHost.start(server, "did-1");
        report(1);
        // One report leaves an incomplete pendingLog. Restarting reloads its file and uploads it
        // under the same log_id.
        String id = SdkHost.statService().pendingLog.getLogId();
        server.enqueue(accepted());
        SdkHost.start(server, "did-1");
        HttpUrl form = upload();
        assertEquals(id, form.queryParameter("log_id"));
        assertEquals(1, new JSONArray(form.queryParameter("log_data")).length());
    }

    @Test
    public void loaderDeletesBadNamesOldAndEmptyFilesAndTakesAtMost200() throws Exception {
        AppState.sApplicationContext = SdkHost.app();
        File dir = new File(FileUtils.getBaseDir(), StatFileLoader.DIR);
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // Each of these is deleted: names with more than one underscore, no number or no prefix,
        // or a non-numeric suffix; a file four days old; and an empty file.
        String[] bad = {"a_b_c", "abc_", "_123", "x_soon", "old_" + (now - 4L * 24 * 3600 * 1000), "empty_" + now};
        for (String name : bad) {
            Files.writeString(new File(dir, name).toPath(), name.startsWith("empty") ? "" : "[{}]");
        }
        // The one valid file holds one entry and must load as a complete item.
        Files.writeString(new File(dir, "good_" + now).toPath(), "[{\"logtime\":\"1\"}]");
        List<LogItem> items = new ArrayList<>();
        StatFileLoader.loadPendingFiles(items, null);
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getEntries().size());
        assertTrue(items.get(0).isComplete());
        for (String name : bad) {
            assertFalse(name, new File(dir, name).exists());
        }

        // The 204 new files plus the valid one make 205 loadable files, and the loader stops at
        // 200.
        for (int i = 0; i < 204; i++) {
            Files.writeString(new File(dir, "more" + i + "_" + now).toPath(), "[{}]");
        }
        items.clear();
        StatFileLoader.loadPendingFiles(items, null);
        assertEquals(200, items.size());
    }
}
