/*
 * Every public call ends in send. It builds an ordered map that starts with the log's type, then
 * holds the call's own pairs, then channel, device id, user id and a millisecond timestamp. It
 * turns that map into JSON with Gson and hands it to SLSDatabaseManager as one record under
 * Constant.TRACKER_LOG_PROJECT. The overloads of sendClick and sendPager differ only in which keys
 * they add.
 */
package com.js.uangcash.helper

import com.aliyun.sls.android.sdk.SLSDatabaseManager
import com.google.gson.Gson
import com.js.uangcash.Constant
import com.js.uangcash.cash.JsCacheUtil

/**
 * Tracking: each call makes one log of its kind with its values and the app's context, handed to
 * the log SDK for the log project.
 */
object TrackLog {

    /**
     * productId defaults to 0, so callers without a product still send the product_id key.
     */
    fun sendClick(page: Int, button: Int, id: Int, position: Int, productId: Int = 0) =
        send("click", "page" to page, "button" to button, "id" to id, "position" to position, "product_id" to productId)

    fun sendClick(page: Int, button: Int, tag: String, id: Any?, position: Int) =
        send("click", "page" to page, "button" to button, "tag" to tag, "id" to id, "position" to position)

    fun sendClick(page: Int, button: Int, tag: Int, id: Int, position: Int, productId: Int) =
        send("click", "page" to page, "button" to button, "tag" to tag, "id" to id, "position" to position, "product_id" to productId)

    fun sendClick(page: Int, button: Int, tag: String, id: String, source: String?, position: Int) =
        send("click", "page" to page, "button" to button, "tag" to tag, "id" to id, "source" to source, "position" to position)

    fun sendExposure(key: String, position: Int) = send("exposure", "key" to key, "position" to position)

    fun sendStartUp() = send("startup")

    fun sendActive() = send("active")

    fun sendPager(page: Int) = send("page", "page" to page)

    fun sendPager(page: Int, productId: Int, source: String?) =
        send("page", "page" to page, "product_id" to productId, "source" to source)

    private fun send(type: String, vararg values: Pair<String, Any?>) {
        // Keys go out in insertion order; pairs with a null value, such as a missing source, are
        // left out by Gson's default settings.
        val log = linkedMapOf<String, Any?>("type" to type)
        // Added after type, so a caller pair named "type" would replace it, while the fixed keys
        // written below override any caller value with the same name.
        log.putAll(values)
        log["channel"] = Constant.CHANNEL
        log["device_id"] = Constant.DEVICE_ID
        log["uid"] = JsCacheUtil.getUId()
        // The time of the call, in milliseconds since the epoch.
        log["time"] = System.currentTimeMillis()
        SLSDatabaseManager.getInstance().insertRecord(Constant.TRACKER_LOG_PROJECT, Gson().toJson(log))
    }
}
