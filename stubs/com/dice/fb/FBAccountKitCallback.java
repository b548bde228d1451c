// Stand-in for the dice Facebook sign-in wrapper's result callback (not served by any registry).
package com.dice.fb;

public interface FBAccountKitCallback {

    void onTokenSuccess(String token);

    void onCodeSuccess(String code);

    void onCanclled();

    void onError(String err);
}
