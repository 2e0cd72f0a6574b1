/*
 * Wraps the private "spy_settings" SharedPreferences file for the whole process. Each getter
 * returns the given default when its key is absent. Each put uses apply, so a read right after it
 * sees the new value in memory while the disk write may still be pending.
 */
package com.quareto.spy.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SSSP {

    private static SSSP instance;
    private final Context appContext;
    private final SharedPreferences sharedPreferences;

    private SSSP(Context appContext) {
        this.appContext = appContext;
        sharedPreferences = appContext.getSharedPreferences("spy_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SSSP getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed on the application context, so the instance outlives single screens; it is
        // replaced only if a different application context comes in. synchronized stops two
        // threads from building two instances at once.
        if (instance == null || instance.appContext != appContext) {
            instance = new SSSP(appContext);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sharedPreferences.getString(key, def);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
