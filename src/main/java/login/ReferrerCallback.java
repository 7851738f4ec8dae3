/*
 * Service contract for passing per-channel login callbacks, configuration JSON and channel info,
 * each keyed by a channel key.
 */
package login;

import app.service.api.ServiceBase;

public interface ReferrerCallback extends ServiceBase {

    void setChannelCallback(String channelKey, LoginCallback callback);

    void setChannelConfig(String channelKey, String configJson, DataCallback callback);

    void setChannelInfo(String channelKey, String fbAppId, String token, SaveCallback callback);
}
