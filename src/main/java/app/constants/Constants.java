/*
 * Static constants: app identifiers, two keys built from TextCodec output, attribution settings in
 * AdjustConfig, and endpoint URLs in UrlConfig. Every endpoint is derived from two base addresses
 * and is rebuilt each time setBaseUrls runs, so code that reads an endpoint sees the bases from
 * the latest call.
 */
package app.constants;

import android.text.TextUtils;

import codec.TextCodec;

public class Constants {

    public static final String ANM = "wgame";
    /**
     * Not final, unlike ANM, so it can be reassigned at runtime.
     */
    public static String SUB_ANM = "legion";

    /**
     * Both keys are computed once, when Constants is first loaded, by passing TextCodec.decode
     * output with mode argument 2 to a String constructor.
     */
    public static final String CRYPTO_KEY = new String(TextCodec.decode("", 2));
    public static final String SIGN_KEY = new String(TextCodec.decode("", 2));

    public static class AdjustConfig {
        public static final int ADJUST_WHO_KEY = 0;
        public static boolean ADJUST_PRODUCT = false;
        public static String FB_APPID = "";
        public static String ADJUST_TOKEN = "";
        public static String MAX_KEY = "";
        public static String ADJUST_PUR_REVENUE_TOKEN = "";
        public static String ADJUST_AD_SHOW_REVENUE_TOKEN = "";
        public static String ADJUST_RETENTION_TOKEN = "";
    }

    public static class UrlConfig {
        public static String SUFFIX = "legion";

        public static String MAIN_URI = "https://api.studio.example/";
        public static String MAIN_LOG_URI = "https://l.studio.example/";
        public static String STAT_URI;
        public static String CONFIG_URI;

        public static String DID_GET_URI;
        public static String DID_INSTALL_URI;
        public static String DID_SIGN_URI;

        public static String PAY_CHECK;
        public static String SERVER_TIME;
        public static String PAY_CHECK_SUBS;

        public static String LOGIN;
        public static String SAVE_DATA;
        public static String GET_DATA;

        public static void setBaseUrls(String api, String logapi) {
            if (!TextUtils.isEmpty(api)) {
                MAIN_URI = api;
            }
            if (!TextUtils.isEmpty(logapi)) {
                MAIN_LOG_URI = logapi;
            }
            // Adds a trailing slash only when one is missing, so each path piece is joined to its
            // base by exactly one separator.
            if (MAIN_URI != null) {
                if (!MAIN_URI.endsWith("/")) {
                    MAIN_URI = MAIN_URI + "/";
                }
            }
            if (MAIN_LOG_URI != null) {
                if (!MAIN_LOG_URI.endsWith("/")) {
                    MAIN_LOG_URI = MAIN_LOG_URI + "/";
                }
            }
            // Each endpoint is a base, then a decoded path piece, then SUFFIX. STAT_URI is the
            // only one built on the log base. Changing SUFFIX takes effect only after setBaseUrls
            // runs again.
            STAT_URI = MAIN_LOG_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            CONFIG_URI = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;

            DID_GET_URI = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            DID_INSTALL_URI = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            DID_SIGN_URI = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            PAY_CHECK = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            SERVER_TIME = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;

            PAY_CHECK_SUBS = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            LOGIN = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            SAVE_DATA = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
            GET_DATA = MAIN_URI + new String(TextCodec.decode("", 2)) + SUFFIX;
        }

        static {
            // Runs on first use of UrlConfig and fills every derived endpoint from the default
            // bases, so readers such as UrlChecker never see them as null.
            setBaseUrls("", "");
        }
    }
}
