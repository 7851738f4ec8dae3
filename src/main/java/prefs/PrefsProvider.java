/*
 * Hands out PrefsEditors over the app's SharedPreferences. get() and getStore() both give the SDK's
 * one default store; getStore(name) gives a named one, such as "kv_adjust".
 */
package prefs;

import android.content.Context;

import app.state.AppState;

public class PrefsProvider {

    public static final String DEFAULT_STORE = "legion_sdk";

    public static PrefsEditor get() {
        return getStore(DEFAULT_STORE);
    }

    public static PrefsEditor getStore() {
        return getStore(DEFAULT_STORE);
    }

    public static PrefsEditor getStore(String name) {
        return new PrefsEditor(AppState.sApplicationContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
