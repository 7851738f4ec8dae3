/*
 * On construction, creates a DebugFlags and registers it with Logger.setDebugFlags.
 */
package app;

import app.base.ActivityCallbacks;
import log.DebugFlags;
import log.Logger;

public class App extends ActivityCallbacks {

    public App() {
        super();
        Logger.setDebugFlags(new DebugFlags());
    }
}
