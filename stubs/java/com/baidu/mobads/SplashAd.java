package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the Baidu ad SDK's splash ad, which no registry serves. There is no ad network
 * here, so it tells the listener, from the main looper, that the ad failed.
 */
public class SplashAd {
    public SplashAd(Context context, ViewGroup parent, final SplashAdListener listener,
            String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad network");
            }
        });
    }
}
