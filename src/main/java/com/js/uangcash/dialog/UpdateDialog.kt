/*
 * Builds an alert with the version's content as its message. The version travels in the fragment's
 * arguments and is read back in onCreateDialog, while the listener is only a field that
 * newInstance sets.
 */
package com.js.uangcash.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.js.uangcash.R
import com.js.uangcash.entity.Home

/** Tells of a new version; its button hands the version to the listener. */
class UpdateDialog : DialogFragment() {

    interface UploadListener {
        fun onUpload(version: Home.Version)
    }

    /**
     * Not kept in the arguments, so a dialog the system recreates from saved state has it null,
     * and its button then does nothing.
     */
    private var listener: UploadListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val version = requireArguments().getSerializable(ARG_VERSION) as Home.Version
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.txt_update_title)
            .setMessage(version.content)
            .setPositiveButton(R.string.txt_update) { _, _ -> listener?.onUpload(version) }
            .create()
    }

    companion object {
        private const val ARG_VERSION = "version"

        fun newInstance(version: Home.Version, listener: UploadListener) = UpdateDialog().apply {
            arguments = Bundle().apply { putSerializable(ARG_VERSION, version) }
            this.listener = listener
        }
    }
}
