/*
 * Holds flags and lists for configuration sent by the server. The constructor logs, runs
 * loadConfig, then calls FeatureFlags.isNetworkAvailable; the lifecycle code reads
 * hasUpdateFromServer, which starts true.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ellazo.FeatureFlags;
import log.Logger;

public class ServerConfig {

    private static final String TAG = "Config_Server";

    private final Map<String, String> mCacheConfig = new HashMap<>();
    public boolean hasUpdateFromServer = true;
    public boolean loaded = false;
    private List<String> mIgnorePingAction = new ArrayList<>();
    private List<String> mUnreportSuccessAction = new ArrayList<>();


    public ServerConfig() {

        Logger.info(TAG, "read file!");
        this.loadConfig();
        FeatureFlags.isNetworkAvailable();
    }


    public final void loadConfig() {
        Logger.info(TAG, "read file");
        // The loaded guard makes later calls return right after logging, so only the first call
        // marks the config as loaded.
        if (loaded) return;
        loaded = true;
    }

}
