package com.js.uangcash.utils

import android.content.Context
import android.content.Intent
import com.js.uangcash.TabActivity
import com.js.uangcash.ui.activity.PageActivity
import com.js.uangcash.ui.activity.SoftLoginActivity

object ActivityUtils {

    fun openTabActivity(context: Context) {
        openPager(context, TabActivity::class.java, true)
    }

    fun openLoginActivity(context: Context, flag: Boolean) {
        openPager(context, SoftLoginActivity::class.java, flag)
    }

    /**
     * Starts the activity; with flag set it becomes the only one of the task, so the screen that
     * opened it closes.
     */
    fun openPager(context: Context, cls: Class<*>, flag: Boolean) {
        val intent = Intent(context, cls)
        if (flag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        context.startActivity(intent)
    }

    /** The product's detail page, under the product's name. */
    fun openDetail(context: Context, url: String?, title: String?) {
        context.startActivity(
            Intent(context, PageActivity::class.java)
                .putExtra(PageActivity.EXTRA_URL, url)
                .putExtra(PageActivity.EXTRA_TITLE, title)
        )
    }
}
