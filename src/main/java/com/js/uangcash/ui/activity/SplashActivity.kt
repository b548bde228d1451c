/*
 * Runs the splash screen, which waits for a phone-state permission answer, then a three-second
 * timer, then a server config call that picks the next screen. The cached config flag decides up
 * front whether the skip button is shown and whether the splash ad is loaded. After the permission
 * answer, both branches send startup tracking and start the timer thread. That thread posts
 * message 0 to the handler, which calls apkConfig. A false answer, a tap on the ad or a tap on
 * skip goes through openMain, and the opened flag lets only the first of these choose the screen.
 */
package com.js.uangcash.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.js.uangcash.AppManager
import com.js.uangcash.Constant
import com.js.uangcash.MarketSdk
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.net.HttpCallbackT
import com.js.uangcash.utils.ActivityUtils
import com.js.uangcash.utils.AndroidUtils
import com.js.uangcash.utils.glide.AdUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import retrofit2.Call
import retrofit2.Response

@SuppressLint("MissingPermission")
class SplashActivity : BaseActivity(), View.OnClickListener {

    // Waits 3 seconds on the splash screen, then asks the handler to check the config
     var thread: Thread = object : Thread() {
        override fun run() {
            try {
                sleep(3000)
                // Message 0 is the only code the handler acts on, so this is what starts the
                // config request.
                handler.sendEmptyMessage(0)
            } catch (e: InterruptedException) {

            }
        }

    }

    // Set once openMain has run, after a tap on skip or the ad or after the config answer, so the
    // next screen is opened once and a config answer that comes later opens nothing more.
    private var opened = false

