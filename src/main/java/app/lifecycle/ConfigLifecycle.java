/*
 * Lifecycle hooks that own a ServerConfig and, on state changes and on resume, check availability
 * and the config's hasUpdateFromServer flag.
 */
package app.lifecycle;

import app.base.ActivityCallbacks;
import app.config.ServerConfig;
import net.ellazo.FeatureFlags;

public class ConfigLifecycle extends ActivityCallbacks {

    /**
     * Built during field initialization, so the config's loadConfig runs whenever this object is
     * constructed.
     */
    public ServerConfig config = new ServerConfig();

    @Override
    public void onStateChanged(boolean available, int type) {
        if (available && !config.hasUpdateFromServer) {
            // no action taken
        }
    }

    @Override
    public void onAppResumed() {
        if (FeatureFlags.isNetworkAvailable()) {
            if (!config.hasUpdateFromServer) {
                // no action taken
            }
        }
    }
}
