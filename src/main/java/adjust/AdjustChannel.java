/*
 * Tracks install attribution from the Adjust SDK and turns it into a publisher platform and
 * campaign name for observers. init starts the SDK, then either replays an attribution cached in
 * the kv_adjust store or asks Adjust for one. New attributions go through saveAttribution, which
 * stores and reports them before handleAttribution derives the two names and calls every
 * ChannelObserver. Separately, each attribution change is queued in pendingEntries so that one
 * AttributionCallback, possibly set later, receives each change once. A 25-second timer gives
 * observers empty values if no attribution arrived.
 */
package adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnIsEnabledListener;
import com.syrivio.legionsdk.bean.AdjustInfo;

import app.constants.Constants;
import app.state.AppState;
import app.stat.StatReporter;
import app.user.MessageBuilder;
import channel.ChannelInfo;
import prefs.PrefsProvider;
import log.Logger;
import json.JsonUtils;
import task.TaskRunner;

import java.util.ArrayList;
import java.util.Map;

public class AdjustChannel implements ChannelInfo {
    /**
     * Empty until handleAttribution finds a value; once set, later attributions only replace it
     * with a non-empty Facebook referrer value.
     */
    public String publisherPlatform;
    public String campaignName;
    /**
     * JSON of the latest saved or cached attribution, returned by getReferrerJson.
     */
    public String attributionJson;
    public AttributionCallback attributionCallback;
    public OnAttributionChangedListener attributionListener;
    /**
     * Set by handleAttribution; the 25-second timer checks it to decide whether to send empty
     * values.
     */
    public boolean attributionReceived;
    /**
     * Every attribution change in arrival order; entries are never removed, and their hasCall flag
     * marks those already sent to attributionCallback.
     */
    public ArrayList<AdjustAttributionExtra> pendingEntries;
    public ArrayList<ChannelObserver> observers;

    public AdjustChannel() {
        this.publisherPlatform = "";
        this.campaignName = "";
        this.attributionJson = "";
        this.attributionReceived = false;
        this.pendingEntries = new ArrayList<>();
        this.observers = new ArrayList<>(3);
    }

    public void init() {

        // Stores and reports the change, which also updates the names and calls observers, then
        // queues it; the queued entry reaches attributionCallback only once a callback is set.
        this.attributionListener = new OnAttributionChangedListener() {

            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Logger.info("Channel_Adjust", MessageBuilder.of("onAttributionChanged: ").append(adjustAttribution != null ? adjustAttribution : "").toString());
                saveAttribution(AdjustChannel.this, adjustAttribution);
                AdjustChannel.this.pendingEntries.add(new AdjustAttributionExtra(adjustAttribution, false));
                AdjustChannel.this.notifyAttributionCallback();
            }
        };

