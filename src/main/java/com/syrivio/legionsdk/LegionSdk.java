/*
 * Entry point that configures URLs, the Adjust environment, JSON and the Android platform once,
 * then hands out six service singletons. The services are built when the class loads, but each
 * getter throws until initInternal has completed. Both init overloads funnel into initInternal
 * with no listener.
 */
package com.syrivio.legionsdk;

import android.content.Context;
import android.util.Log;

import com.syrivio.legionsdk.base.StatisticsService;
import com.syrivio.legionsdk.base.ad.LegionAdService;
import com.syrivio.legionsdk.base.device.LegionDeviceService;
import com.syrivio.legionsdk.base.pay.LegionPayService;
import com.syrivio.legionsdk.base.third.LegionThirdService;
import com.syrivio.legionsdk.base.user.LegionUserService;

import app.constants.Constants;
import app.state.AppState;
import json.JsonUtils;
import platform.PlatformHolder;
import parser.GsonDelegate;
import platform.android.AndroidPlatform;
import log.Logger;
import setup.InitListener;
import setup.SdkConfig;

public class LegionSdk {
    public static final String TAG = "FGearSdk";
    public static final LegionAdService adService = new LegionAdService();
    public static final LegionPayService payService = new LegionPayService();
    public static final StatisticsService statisticsService = new StatisticsService();
    public static final LegionDeviceService deviceService = new LegionDeviceService();
    public static final LegionUserService userService = new LegionUserService();
    public static final LegionThirdService thirdPartyService = new LegionThirdService();
    /**
     * Set only at the end of initInternal, after platform.init returns; if that throws, it stays
     * false and a later call runs setup again.
     */
    public static boolean initialized = false;

    public static void init(Context context) {
        initInternal(context, null, null);
    }

    public static void init(Context context, SdkConfig config) {
        initInternal(context, config, null);
    }



    public static void initInternal(Context context, SdkConfig config, InitListener listener) {
        // Repeat calls return here, so a config passed to a second call is ignored.
        if (initialized) {
            Logger.info(TAG, "has init ,not init again");
            return;
        }
        // Without a config, both base URLs become empty strings.
        if (config == null) {
            Constants.UrlConfig.setBaseUrls("", "");
        } else {
            Constants.UrlConfig.setBaseUrls(config.mainUri, config.logUri);
        }
        // AdjustChannel.init reads this flag, so it only takes effect for channels initialized
        // after this line.
        Constants.AdjustConfig.ADJUST_PRODUCT = !AppState.sIsDebuggable;
        JsonUtils.jsonDelegate = new GsonDelegate();
        // The static registered flag keeps a single AndroidPlatform across calls; the cast below
        // assumes PlatformHolder holds one.
        if (!AndroidPlatform.registered) {
            PlatformHolder.platform = new AndroidPlatform();
            AndroidPlatform.registered = true;
        }
        AndroidPlatform platform = (AndroidPlatform) PlatformHolder.platform;
        // Stored before platform.init, and read later by AdjustChannel to build its Adjust config.
        AppState.sApplicationContext = context;
        platform.init(context);
        initialized = true;
        String mainUri = Constants.UrlConfig.MAIN_URI;
        // The URI list is logged only in debuggable builds.
        if (AppState.sIsDebuggable) {
            Log.i("uris", Constants.UrlConfig.STAT_URI + ", " + Constants.UrlConfig.CONFIG_URI + ", " + Constants.UrlConfig.DID_GET_URI + ", " + Constants.UrlConfig.DID_INSTALL_URI + ", " + Constants.UrlConfig.DID_SIGN_URI);
        }
    }

    public static LegionAdService getAdService() {
        // Same guard in every getter: calling before init throws a RuntimeException.
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return adService;
    }

    public static LegionPayService getPayService() {
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return payService;
    }

    public static StatisticsService getStatisticsService() {
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return statisticsService;
    }

    public static LegionDeviceService getDeviceService() {
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return deviceService;
    }

    public static LegionUserService getUserService() {
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return userService;
    }

    public static LegionThirdService getThirdPartyService() {
        if (!initialized) {
            throw new RuntimeException("not inited");
        }
        return thirdPartyService;
    }
}
