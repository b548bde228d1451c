/*
 * Presents a full-width, non-cancelable login prompt in which the login button, the close button
 * and one tappable word in the registration sentence each dismiss the dialog. The login button
 * calls onLogin, and the span built by generateSp calls onReg on the optional
 * loginDialogClickListener; the close button dismisses without any callback. Only the themed
 * constructor sets the listener, so with the other constructors no callbacks run unless the public
 * field is assigned before a tap.
 */
package com.js.uangcash.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.js.uangcash.R
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView

class LoginAndRegDialog : Dialog, View.OnClickListener {
    /**
     * 改变文字背景颜色
     */
    var highlightBgNormalColor: Int = 0
    var highlightBgPressedColor: Int = 0

    /**
     * 改变文字颜色
     */
    var highlightTextNormalColor: Int = 0
    var highlightTextPressedColor: Int = 0
    /**
     * Calls go through ?. so a missing listener only skips the callback; dismissal still happens.
     */
    var loginDialogClickListener: LoginDialogClickListener? = null
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, themeResId: Int, loginDialogClickListener: LoginDialogClickListener) : super(context, themeResId) {
        mContext = context
        this.loginDialogClickListener = loginDialogClickListener
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_login_and_reg)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val window = window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        // The span is clickable only if the sentence contains the txt_reg_reg string;
        // setMovementMethodDefault installs the movement method the span needs to receive taps.
        findViewById<QMUISpanTouchFixTextView>(R.id.btn_reg).text = generateSp(context.getString(R.string.txt_reg_regdes))
        findViewById<QMUISpanTouchFixTextView>(R.id.btn_reg).setMovementMethodDefault()
        findViewById<Button>(R.id.login_btn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_close_login).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_btn -> {
                // onLogin runs before dismiss, so the listener is called while the dialog is still
                // showing.
                loginDialogClickListener?.onLogin()
                dismiss()
            }
            R.id.btn_close_login -> dismiss()
        }
    }

    /**
     * onReg is reached only through the span in the registration text, never through a button.
     */
    interface LoginDialogClickListener {
        fun onLogin()
        fun onReg()
    }

    private fun generateSp(text: String): SpannableString {
        // Overwrites all four highlight color fields on every call, so values assigned from
        // outside before onCreate are replaced.
        highlightTextNormalColor = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        highlightTextPressedColor = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        highlightBgNormalColor = ContextCompat.getColor(context, android.R.color.white)
        highlightBgPressedColor = ContextCompat.getColor(context, android.R.color.white)
        val registerText = context.getString(R.string.txt_reg_reg)
        val sp = SpannableString(text)
        // Case-sensitive search from index 0 finds only the first occurrence; for example "No
        // account? Register" with "Register" gives start 12 and end 20, so just that word is
        // clickable. When absent, start is -1 and the text is returned without a span.
        val startIndex = text.indexOf(registerText, 0, false)
        if (startIndex > -1) {
            val endIndex = startIndex + registerText.length
            // Normal and pressed colors are equal, so the word looks the same when pressed;
            // SPAN_INCLUSIVE_EXCLUSIVE would extend the span over text inserted at its start but
            // not at its end.
            sp.setSpan(object : QMUITouchableSpan(highlightTextNormalColor, highlightTextPressedColor, highlightBgNormalColor, highlightBgPressedColor) {
                override fun onSpanClick(widget: View) {
                    loginDialogClickListener?.onReg()
                    dismiss()
                }
            }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return sp
    }
}
