/*
 * Stores and reads app-wide values in persistent storage: the logged-in user, device id, splash
 * ad, daily home-ad flag, APK config flag, install referrer and login-popup setting. Most values
 * go through CacheDoubleUtils under the key constants declared below. The login-popup setting goes
 * through MMKV, so App must initialize MMKV before it is used. The user record decides the login
 * state, uid and token. login and loginOut also refresh AppManager settings after they change that
 * record.
 */
package com.js.uangcash.cash

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.StringUtils
import com.js.uangcash.AppManager
import com.js.uangcash.Constant
import com.js.uangcash.entity.AdEntity
import com.js.uangcash.entity.UserData
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.HashMap

object JsCacheUtil {
    /**
     * 是否需要登录
     */
    const val CASH_NEED_LOGIN = "CASH_NEED_LOGIN"

    /**
     * 用户信息
     */
    const val CASH_USER = "USER"

    /**
     * 设备id
     */
    const val CASH_DEVICE_ID = "DEVICE_ID"

    /**
     * 记录是否安装
     */
    const val CASH_INSTALL = "INSTALL"

    /**
     * ad广告
     */
    const val CASH_SPLASH_AD = "SPLASH_AD"
    const val CASH_HOME_AD_SHOW_DAY = "CASE_HOME_AD_SHOW_DAY"

    /**
     * apk运行配置
     */
    const val CASH_APK_CONFIG = "CASH_APK_CONFIG"

    const val INSTALL_REFERRER = "INSTALL_REFERRER"

    /**
     * Returns true only on the first call that finds no install marker, because that call writes
     * the marker; every later call returns false.
     */
    fun isInstalled(): Boolean {
        if (StringUtils.isEmpty(CacheDoubleUtils.getInstance().getString(CASH_INSTALL))) {
            CacheDoubleUtils.getInstance().put(CASH_INSTALL, CASH_INSTALL)
            return true
        }
        return false
    }

    fun isLogin(): Boolean {
        return getUser() != null
    }

    /**
     * Builds a new map on each call. Both version fields take the app version name, and the device
     * id and channel come from Constant.
     */
    fun getParams(): HashMap<String, String> = hashMapOf<String, String>(
        "appVersion" to (""+ AppUtils.getAppVersionName()),
        "apiVersion" to (""+ AppUtils.getAppVersionName()),
        "osType" to "ANDROID",
        "udid" to Constant.DEVICE_ID,
        "channelFrom" to Constant.CHANNEL,
        "appId" to "10013"
    )

    /**
     * Returns 0 when no user is stored.
     */
    fun getUId(): Int {
        val user = JsCacheUtil.getUser()
        if (user != null)
            return user.uid
        return 0
    }

    /**
     * 保存用户信息
     */
    fun saveUser(user: UserData?) {
        if (user == null)
            return
        CacheDoubleUtils.getInstance().put(CASH_USER, user)
    }

    fun getUser(): UserData? {
        // Gives null when no user has been saved or after loginOut removes it.
        return CacheDoubleUtils.getInstance().getSerializable(CASH_USER) as UserData?
    }

    fun getToken(): String {
        val user = JsCacheUtil.getUser()
        if (user != null)
            return user.token
        return ""
    }

    /**
     * saveUser ignores null, so login(null) only refreshes the settings and leaves any stored user
     * in place.
     */
    fun login(user: UserData?) {
        saveUser(user)
        AppManager.getInstance().settings()
    }

    /**
     * Order matters: the user is removed and settings refreshed before all activities are finished
     * and the tab screen is reopened in logged-out state.
     */
    fun loginOut(context: Context) {
        CacheDoubleUtils.getInstance().remove(CASH_USER)
        AppManager.getInstance().settings()
        ActivityUtils.finishAllActivities()
        com.js.uangcash.utils.ActivityUtils.openTabActivity(context)
    }

    fun isGetDeviceId(): Boolean {
        getDeviceId().isBlank()
        return true
    }

    /**
     * Returns an empty string, never null, when no id is stored.
     */
    fun getDeviceId(): String {
        var deviceId = CacheDoubleUtils.getInstance().getString(CASH_DEVICE_ID)
        if (deviceId == null || "" == deviceId) {
            return ""
        }
        return deviceId
    }

    fun saveSplashAd(ad: AdEntity) {
        CacheDoubleUtils.getInstance().put(CASH_SPLASH_AD, ad)
    }

    val splashAd: AdEntity? get() {
        val ad = CacheDoubleUtils.getInstance().getSerializable(CASH_SPLASH_AD)
        if (ad != null)
            return ad as AdEntity
        return null
    }

    /**
     * The stored value is the day of the year. For example, stored "45" and today 46 gives true
     * and stores "46", so a second call that day gives false. A missing value reads as -1 and also
     * gives true.
     */
    fun isShowHomeAd(): Boolean {
        val value = CacheDoubleUtils.getInstance().getString(CASH_HOME_AD_SHOW_DAY, "-1").toInt()
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (value == -1 || value != day) {
            CacheDoubleUtils.getInstance().put(CASH_HOME_AD_SHOW_DAY, "" + day)
            return true
        }
        return false
    }

    fun saveApkConfig(config: Boolean) {
        CacheDoubleUtils.getInstance().put(CASH_APK_CONFIG, "" + config)
    }

    /**
     * A missing value counts as true.
     */
    val apkConfig: Boolean get() {
        val value = CacheDoubleUtils.getInstance().getString(CASH_APK_CONFIG) ?: return true
        return try {
            value.toBoolean()
        } catch (e: Exception) {
            true
        }
    }

    fun setInstallReferrer(
        referrer: String
    ) {
        Log.i(Constant.TAG, "获取的referrer值:" + referrer)
        CacheDoubleUtils.getInstance().put(INSTALL_REFERRER, referrer)
    }

    fun getInstallReferrer(
    ): String {
        // Gives "0" when no referrer has been stored.
        val referrer = CacheDoubleUtils.getInstance().getString(INSTALL_REFERRER, "0")
        Log.i(Constant.TAG, "上报的referrer值:" + referrer)
        return referrer
    }

    /**
     * 保存获取到的登陆设置
     */
    fun saveLoginConfig(isPop: Boolean) {
        // This value is kept in MMKV, not in CacheDoubleUtils like the other values.
        MMKV.defaultMMKV().encode(CASH_NEED_LOGIN, isPop)
    }

    /**
     * 获取登陆设置
     */
    fun loginConfig(): Boolean {
        // Reads false when the value has never been saved.
        return MMKV.defaultMMKV().decodeBool(CASH_NEED_LOGIN, false)
    }
}
