/*
 * Tells whether a URL begins with the main base address or with one of five derived endpoints from
 * Constants.UrlConfig.
 */
package app.net2;

import app.constants.Constants;

public class UrlChecker {

    /**
     * Touching UrlConfig runs its static initializer first, so the endpoints are set. A null url
     * throws a NullPointerException. As built by setBaseUrls, every endpoint checked here except
     * STAT_URI starts with MAIN_URI, so the first test already matches them.
     */
    public static boolean isKnownUrl(String url) {
        if (url.startsWith(Constants.UrlConfig.MAIN_URI)) {
            return true;
        }
        if (url.startsWith(Constants.UrlConfig.STAT_URI)) {
            return true;
        }
        if (url.startsWith(Constants.UrlConfig.CONFIG_URI)) {
            return true;
        }
        if (url.startsWith(Constants.UrlConfig.DID_GET_URI)) {
            return true;
        }
        if (url.startsWith(Constants.UrlConfig.DID_INSTALL_URI)) {
            return true;
        }
        if (url.startsWith(Constants.UrlConfig.DID_SIGN_URI)) {
            return true;
        }
        return false;
    }
}
