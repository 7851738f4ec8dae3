/*
 * The device ids the requests carry, read through DeviceInfoCache.
 */
package app.device;

public class DeviceIdProvider {

    public static String getDid() {
        return DeviceInfoCache.getDid();
    }

    public static String getDeviceId() {
        return DeviceInfoCache.getDid();
    }

    public static String getGaid() {
        return DeviceInfoCache.getAndAdId();
    }

    public static String getAid() {
        return DeviceInfoCache.getAndId();
    }
}
