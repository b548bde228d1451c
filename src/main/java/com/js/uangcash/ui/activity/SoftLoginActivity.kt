/*
 * Screen that offers Facebook sign-in above a three-step banner. The login button and a
 * highlighted span in the registration text both call login. login asks the FB helper for an
 * authorization code, then facebookLogin posts that code through AppManager.API. On a response the
 * body is cached with JsCacheUtil.login and the tab screen opens; on failure a login-failed dialog
 * appears. The close button opens the tab screen without signing in, and banner auto-play is
 * started in onResume and stopped in onPause.
 */
package com.js.uangcash.ui.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.dice.fb.FB
import com.dice.fb.FBAccountKitCallback
import com.js.uangcash.AppManager
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.dialog.DialogManager
import com.js.uangcash.entity.UserData
import com.js.uangcash.helper.RegBannerGlideCardViewLoader
import com.js.uangcash.net.HttpCallbackT
import com.js.uangcash.utils.ActivityUtils
import com.js.uangcash.utils.DialogHelper
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.youth.banner.Banner

import retrofit2.Call
import retrofit2.Response

class SoftLoginActivity : BaseActivity(), View.OnClickListener {


    /**
     * Never assigned in this class, so it stays 0, fully transparent as an ARGB int, and is passed
     * as the span's pressed background.
     */
    var highlightBgPressedColor = 0
    var highlightBgNormalColor = 0

    /**
     * 高亮的文字的颜色，普通状态
     */
    var highlightTextNormalColor = 0
    var highlightTextPressedColor = 0

    /**
     * Paired by index with ins_icon_title: three images for three step captions, so both lists
     * must keep the same length and order.
     */
    var ins_icon: List<Int> = listOf(
        R.mipmap.ic_reg_in_01, R.mipmap.ic_reg_in_02, R.mipmap.ic_reg_in_03

    )

    var ins_icon_title: List<String> = listOf(
        "Langkah 1, pilih produk pinjaman favorit Anda",
        "Langkah 2, unduh produk",
        "Langkah 3, pinjaman berhasil!"

    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soft_login)

        findViewById<Button>(R.id.login_btn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_close_login).setOnClickListener(this)
        // The default movement method is what lets the QMUITouchableSpan set in generateSp receive
        // clicks. Forcing events to the parent keeps touches on the rest of the text reaching the
        // enclosing view.
        findViewById<QMUISpanTouchFixTextView>(R.id.btn_reg).setMovementMethodDefault()
        findViewById<QMUISpanTouchFixTextView>(R.id.btn_reg).setNeedForceEventToParent(true)
        findViewById<QMUISpanTouchFixTextView>(R.id.btn_reg).text =
            generateSp(getString(R.string.txt_reg_regdes))



        findViewById<Banner>(R.id.reg_banner)?.apply {
            setImageLoader(RegBannerGlideCardViewLoader())
        }
        findViewById<Banner>(R.id.reg_banner)?.apply {
            isAutoPlay(true)
        }
        findViewById<Banner>(R.id.reg_banner)?.apply {
            setDelayTime(3000)
        }
        findViewById<Banner>(R.id.reg_banner)?.apply {
            setIndicatorGravity(6)
        }
        findViewById<Banner>(R.id.reg_banner)?.apply {
            setBannerTitles(ins_icon_title)
        }

        findViewById<Banner>(R.id.reg_banner)?.apply {
            setImages(ins_icon)
        }
        findViewById<Banner>(R.id.reg_banner)?.apply {
            setBannerStyle(4)
        }
        // Called after the loader, timing, titles and images are set, so the banner builds its
        // pages from that configuration.
        findViewById<Banner>(R.id.reg_banner)?.start()


    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.login_btn -> {
                login()
            }

            R.id.btn_close_login -> {
                ActivityUtils.openTabActivity(this)
            }
        }
    }


    private fun generateSp(text: String): SpannableString {
        highlightTextNormalColor =
            ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark)
        highlightTextPressedColor =
            ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark)
        // The highlighted span is drawn on a white background in its normal state.
        highlightBgNormalColor = ContextCompat.getColor(applicationContext, android.R.color.white)
        highlightBgNormalColor = ContextCompat.getColor(applicationContext, android.R.color.white)
        val highlightString: String = getString(R.string.txt_reg_reg)
        val sp = SpannableString(text)
        // indexOf returns -1 when the string resource lacks the highlight word; then no span is
        // set and the text is not clickable.
        val startIndex = sp.indexOf(highlightString)
        if (startIndex > -1) {
            // The span covers the end-exclusive range from startIndex to startIndex + length. For
            // example, a 6-character word at index 10 spans 10 to 16, highlighting characters 10
            // through 15.
            sp.setSpan(object : QMUITouchableSpan(
                highlightTextNormalColor, highlightTextPressedColor,
                highlightBgNormalColor, highlightBgPressedColor
            ) {
                override fun onSpanClick(widget: View) {
                    login()
                }
            },
                startIndex,
                startIndex + highlightString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return sp
    }

    override fun onResume() {
        super.onResume()
        // Resumes the banner's auto-play each time the screen returns to the foreground. It pairs
        // with stopAutoPlay in onPause.
        findViewById<Banner>(R.id.reg_banner).startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        findViewById<Banner>(R.id.reg_banner).stopAutoPlay()
    }


    fun login() {
        // Requests an authorization code rather than a token. Only onCodeSuccess acts, so a
        // cancel, an error or a token result leaves the user on this screen with no feedback.
        FB(this).execute(FB.ResponseType.CODE)
            .getCurrentResult(object : FBAccountKitCallback {
                override fun onTokenSuccess(token: String?) {}
                override fun onCodeSuccess(code: String?) {
                    facebookLogin(code!!)
                }

                override fun onCanclled() {}
                override fun onError(err: String?) {}
            })
    }

    fun facebookLogin(code: String) {
        // The progress dialog is shown before the request is queued, and no callback here
        // dismisses it.
        DialogManager.showProgressDialog(this)
        AppManager.API.facebookLogin(code).enqueue(object : HttpCallbackT<UserData>() {
            override fun onHttpResponse(
                call: Call<UserData?>?,
                response: Response<UserData?>?
            ) {
                // The body is nullable and is passed to JsCacheUtil.login as received, then the
                // tab screen opens whatever the body holds.
                JsCacheUtil.login(response?.body())
                openMain()
            }

            override fun onHttpFailure(call: Call<UserData?>?, t: Throwable?) {
                // The base callback's failure handling runs first, then the login-failed dialog is
                // shown over this activity.
                super.onHttpFailure(call, t)
                DialogHelper.showLoginFailed(this@SoftLoginActivity)
            }
        })
    }


    /**
     * Opens the same tab screen as the close button, so signing in and skipping lead to the same
     * place.
     */
    fun openMain() {
        ActivityUtils.openTabActivity(this)
    }
}
