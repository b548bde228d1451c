package com.js.uangcash;

import android.os.Handler;
import android.os.Looper;

import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.net.APIService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the API client. The system property {@link #BASE_URL_PROPERTY}, when set, replaces the
 * base URL that MarketSdk.init made (runs and tests point it at the local stand-in server).
 */
public class AppManager {
    public static final String BASE_URL_PROPERTY = "market.base.url";

    private static final AppManager INSTANCE = new AppManager();

    public static APIService API = INSTANCE.createApi();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Rebuilds the client for the current user: its token goes with every request. */
    public void settings() {
        API = createApi();
    }

    private APIService createApi() {
        String token = JsCacheUtil.INSTANCE.getToken();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (!token.isEmpty()) {
                request.header("Authorization", "Token " + token);
            }
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, Constant.INSTANCE.getRUL()))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