        String adjustToken = Constants.AdjustConfig.ADJUST_TOKEN;
        // LegionSdk sets ADJUST_PRODUCT to the opposite of sIsDebuggable, so debuggable builds use
        // the sandbox environment.
        String environment = (Constants.AdjustConfig.ADJUST_PRODUCT ? "production" : "sandbox");
        AdjustConfig adjustConfig = new AdjustConfig(AppState.sApplicationContext, adjustToken, environment);
        adjustConfig.setLogLevel(AppState.sIsDebuggable ? LogLevel.VERBOSE : LogLevel.WARN);
        adjustConfig.setOnAttributionChangedListener(this.attributionListener);
        adjustConfig.setFbAppId(Constants.AdjustConfig.FB_APPID);
        Logger.info("Channel_Adjust", "init，token:" + adjustToken + ",env:" + environment + ",isdebug:" + AppState.sIsDebuggable);
        Adjust.initSdk(adjustConfig);
        Adjust.isEnabled(AppState.sApplicationContext, new OnIsEnabledListener() {

            @Override
            public void onIsEnabledRead(boolean isEnabled) {
                Logger.info("Channel_Adjust", "onIsEnabledRead: " + isEnabled);
            }
        });
        // A cached attribution is handled without saveAttribution, so it is not reported or stored
        // again and never reaches attributionCallback; only observers get the names.
        this.attributionJson = PrefsProvider.getStore("kv_adjust").getString("attribution", "");
        AdjustAttribution adjustAttribution = JsonUtils.fromJson(this.attributionJson, AdjustAttribution.class);
        if (adjustAttribution != null) {
            handleAttribution(adjustAttribution);
        } else {
            Logger.info("Channel_Adjust", "getAttribution");
            Adjust.getAttribution(new OnAttributionReadListener() {

                @Override
                public void onAttributionRead(AdjustAttribution adjustAttribution) {
                    Logger.info("Channel_Adjust", MessageBuilder.of("onAttributionRead: ").append(adjustAttribution != null ? adjustAttribution : "").toString());
                    // Skips saving when onAttributionChanged already filled publisherPlatform, so
                    // a later read result doesn't overwrite or report it again.
                    if (AdjustChannel.this.publisherPlatform == null || AdjustChannel.this.publisherPlatform.isEmpty()) {
                        saveAttribution(AdjustChannel.this, adjustAttribution);
                    }
                }
            });
        }
        // Without an attribution after 25 seconds, observers get empty values
        TaskRunner.schedule(new Runnable() {

            @Override
            public void run() {
                // Cached or delivered attributions set this flag first. addObserver doesn't replay
                // values, so observers added after this timer or after handleAttribution hear
                // nothing until the next attribution.
                if (!AdjustChannel.this.attributionReceived) {
                    synchronized (AdjustChannel.this.observers) {
                        for (ChannelObserver observer : AdjustChannel.this.observers) {
                            if (observer != null) {
                                observer.onReferrerReady("", "", 0);
                            }
                        }
                    }
                }
            }
        }, 25000L);
    }

    /**
     * Does nothing until setCallback supplies a callback. Collects the attributions of entries not
     * yet sent, delivers them as one list, then flags every entry, so each change is delivered
     * once. Example: two changes before setCallback give one list of two on setCallback; a third
     * change later gives a list of one.
     */
    public final synchronized void notifyAttributionCallback() {
        if (this.attributionCallback != null) {
            ArrayList<AdjustAttribution> attributionList = new ArrayList<>();
            this.pendingEntries.forEach(entry -> AdjustChannel.collectUndelivered(attributionList, entry));
            if (!attributionList.isEmpty()) {
                this.attributionCallback.onAttributionChanged(attributionList);
                this.pendingEntries.forEach(AdjustChannel::markAttributed);
            }
        }
    }

    /**
     * Adds the entry's attribution only when it hasn't been delivered yet.
     */
    public static void collectUndelivered(ArrayList<AdjustAttribution> attributionList, AdjustAttributionExtra entry) {
        if (!entry.hasCall) {
            attributionList.add(entry.attribution);
        }
    }

    public static void markAttributed(AdjustAttributionExtra entry) {
        entry.hasCall = true;
    }

    /**
     * Null input is ignored. The JSON field is updated and stored before handleAttribution, so
     * observers called from there see the new getReferrerJson value.
     */
    public static void saveAttribution(AdjustChannel channel, AdjustAttribution adjustAttribution) {
        if (adjustAttribution != null) {
            Map<String, String> attributionMap = adjustAttribution.toMap();
            channel.attributionJson = JsonUtils.toJson(adjustAttribution);
            StatReporter.report("channel_action", "adjust", attributionMap);
            PrefsProvider.getStore("kv_adjust").putString("attribution", channel.attributionJson);
            Logger.info("Channel_Adjust", "intallRefer: %s", channel.attributionJson);
            channel.handleAttribution(adjustAttribution);
        }

    }

    @Override
    public void setCallback(AttributionCallback callback) {
        this.attributionCallback = callback;
        notifyAttributionCallback();
    }

    public void handleAttribution(AdjustAttribution adjustAttribution) {
        String networkName = "";
        String referrerJson = "";
        // Set before parsing so the 25-second timer stays quiet even if the referrer is empty or
        // malformed.
        attributionReceived = true;
        referrerJson = adjustAttribution.fbInstallReferrer;
        if (referrerJson == null) {
            referrerJson = "";
        }
        Logger.info("Channel_Adjust", "fr:%s", referrerJson);
        // Fields from the Facebook install referrer JSON take priority; each replaces the stored
        // value only when non-empty.
        if (!referrerJson.isEmpty()) {
            try {
                AdjustInfo adjustinfo = JsonUtils.fromJson(referrerJson, AdjustInfo.class);
                networkName = adjustinfo.getFb_install_referrer_publisher_platform();
                if (networkName != null && !networkName.isEmpty()) {
                    publisherPlatform = networkName;
                }
                networkName = adjustinfo.getFb_install_referrer_campaign_group_name();
                if (networkName != null && !networkName.isEmpty()) {
                    campaignName = networkName;
                }
            } catch (Throwable throwable) {
                publisherPlatform = "";
                campaignName = "";
            }
        }
        // Falls back to Adjust's network and campaign only while no platform is known. Example:
        // referrer platform P with group G gives (P, G); no referrer with network N and campaign C
        // gives (N, C); a later attribution without a referrer leaves (N, C).
        if (publisherPlatform == null || publisherPlatform.isEmpty()) {
            if (adjustAttribution.network != null) {
                publisherPlatform = adjustAttribution.network;
            }
            if (adjustAttribution.campaign != null) {
                campaignName = adjustAttribution.campaign;
            }
        }
        Logger.info("Channel_Adjust", "pubs:%s, %s", publisherPlatform, campaignName);
        // Every observer gets the current names with 0 as the third argument, even if nothing
        // changed.
        synchronized (observers) {
            for (ChannelObserver observer : observers) {
                if (observer != null) {
                    observer.onReferrerReady(publisherPlatform, campaignName, 0);
                }
            }
        }
    }

    @Override
    public String getReferrerJson() {
        return attributionJson == null ? "" : attributionJson;
    }

    @Override
    public void addObserver(ChannelObserver observer) {
        synchronized (observers) {
            // Duplicates by equals are ignored, and registering doesn't send the current values.
            if (!observers.contains(observer)) {
                observers.remove(observer);
                observers.add(observer);
            }
        }
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getPublisherPlatform() {
        // Empty string until an attribution supplies a name.
        return publisherPlatform;
    }

    @Override
    public String getCampaignName() {
        return campaignName;
    }


}
