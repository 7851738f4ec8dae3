/*
 * Base class with empty hooks for app creation, foreground and background switches, activity
 * events, state changes and resumes, so a subclass overrides only the hooks it needs.
 */
package app.base;

import android.app.Activity;

public abstract class ActivityCallbacks {

    public void onAppCreated() {
    }

    public void onAppForeground(Activity activity) {
    }

    public void onAppBackground(Activity activity) {
    }

    public void onActivityEvent(Activity activity, String event) {
    }

    public void onStateChanged(boolean available, int type) {
    }

    public void onAppResumed() {
    }
}
