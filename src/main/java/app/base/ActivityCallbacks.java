package app.base;

import android.app.Activity;

public abstract class ActivityCallbacks {

    public void onAppCreated() {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityEvent(Activity activity, String event) {
    }

    public void onStateChanged(boolean isForeground, int curActivityCount) {
    }

    public void onAppResumed() {
    }
}
