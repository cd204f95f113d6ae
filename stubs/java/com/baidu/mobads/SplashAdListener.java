package com.baidu.mobads;

/** Stand-in for the Baidu ad SDK's splash listener, which no registry serves. */
public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
