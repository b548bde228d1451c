package com.alvenia.game;

import android.app.Application;

import com.js.uangcash.MarketSdk;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers SJB as the default page handed to the SDK at startup.
        MarketSdk.init("www.market-api.example", "cherrycash", this, SJB.class, "com.ph.cherrycash.twelve", "cash-market-ph",false);
    }
}
