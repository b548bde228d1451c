package com.js.uangcash.ui.rfast

import androidx.fragment.app.Fragment
import com.js.uangcash.dialog.UpdateDialog
import com.js.uangcash.entity.Home
import com.js.uangcash.helper.SchemeHelper

/** The update action of the home screens: opens the new version's download link. */
class HomeUploadListener(private val fragment: Fragment) : UpdateDialog.UploadListener {
    override fun onUpload(version: Home.Version) {
        SchemeHelper.scheme(fragment.context, version.url, "")
    }
}
