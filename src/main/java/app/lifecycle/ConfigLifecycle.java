package app.lifecycle;

import app.base.ActivityCallbacks;
import app.config.ServerConfig;
import flags.FeatureFlags;

public class ConfigLifecycle extends ActivityCallbacks {

    public ServerConfig config = new ServerConfig();

    @Override
    public void onStateChanged(boolean isForeground, int el) {
        if (isForeground && !config.hasUpdateFromServer) {
            // no action taken
        }
    }

    @Override
    public void onAppResumed() {
        if (FeatureFlags.isEnabled()) {
            if (!config.hasUpdateFromServer) {
                // no action taken
            }
        }
    }
}