    /**
     * Created while the activity is constructed, so messages from the timer thread run apkConfig
     * on that thread's looper rather than on the timer thread.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                apkConfig()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Log.i(Constant.TAG, "cash apkConfig:" + JsCacheUtil.apkConfig)
        // The flag comes from a previous run's saved config, so the button's visibility is set
        // before this run's config answer arrives.
        if (JsCacheUtil.apkConfig) {
            findViewById<TextView>(R.id.btn_open_home).visibility = View.GONE;
            Log.i(Constant.TAG, "hidden btn")

        } else {
            findViewById<TextView>(R.id.btn_open_home).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.btn_open_home).setOnClickListener(this)
            Log.i(Constant.TAG, "show btn")
        }




        // The timer starts only in this callback, so the three seconds count from the user's
        // answer rather than from onCreate.
        RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean?) {
                    findViewById<TextView>(R.id.btn_open_home).setOnClickListener(this@SplashActivity);
                    // The two branches differ only in storing the device ID and in the click code
                    // sent, 3 when granted and 4 when denied.
                    if (granted == true) {
                        Constant.DEVICE_ID = AndroidUtils.getDeviceId()
                        TrackLog.sendStartUp()
                        TrackLog.sendActive()
                        TrackLog.sendPager(1004)
                        TrackLog.sendClick(1004, 3, 0, 0)
                        thread.start()
                    } else {
                        TrackLog.sendStartUp()
                        TrackLog.sendActive()
                        TrackLog.sendPager(1004)
                        TrackLog.sendClick(1004, 4, 0, 0)
                        thread.start()
                    }

                }

            })
        // With the cached flag set, no ad is loaded, so the ad view never gets a click listener
        // and only the timer path can leave the splash.
        if (JsCacheUtil.apkConfig) {
            return
        }
        // The NONE strategy means the ad image is not stored in Glide's disk cache between
        // launches.
        var options = RequestOptions()
        options.diskCacheStrategy(DiskCacheStrategy.NONE)
        // The request is bound to the application context, so its lifetime follows the application
        // rather than this activity.
        Glide.with(Constant.CONTEXT!!.applicationContext).load(AdUtils.SPLASH_AD_PATH)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e(Constant.TAG, "闪屏页广告加载失败")
                    Log.e(Constant.TAG, "msg:" + e?.message + ",isFirstResource:" + isFirstResource)
                    // Clearing the listener makes a tap on the empty ad view do nothing.
                    findViewById<ImageView>(R.id.ad_splash).setOnClickListener(null)


                    // Returning false lets Glide go on with its own handling of the target after
                    // this listener.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.i(Constant.TAG, "闪屏页广告加载成功,dataSource:" + dataSource + ",isFirstResource:" + isFirstResource)
                    // The ad becomes tappable only once its image is shown.
                    findViewById<ImageView>(R.id.ad_splash).setOnClickListener(this@SplashActivity)
                    //发送广告曝光
                    JsCacheUtil.splashAd?.apply {
                        TrackLog.sendExposure(
                            "1004.1.0.$id",
                            0
                        )
                    }
                    return false
                }


            }).apply(options)
            .into(findViewById(R.id.ad_splash))



    }

    fun apkConfig() {
        AppManager.API.config().enqueue(object : HttpCallbackT<Boolean>() {
            override fun onHttpResponse(call: Call<Boolean>?, it: Response<Boolean>?) {
                if (opened) return
                try {
                    try {
                        // A null body makes !! throw, and the inner catch skips saving.
                        JsCacheUtil.saveApkConfig(it?.body()!!)
                    } catch (e: Exception) {

                    }
                    // False leads to the normal flow; true, or a null body, to the default page,
                    // as a failed request does.
                    if (it?.body() != false) {
                        loadDefaultPager()
                    } else {
                        openMain()
                        return
                    }

                } catch (e: Exception) {
                }
            }

            // A failed request leads to the default page, as a true answer does, unless a tap has
            // already opened the next screen.
            override fun onHttpFailure(call: Call<Boolean>?, t: Throwable?) {
                super.onHttpFailure(call, t)
                if (!opened) loadDefaultPager()
            }
        })
    }

    /**
     * The guard makes any later call a no-op, so a tap and a config answer cannot both start
     * screens.
     */
    fun openMain() {
        if (opened) return
        opened = true
       // A logged-in user goes straight to the tabs, and otherwise the login config call decides.
       if (JsCacheUtil.isLogin()) {
            ActivityUtils.openTabActivity(this)
        } else {
            apkLoginConfig()
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ad_splash -> {
                try {
                    // Interrupting during the sleep stops the timer before it posts message 0. If
                    // the message has already been sent, the opened flag keeps a later config
                    // answer from opening anything.
                    thread.interrupt()
                } catch (e: Exception) {

                }
                // The next screen is chosen first, and then the ad's scheme URL and tag are handed
                // to SchemeHelper.
                openMain();
                SchemeHelper.scheme(
                    this,
                    JsCacheUtil.splashAd?.scheme_url,
                    "1004.1.0." + JsCacheUtil.splashAd?.id
                )
                // The click tracking carries code 1, the ad's id and the product id that
                // SchemeHelper takes from the same scheme URL.
                TrackLog.sendClick(
                    1004,
                    1,
                    JsCacheUtil.splashAd?.id!!,
                    0,
                    SchemeHelper.getAdProductId(JsCacheUtil.splashAd?.scheme_url)
                )
            }
            R.id.btn_open_home -> {
                thread.interrupt()
                openMain()
                // The skip click is tracked with code 2 only when an ad record is cached, since
                // the call needs its id.
                if (JsCacheUtil.splashAd != null)
                    TrackLog.sendClick(1004, 2, JsCacheUtil.splashAd?.id!!, 0)
            }
        }

    }

    // Leaving or rotating the splash stops its timer, so only the screen that is shown goes on.
    override fun onDestroy() {
        super.onDestroy()
        thread.interrupt()
    }

    private fun loadDefaultPager() {
        startActivity(Intent(this, MarketSdk.getDefaultPage()))
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    private fun apkLoginConfig() {


        // No opened check is needed here, because only openMain reaches this method, and it gets
        // past its own guard once.
        AppManager.API.loginConfig().enqueue(object : HttpCallbackT<Boolean>() {
            override fun onHttpResponse(call: Call<Boolean>?, it: Response<Boolean>?) {
                try {

                    // The server answer is cached and chooses between the login screen and the
                    // tabs. A null body opens the tabs, as a failed request does.
                    if (it?.body() == true) {
                        JsCacheUtil.saveLoginConfig(true)
                        ActivityUtils.openLoginActivity(this@SplashActivity, true)
                    } else if (it?.body() == false) {
                        JsCacheUtil.saveLoginConfig(false)
                        ActivityUtils.openTabActivity(this@SplashActivity)
                    } else {
                        ActivityUtils.openTabActivity(this@SplashActivity)
                    }

                } catch (e: Exception) {
                    // Any exception while reading the answer or opening a screen falls back to the
                    // tabs.
                    ActivityUtils.openTabActivity(this@SplashActivity)
                }
            }


            override fun onHttpFailure(call: Call<Boolean>?, t: Throwable?) {
                super.onHttpFailure(call, t)
                ActivityUtils.openTabActivity(this@SplashActivity)
            }
        })

    }


}
