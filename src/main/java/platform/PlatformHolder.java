/*
 * Holds the one platform LegionSdk starts the SDK on.
 */
package platform;

public class PlatformHolder {

    public static Object platform;
}
