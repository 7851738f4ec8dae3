/*
 * Device values read once and kept for the common request params, plus the device ids: the did
 * the server issued, the Android id and the advertising id.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.state.AppState;
import log.Logger;
import prefs.PrefsProvider;

public class DeviceInfoCache {

    public static String lguid;
    public static String language;
    public static String country;
    public static String countrySource;
    public static String simCountry;
    public static String networkCountry;
    public static String model;
    public static String brand;
    public static String timezone;
    public static String product;
    public static String board;
    public static String host;
    public static String version;
    public static String sid;
    public static String cachedDid;

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppState.sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDid() {
        if (isNotEmpty(cachedDid)) {
            return cachedDid;
        }
        return PrefsProvider.getStore().getString("deviceinfokey_did", "");
    }

    public static String getAndId() {
        String id = Settings.Secure.getString(AppState.sApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The advertising id, read through Google Play services. A null id gives ""; any failure (no
     * Play services, or a call on the main thread) is logged and gives "" too.
     */
    public static String getAndAdId() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(AppState.sApplicationContext).getId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            Logger.error("DeviceUtils", e);
            return "";
        }
    }
}
