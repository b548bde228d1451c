package com.js.uangcash

import android.annotation.SuppressLint
import android.content.Context
import java.util.Currency
import java.util.Locale

/**
 * Values the host app hands to MarketSdk.init, and the ones that depend on the country.
 */
@SuppressLint("StaticFieldLeak")
object Constant {
    val TAG = "uangcash"
    var RUL: String = ""
    var DEBUG: Boolean = false
    var SCHEME: String = ""
    var CONTEXT: Context? = null
    var CHANNEL: String = ""
    var TRACKER_LOG_PROJECT: String = ""
    var DEVICE_ID: String = ""
    var CURRENCY_UNIT: String = ""

    /**
     * The country is the log project's last part ("cash-market-ph" is the Philippines); without
     * one it is Indonesia. The currency unit stands until the home page sends its own.
     */
    fun initCountryConfig() {
        val country = TRACKER_LOG_PROJECT.substringAfterLast('-', "").ifEmpty { "id" }
        val locale = Locale("", country.uppercase(Locale.ROOT))
        CURRENCY_UNIT = Currency.getInstance(locale).getSymbol(locale)
    }
}
