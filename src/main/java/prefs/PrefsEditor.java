/*
 * Reads and writes one SharedPreferences store, keeping key K under "m_" + K.
 */
package prefs;

import android.content.SharedPreferences;

public class PrefsEditor {

    /**
     * Every key is stored under this prefix. Reading "did" looks up "m_did", so values written
     * without the prefix are never found here.
     */
    public static final String PREFIX = "m_";

    public final SharedPreferences prefs;

    public PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(PREFIX + key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; a getString on the same store sees the new
        // value at once.
        prefs.edit().putString(PREFIX + key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(PREFIX + key, value).apply();
    }
}
