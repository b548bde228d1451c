/*
 * Performs one-time SDK startup. init builds the base URL from the host and stores it with the
 * scheme, context, channel and tracker project in Constant, then initializes MMKV storage, UIUtils
 * and the SLS log database. It also keeps the default page class that getDefaultPage later
 * returns.
 */
package com.js.uangcash;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.js.uangcash.utils.UIUtils;
import com.tencent.mmkv.MMKV;

public class MarketSdk {

    /**
     * Stays null until init runs, so getDefaultPage returns null before that.
     */
    private static Class<? extends AppCompatActivity> mDefaultPage;

    public static void init(String url, String scheme, Context context, Class<? extends AppCompatActivity> defaultPage, String channel, String project, Boolean isDebug) {
        if (isDebug) {
            Constant.INSTANCE.setRUL("http://" + url + "/");
        } else {
            Constant.INSTANCE.setRUL("https://" + url + "/");
        }
        MMKV.initialize(context);
        Constant.INSTANCE.setDEBUG(isDebug);
        Constant.INSTANCE.setSCHEME(scheme);
        Constant.INSTANCE.setCONTEXT(context);
        Constant.INSTANCE.setCHANNEL(channel);
        Constant.INSTANCE.setTRACKER_LOG_PROJECT(project);
        Constant.INSTANCE.initCountryConfig();
        UIUtils.init(context);
        SLSDatabaseManager.getInstance().setupDB(context.getApplicationContext());
        mDefaultPage = defaultPage;
    }

    public static Class<? extends AppCompatActivity> getDefaultPage() {
        return mDefaultPage;
    }
}
