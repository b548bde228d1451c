package com.js.uangcash.net;

import com.js.uangcash.dialog.DialogManager;
import com.js.uangcash.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hands a successful response to onHttpResponse and anything else to onHttpFailure; an HTTP
 * error arrives as an HttpException that keeps its status.
 */
public abstract class HttpCallbackT<T> implements Callback<T> {

    public abstract void onHttpResponse(Call<T> call, Response<T> response);

    /** Hides the progress dialog and says what failed; overrides call this first. */
    public void onHttpFailure(Call<T> call, Throwable t) {
        DialogManager.hideDialog();
        UIUtils.toast(String.valueOf(t.getMessage()));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onHttpResponse(call, response);
        } else {
            onHttpFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onHttpFailure(call, t);
    }
}
