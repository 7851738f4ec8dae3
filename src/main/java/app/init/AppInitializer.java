/*
 * Its constructor records whether the app is debuggable by testing FLAG_DEBUGGABLE in the
 * application info, then registers this object as the AppState listener.
 * AppState.sApplicationContext must be set first, or the constructor throws a
 * NullPointerException.
 */
package app.init;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import app.base.ActivityCallbacks;
import app.state.AppListener;
import app.state.AppState;

public class AppInitializer extends ActivityCallbacks implements AppListener {

    public static long initTime = -1;

    public AppInitializer(){
        AppState.sIsDebuggable = (AppState.sApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppState.setAppListener(this);
    }

    @Override
    public void onActivityEvent(Activity activity, String event) {
    }
}
