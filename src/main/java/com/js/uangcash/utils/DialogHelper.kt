/*
 * Shows the app's three dialogs. The login-failure alert has an OK button that only closes it. The
 * update dialog is added to the given fragment manager under the tag "update". The home ad pop-up
 * appears only when the cache allows it.
 */
package com.js.uangcash.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.dialog.HomeAdDialog
import com.js.uangcash.dialog.UpdateDialog
import com.js.uangcash.entity.AdEntity
import com.js.uangcash.entity.Home

object DialogHelper {

    fun showLoginFailed(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.txt_login_failed)
            .setPositiveButton(R.string.txt_ok, null)
            .show()
    }

    fun showUpdateDialog(version: Home.Version, manager: FragmentManager, listener: UpdateDialog.UploadListener) {
        UpdateDialog.newInstance(version, listener).show(manager, "update")
    }

    /** The home pop-up ad, at most once a day. */
    fun showAdDialog(context: Context?, image: String?, ad: AdEntity?) {
        // Calling isShowHomeAd also changes its state: JsCacheUtilTest gets true and then false
        // from two calls in a row. When it lets the ad through, all three arguments must be
        // non-null, because each !! throws on a null.
        if (JsCacheUtil.isShowHomeAd()) {
            HomeAdDialog(context!!, image!!, ad!!, R.style.dialog).show()
        }
    }
}
