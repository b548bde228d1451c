package com.js.uangcash.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.js.uangcash.Constant

object SchemeHelper {

    val SCHEME_PRODUCTS_LIST: String
        get() = "${Constant.SCHEME}://product_list"

    /**
     * Opens a link: one of the app's scheme goes to the activity that the manifest routes it to,
     * with the source added; any other goes to the system.
     */
    fun scheme(context: Context?, url: String?, source: String) {
        if (context == null || url.isNullOrEmpty()) return
        var uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        if (uri.scheme == Constant.SCHEME) {
            uri = uri.buildUpon().appendQueryParameter("source", source).build()
            intent.setPackage(context.packageName)
        }
        intent.data = uri
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The product id of a product link of the app, else 0. */
    fun getAdProductId(url: String?): Int {
        if (url.isNullOrEmpty()) return 0
        val uri = Uri.parse(url)
        if (uri.scheme != Constant.SCHEME || uri.host != "product") return 0
        return uri.path?.replace("/", "")?.toIntOrNull() ?: 0
    }
}
