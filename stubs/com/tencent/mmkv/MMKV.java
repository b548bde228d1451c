// Stand-in for the MMKV key-value store (the served AAR needs native libraries): the values live in
// a SharedPreferences file named "mmkv", so they are kept across restarts.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {

    private static Context appContext;
    private static MMKV defaultInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private MMKV(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    /** Remembers the application context; returns the root folder (filesDir/mmkv). */
    public static synchronized String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        File root = new File(appContext.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize(context) must be called first");
        }
        // A new initialize() (another application instance) gets a store of its own.
        if (defaultInstance == null || defaultInstance.context != appContext) {
            defaultInstance = new MMKV(appContext);
        }
        return defaultInstance;
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
