package com.js.uangcash.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.blankj.utilcode.util.CacheDoubleUtils
import com.js.uangcash.Constant
import com.js.uangcash.cash.JsCacheUtil
import java.util.UUID

object AndroidUtils {

    /** The device's id, kept in the cache once read, so it stays the same across starts. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        var id = JsCacheUtil.getDeviceId()
        if (id.isEmpty()) {
            id = Settings.Secure.getString(Constant.CONTEXT!!.contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString()
            CacheDoubleUtils.getInstance().put(JsCacheUtil.CASH_DEVICE_ID, id)
        }
        return id
    }
}
