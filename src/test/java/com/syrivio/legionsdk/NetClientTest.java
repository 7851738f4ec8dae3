/*
 * Sends requests through FeatureFlags.request to a MockWebServer and checks how the network client
 * builds POST forms and GET query strings. It also checks which common parameters it adds, how it
 * picks the country, and how replies become onSuccess or onError. send queues the reply, issues
 * the request and idles until the callback has recorded an outcome. It then keeps the recorded
 * request so each test can inspect what went over the wire.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.constants.Constants;
import app.device.DeviceInfoCache;
import app.net.NetClient;
import net.ellazo.FeatureFlags;
import net.ellazo.ResponseCallback;
import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Callback outcomes in arrival order; errors are recorded as "error " plus the exception
     * message.
     */
    private final List<String> results = new ArrayList<>();
    private RecordedRequest request;
    /**
     * Value sent as the "level" parameter. It is mutable so one test can send reserved characters.
     */
    private String level = "3";
    private final ResponseCallback callback = new ResponseCallback() {
        public void onError(String requestId, Exception error) {
            results.add("error " + error.getMessage());
        }

        public void onSuccess(String requestId, String responseStr) {
            results.add(responseStr);
        }
    };

    @Before
    public void setUp() {
        // Country is cached in static fields, so it is cleared to make each test derive it again.
        DeviceInfoCache.country = null;
        DeviceInfoCache.countrySource = null;
        SdkHost.start(server, "did-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The reply must be queued before the request because MockWebServer answers in queue order.
     * Clearing results first makes the wait see only this call's outcome.
     */
    private String send(int type, String url, MockResponse reply) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("level", level);
        server.enqueue(reply);
        results.clear();
        FeatureFlags.request(type, url, params, callback);
        SdkHost.idleUntil(() -> !results.isEmpty());
        request = server.takeRequest();
        return results.get(0);
    }

    @Test
    public void postToKnownUrlCarriesCommonParamsInItsForm() throws Exception {
        // A LOGIN post goes to /api/legion. Its form carries level plus the common did, pkg, an
        // empty "cha" and "subanm" set to "legion", and no log_raw because this is not the stat
        // URL.
        assertEquals("hello", send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, SdkHost.reply(1, "hello")));
        assertEquals("POST", request.getMethod());
        assertEquals("/api/legion", request.getPath());
        HttpUrl form = SdkHost.form(request);
        assertEquals("3", form.queryParameter("level"));
        assertEquals("did-1", form.queryParameter("did"));
        assertEquals(SdkHost.app().getPackageName(), form.queryParameter("pkg"));
        assertEquals("", form.queryParameter("cha"));
        assertEquals("legion", form.queryParameter("subanm"));
        assertNull(form.queryParameter("log_raw"));
    }

    @Test
    public void getAppendsEncodedParamsAfterTheRightSeparatorAndUntrackedRepliesStayRaw() throws Exception {
        // Each row is a request path and the path the server must receive. "/other" gains "?",
        // "/other?x=1" gains "&", and a trailing "&" is not doubled.
        String[][] cases = {{"/other", "/other?level=3"}, {"/other?x=1", "/other?x=1&level=3"}, {"/other?x=1&", "/other?x=1&level=3"}};
        for (String[] c : cases) {
            // Replies to a URL outside the SDK's own endpoints come back as the raw body, without
            // the status envelope being unwrapped.
            assertEquals("raw body", send(FeatureFlags.HTTP_GET, server.url(c[0]).toString(), new MockResponse().setBody("raw body")));
            assertEquals("GET", request.getMethod());
            assertEquals(c[1], request.getPath());
        }
        // Space, "&", "=" and "#" must be percent-encoded, so the server decodes exactly the
        // original value and no extra parameter.
        level = "a b&c=d#e";
        send(FeatureFlags.HTTP_GET, Constants.UrlConfig.LOGIN, SdkHost.reply(1, ""));
        assertEquals(level, request.getRequestUrl().queryParameter("level"));
        assertEquals("did-1", request.getRequestUrl().queryParameter("did"));
    }

    @Test
    public void countryComesFromSimFirstAndLanguageOnlyUsBecomesOthers() throws Exception {
        // With no SIM country set in the default test environment, cou is sent as "OTHERS".
        send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, SdkHost.reply(1, ""));
        assertEquals("OTHERS", SdkHost.form(request).queryParameter("cou"));

        // The cached country is cleared so the new SIM value is read. The SIM's "de" is sent
        // upper-cased in cou and unchanged in s_cou.
        DeviceInfoCache.country = null;
        TelephonyManager telephony = (TelephonyManager) SdkHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("de");
        send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, SdkHost.reply(1, ""));
        HttpUrl form = SdkHost.form(request);
        assertEquals("DE", form.queryParameter("cou"));
        assertEquals("de", form.queryParameter("s_cou"));
    }

    @Test
    public void repliesBecomeSuccessOrErrorByStatusAndCode() throws Exception {
        // Status 200 counts as success like status 1. Status 0 becomes an error built from the msg
        // "m0" with an empty code, and HTTP 500 becomes "code:500".
        assertEquals("ok", send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, SdkHost.reply(200, "ok")));
        assertEquals("error error:m0, code:", send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, SdkHost.reply(0, "x")));
        assertEquals("error code:500", send(FeatureFlags.HTTP_POST, Constants.UrlConfig.LOGIN, new MockResponse().setResponseCode(500).setBody("down")));
        // After the 500 reply every pooled connection is idle, which shows the failed response was
        // closed.
        ConnectionPool pool = ((NetClient) FeatureFlags.delegate).httpClient.connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        // Stat URL replies carry base64 data that reaches onSuccess decoded, and posts to that URL
        // carry log_raw=1.
        String encoded = Base64.encodeToString("stat answer".getBytes(), Base64.NO_WRAP);
        assertEquals("stat answer", send(FeatureFlags.HTTP_POST, Constants.UrlConfig.STAT_URI, SdkHost.reply(1, encoded)));
        assertEquals("1", SdkHost.form(request).queryParameter("log_raw"));
    }
}
