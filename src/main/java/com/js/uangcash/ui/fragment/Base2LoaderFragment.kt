/*
 * A base screen that shows loaded content and runs a Facebook login when the server rejects the
 * session. It inflates the layout given by layout(). If that layout has a pager_layout_content
 * view, it wraps it in a PageLayout that starts in the loading state. The load callbacks tie the
 * progress dialog and the PageLayout to each load: onPrepare opens the dialog, success hides both,
 * and failure shows the error page and, on a 401, the login dialog. Login goes from the dialog to
 * Facebook, which returns an authorization code, and then to the facebookLogin API, whose user
 * data is cached before onPrepare and refresh reload the screen.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dice.fb.FB
import com.dice.fb.FBAccountKitCallback
import com.js.uangcash.AppManager
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.dialog.DialogManager
import com.js.uangcash.dialog.LoginAndRegDialog
import com.js.uangcash.entity.UserData
import com.js.uangcash.net.HttpCallbackT
import com.js.uangcash.utils.ActivityUtils

import dice.widget.pagelayout.PageLayout

import genos.ui.fragment.base.LoaderFragment

import retrofit2.Call
import retrofit2.Response

abstract class Base2LoaderFragment<D> : LoaderFragment<D>() {

    /**
     * Null when the layout has no pager_layout_content view, and every use goes through ?. so such
     * layouts skip the page states.
     */
    var mPageLayout: PageLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout(), container, false)
    }

    /**
     * Resource id that onCreateView inflates without attaching it to the container.
     */
    abstract fun layout(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Errors while building the PageLayout are printed and swallowed, so the super call below
        // still runs.
        try {
            val pageView = view.findViewById<ViewGroup>(R.id.pager_layout_content)
            if (pageView != null) {
                mPageLayout = PageLayout.Builder(context).initPage(pageView).create()
                mPageLayout?.showLoading()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onPrepare() {
        // context!! throws if the fragment is not attached when a load starts.
        DialogManager.showProgressDialog(context!!)
    }

    override fun onLoadSuccess(code: Int) {
        super.onLoadSuccess(code)
        mPageLayout?.apply {
            hide()
        }
        // Closes the progress dialog opened in onPrepare.
        DialogManager.hideDialog()
    }

    override fun onLoadFailure(code: Int, message: String) {
        super.onLoadFailure(code, message)
        DialogManager.hideDialog()
        mPageLayout?.apply {
            showError()
        }

        // 401: the session is no longer valid, ask the user to log in again
        if (code == 401) {
            login()
        }
    }

    protected fun login() {
        // The login and register buttons both start the same Facebook flow.
        val dialog = LoginAndRegDialog(context!!, R.style.dialog, object : LoginAndRegDialog.LoginDialogClickListener {

            override fun onLogin() {
                startFacebook()
            }

            override fun onReg() {
                startFacebook()
            }
        })
        dialog.show()
    }

    protected fun startFacebook() {
        // Requests an authorization code (ResponseType.CODE), so only onCodeSuccess continues the
        // login, and the token, cancel and error callbacks do nothing.
        FB(this)
            .execute(FB.ResponseType.CODE).getCurrentResult(object : FBAccountKitCallback {
                override fun onCodeSuccess(code: String) {
                    facebookLogin(code)
                }

                override fun onTokenSuccess(phone: String) {}

                override fun onCanclled() {
                }

                override fun onError(msg: String) {
                }
            })
    }

    fun facebookLogin(code: String) {
        // The progress dialog stays up through the API call and the reload that follows a
        // successful response.
        DialogManager.showProgressDialog(context!!)
        AppManager.API.facebookLogin(code).enqueue(object : HttpCallbackT<UserData>() {

            override fun onHttpResponse(call: Call<UserData>?, response: Response<UserData>?) {
                // The response body is cached as it is, even when it is null.
                JsCacheUtil.login(response?.body())
                // onPrepare runs before refresh so the dialog is shown again, and so any subclass
                // override can set up its request before the reload.
                onPrepare()
                refresh()
            }

            override fun onHttpFailure(call: Call<UserData>?, t: Throwable?) {
                super.onHttpFailure(call, t)
                // A failed login call reopens the login dialog so the user can try again.
                login()
            }
        })
    }

    open fun openMain() {
        ActivityUtils.openTabActivity(context!!)
    }
}
