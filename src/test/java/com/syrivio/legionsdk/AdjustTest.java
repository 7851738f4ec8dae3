/*
 * Checks the Adjust channel and tracker on an SDK that SdkHost starts against a MockWebServer,
 * with the Adjust double recording calls. An attribution change is stored whole in the "kv_adjust"
 * store, reported as a channel_action stat record and passed to observers. The callback gets
 * buffered changes only once, and a cached attribution is replayed on start. Without a cache,
 * observers hear empty values after 25 seconds. Events pick their token by action.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adjust.AdjustChannel;
import adjust.AdjustTracker;
import app.constants.Constants;
import app.data.LogEntry;
import app.service.api.ServiceLocator;
import app.state.AppState;
import channel.ChannelInfo;
import okhttp3.mockwebserver.MockWebServer;
import prefs.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    /**
     * Each test hands this server to SdkHost.start, and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Each observer call is kept as "platform/campaign", so empty values show as "/".
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private AdjustChannel channel() {
        // Starts the SDK with the did "did-1" and adds an observer to whatever channel the locator
        // returns.
        SdkHost.start(server, "did-1");
        AdjustChannel channel = (AdjustChannel) ServiceLocator.getService(ChannelInfo.class);
        channel.addObserver((platform, campaign, type) -> heard.add(platform + "/" + campaign));
        return channel;
    }

    /**
     * The campaign follows the network, so "net" gives "net-campaign".
     */
    private static AdjustAttribution attribution(String network, String referrer) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = network + "-campaign";
        attribution.fbInstallReferrer = referrer;
        return attribution;
    }

    @Test
    public void attributionIsStoredReportedAndGivenToObservers() {
        AdjustChannel channel = channel();
        channel.attributionListener.onAttributionChanged(attribution("net",
                "{\"fb_install_referrer_publisher_platform\":\"fb\",\"fb_install_referrer_campaign_group_name\":\"group\"}"));
        // This change has no referrer, yet observers are expected to hear "fb/group" again. The
        // stored attribution, though, must be this newer one, "net2".
        channel.attributionListener.onAttributionChanged(attribution("net2", null));
        assertEquals(List.of("fb/group", "fb/group"), heard);
        assertTrue(PrefsProvider.getStore("kv_adjust").getString("attribution", "").contains("\"network\":\"net2\""));
        int reports = 0;
        // One channel_action record is expected for each of the two changes.
        for (LogEntry entry : SdkHost.statService().pendingLog.getEntries()) {
            if ("channel_action".equals(entry.params.get("action_code"))) reports++;
        }
        assertEquals(2, reports);
    }

    @Test
    public void attributionCallbackGetsEachChangeOnce() {
        AdjustChannel channel = channel();
        List<Integer> batches = new ArrayList<>();
        channel.attributionListener.onAttributionChanged(attribution("a", null));
        channel.attributionListener.onAttributionChanged(attribution("b", null));
        // Set after changes "a" and "b", this callback receives both in one list of size 2. Change
        // "c" then arrives alone, size 1. The second callback adds nothing, so earlier changes are
        // not delivered again.
        channel.setCallback(list -> batches.add(list.size()));
        channel.attributionListener.onAttributionChanged(attribution("c", null));
        channel.setCallback(list -> batches.add(-list.size()));
        assertEquals(List.of(2, 1), batches);
    }

    @Test
    public void cachedAttributionIsReplayedElseObserversHearEmptyValuesAfter25s() {
        // Set before writing prefs, because PrefsProvider opens stores through
        // AppState.sApplicationContext.
        AppState.sApplicationContext = SdkHost.app();
        PrefsProvider.getStore("kv_adjust").putString("attribution", "{\"network\":\"cached\",\"campaign\":\"c\"}");
        // A cached attribution's network is the platform as soon as the channel is fetched.
        assertEquals("cached", channel().getPublisherPlatform());

        PrefsProvider.getStore("kv_adjust").putString("attribution", "");
        AdjustChannel fresh = channel();
        // With an empty cache and no attribution, advancing the main looper 25 seconds makes
        // observers hear empty platform and campaign: one "/" entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(List.of("/"), heard);
        assertEquals("", fresh.getPublisherPlatform());
    }

    @Test
    public void eventTakesTokenByActionRevenueAndCallbackParams() {
        AppState.sApplicationContext = SdkHost.app();
        // Fixed tokens let the test tell which one each event took.
        Constants.AdjustConfig.ADJUST_PUR_REVENUE_TOKEN = "pur001";
        Constants.AdjustConfig.ADJUST_AD_SHOW_REVENUE_TOKEN = "ads001";
        Adjust.events.clear();
        // "pur_revenue" takes the purchase token, revenue 1.5 and currency USD. Revenue and
        // currency are left out of the callback params, so only "level" remains.
        AdjustTracker.INSTANCE.track("pur_revenue", Map.of("revenue", "1.5", "currency", "USD", "level", "3"));
        // This unlisted action gets the ad-show token, no revenue, and all its params as callback
        // params.
        AdjustTracker.INSTANCE.track("anything", Map.of("k", "v"));
        AdjustEvent purchase = Adjust.events.get(0);
        assertEquals("pur001", purchase.getEventToken());
        assertEquals(1.5, purchase.getRevenue(), 0);
        assertEquals("USD", purchase.getCurrency());
        assertEquals(Map.of("level", "3"), purchase.getCallbackParameters());
        AdjustEvent other = Adjust.events.get(1);
        assertEquals("ads001", other.getEventToken());
        assertNull(other.getRevenue());
        assertEquals(Map.of("k", "v"), other.getCallbackParameters());
    }
}
