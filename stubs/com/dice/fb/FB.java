// Stand-in for the dice Facebook sign-in wrapper (not served by any registry; the sign-in service
// is not rebuilt): answers at once with a code (or token) made from the system property "fb.code",
// else from the device's ANDROID_ID.
package com.dice.fb;

import android.content.Context;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FB {

    public enum ResponseType { CODE, TOKEN }

    private final FragmentActivity activity;
    private final Fragment fragment;
    private ResponseType responseType = ResponseType.CODE;

    public FB(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public FB(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public FB execute(ResponseType type) {
        this.responseType = type;
        return this;
    }

    /** Answers synchronously: onTokenSuccess for TOKEN, otherwise onCodeSuccess. */
    public void getCurrentResult(FBAccountKitCallback callback) {
        if (callback == null) {
            return;
        }
        String result = result();
        if (responseType == ResponseType.TOKEN) {
            callback.onTokenSuccess(result);
        } else {
            callback.onCodeSuccess(result);
        }
    }

    private String result() {
        String fixed = System.getProperty("fb.code");
        if (fixed != null) {
            return fixed;
        }
        Context context = activity != null ? activity : fragment.getContext();
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "fb-device" : "fb-" + androidId;
    }
}
