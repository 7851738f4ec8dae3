/*
 * The host app's version, read from its PackageInfo when the SDK starts.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import log.Logger;

/**
 * Both fields are static and written only by init. If the package lookup fails, the error is
 * logged and they keep their earlier values: "" and 0 before any success.
 */
public class AppVersionInfo {

    public static String versionName = "";
    public static long versionCode;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is stored as "", so readers never see null.
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.getLongVersionCode();
        } catch (Exception e) {
            Logger.error("AppVersionInfo", e);
        }
    }
}
