package com.js.uangcash.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class UIUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /** Keeps the application context and sets up the utilcode library that the cache uses. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Utils.init((Application) sContext);
    }

    public static void toast(String text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
