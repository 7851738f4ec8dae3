/*
 * Hands the app's foreground, background and network changes to every registered module: the
 * first started activity brings onAppForeground then onAppResumed, the last stopped one
 * onAppBackground, and each network change onStateChanged. It listens to the Application's
 * activity callbacks and to NetworkUtils, which holds listeners weakly, so the one instance is
 * kept here.
 */
package registry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.ActivityCallbacks;
import app.net.NetworkUtils;
import app.state.AppState;
import net.ellazo.NetworkStateListener;

public class ActivityRegistry implements Application.ActivityLifecycleCallbacks, NetworkStateListener {

    public static ActivityRegistry instance;

    public final List<ActivityCallbacks> modules = new CopyOnWriteArrayList<>();
    public int startedCount = 0;

    public static synchronized void register(ActivityCallbacks module) {
        if (instance == null) {
            instance = new ActivityRegistry();
            ((Application) AppState.sApplicationContext.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
            NetworkUtils.listeners.add(new WeakReference<>(instance));
        }
        instance.modules.add(module);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (ActivityCallbacks module : modules) {
                module.onAppForeground(activity);
            }
            for (ActivityCallbacks module : modules) {
                module.onAppResumed();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (ActivityCallbacks module : modules) {
                module.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onStateChanged(boolean available, int type) {
        for (ActivityCallbacks module : modules) {
            module.onStateChanged(available, type);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
