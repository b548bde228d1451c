package com.js.uangcash.utils

import android.graphics.Typeface
import java.text.DecimalFormat

object StringUtils {

    /** Groups the digits by thousands; with decimals set it keeps two decimal places. */
    fun formatPrice(value: String, decimals: Boolean): String {
        val format = DecimalFormat(if (decimals) "#,##0.00" else "#,##0")
        return format.format(value.toDouble())
    }

    fun getLightTextType(): Typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
}
