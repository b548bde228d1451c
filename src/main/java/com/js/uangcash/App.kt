/*
 * Sets up the application at startup: it initializes MMKV storage, country settings, UI helpers
 * and the SLS log database, and keeps the instance for global access.
 */
package com.js.uangcash

import android.app.Application
import android.util.Log
import com.aliyun.sls.android.sdk.SLSDatabaseManager
import com.js.uangcash.utils.UIUtils
import com.tencent.mmkv.MMKV

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // MMKV must be initialized before any MMKV.defaultMMKV() call, such as the login-config
        // reads and writes in JsCacheUtil.
        val rootPath = MMKV.initialize(this);
        Log.i(Constant.TAG, "mmkv root: $rootPath");
        Constant.initCountryConfig()
        UIUtils.init(this)
        instance = this

        SLSDatabaseManager.getInstance().setupDB(applicationContext)
    }

    companion object {
        private var instance: Application? = null
        /**
         * Throws if it is called before onCreate has stored the instance.
         */
        fun get() = instance!!
    }

}
