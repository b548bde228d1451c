/*
 * Keeps at most one progress dialog on screen through a static reference: showing first dismisses
 * any previous one, and hiding clears the reference whether or not it was still showing.
 */
package com.js.uangcash.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.js.uangcash.R;

/** One progress dialog at a time. */
public class DialogManager {
    private static Dialog sDialog;

    public static void showProgressDialog(Context context) {
        hideDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.txt_loading));
        dialog.show();
        sDialog = dialog;
    }

    public static void hideDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
