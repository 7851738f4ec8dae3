/*
 * Service contract of the install channel: the publisher platform and campaign an attribution
 * names, the attribution's JSON, and the observers and callback that hear of it.
 */
package channel;

import com.adjust.sdk.AdjustAttribution;

import java.util.List;

import app.service.api.ServiceBase;

public interface ChannelInfo extends ServiceBase {

    void setCallback(AttributionCallback callback);

    String getReferrerJson();

    void addObserver(ChannelObserver observer);

    int getSortOrder();

    String getPublisherPlatform();

    String getCampaignName();

    interface AttributionCallback {
        void onAttributionChanged(List<AdjustAttribution> attributions);
    }

    interface ChannelObserver {
        void onReferrerReady(String publisherPlatform, String campaignName, int type);
    }
}
