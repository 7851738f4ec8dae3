/*
 * What a game passes to LegionSdk.init: the base URLs of the API and of the log server.
 */
package setup;

public class SdkConfig {

    public String mainUri;
    public String logUri;
}
