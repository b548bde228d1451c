/*
 * Shows a full-width, non-cancelable dialog holding one image that Glide loads from mImg; tapping
 * the image hands schemeUrl to SchemeHelper and dismisses, while the close button only dismisses.
 * When built from an AdEntity, a finished image load sends an exposure event and each tap sends a
 * click event keyed by the entity's id. The plain-URL constructor leaves adEntity null, so no
 * exposure or click events are sent.
 */
package com.js.uangcash.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.js.uangcash.R
import com.js.uangcash.entity.AdEntity
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog

class HomeAdDialog : Dialog, View.OnClickListener {
    private var mContext: Context? = null
    var mImg: String? = null
    var schemeUrl: String? = null
    var adEntity: AdEntity? = null

    constructor(context: Context, img: String, schemeUrl: String) : super(context) {
        mContext = context
        mImg = img
        this.schemeUrl = schemeUrl
    }

    /**
     * The tap target comes from the entity's scheme_url, and themeResId is passed on to Dialog.
     */
    constructor(context: Context, img: String, adEntity: AdEntity, themeResId: Int) : super(context, themeResId) {
        mContext = context
        mImg = img
        schemeUrl = adEntity.scheme_url
        this.adEntity = adEntity
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_home_ad_dialog)
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_ad).setOnClickListener(this)

        Glide.with(mContext!!).load(mImg).listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Exposure is reported only once the image is ready and only for entity-backed
                // dialogs; returning false lets Glide still put the drawable into the view.
                if (adEntity != null) {
                    TrackLog.sendExposure("1000.4.0." + adEntity?.id, 0)
                }
                return false
            }

            // Returning false leaves failure handling to Glide, and no event is sent.
            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(findViewById<ImageView>(R.id.btn_ad))

        val window = window
        // Clearing the decor padding and setting the width to MATCH_PARENT lets the layout span
        // the screen width.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_ad -> {
                // Uses the same "1000.4.0." plus id key as the exposure event; with a null
                // adEntity the key ends in the text null.
                SchemeHelper.scheme(context, schemeUrl, "1000.4.0." + adEntity?.id)
                dismiss()
                // With no adEntity the !! throws and the empty catch drops it, so the click goes
                // untracked but the dialog has already closed.
                try {
                    TrackLog.sendClick(1000, 4, "0", adEntity?.id!!, 0)
                } catch (e: Exception) {
                }
            }
            R.id.btn_close -> {
                dismiss()
                try {
                    // Same tracking call as the ad tap, with 9 as the second argument instead of
                    // 4.
                    TrackLog.sendClick(1000, 9, "0", adEntity?.id!!, 0)
                } catch (e: Exception) {
                }
            }
        }
    }
}
