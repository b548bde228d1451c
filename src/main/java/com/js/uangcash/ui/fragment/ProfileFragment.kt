package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.js.uangcash.AppManager
import com.js.uangcash.Constant
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.entity.UserData
import com.js.uangcash.helper.SchemeHelper

/** The "me" tab: the logged-in user, log in or log out, and the way into the download history. */
class ProfileFragment : Base2LoaderFragment<UserData>(), View.OnClickListener {

    override fun layout(): Int = R.layout.fragment_profile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.btn_login).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_download).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /** Runs again after a login: a logged-in user is loaded, and the button offers log out. */
    override fun onPrepare() {
        val login = JsCacheUtil.isLogin()
        view?.findViewById<TextView>(R.id.tv_user)?.text = ""
        view?.findViewById<TextView>(R.id.btn_login)?.setText(if (login) R.string.txt_logout else R.string.txt_login)
        call = if (login) {
            super.onPrepare()
            AppManager.API.userInfo(JsCacheUtil.getUId())
        } else null
    }

    // The login state may change on other screens: load again whenever the tab shows again.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) refresh()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) refresh()
    }

    override fun onDisplay(data: UserData) {
        view?.findViewById<TextView>(R.id.tv_user)?.text = "ID ${data.uid}"
    }

    override fun onPerform(action: Int): Boolean = false

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> if (JsCacheUtil.isLogin()) JsCacheUtil.loginOut(requireContext()) else login()
            R.id.btn_download -> SchemeHelper.scheme(context, "${Constant.SCHEME}://download", "")
        }
    }
}
