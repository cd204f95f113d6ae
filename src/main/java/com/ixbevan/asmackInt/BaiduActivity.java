/*
 * Shows a Baidu splash ad over this activity's window and, once the ad is dismissed or fails,
 * closes itself and starts AsmackInt. getInstance keeps its own separately constructed object, and
 * setContext only stores the given wrapper in that object; the activity Android launches through
 * startActivity is a different object.
 */
package com.ixbevan.asmackInt;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

public class BaiduActivity extends Activity{
    private ContextWrapper mContextWrapper;
    private  static  BaiduActivity uniqueInstance =null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup adsParent = (ViewGroup)getWindow().getDecorView().getRootView(); // add splash view to this window.
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                // Both dismissal and failure end in finishAct, so the app continues to AsmackInt
                // whether or not an ad was shown.
                finishAct();//跳转至您的应用主界面
            }

            @Override
            public void onAdFailed(String arg0) {
                Log.i("RSplashActivity", "onAdFailed");
                finishAct();//跳转至您的应用主界面
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }
        };
        String adPlaceId = "YOUR_AD_PLACE_ID"; // 广告位ID
        // The SplashAd object is not kept; the listener above is the only way its outcome comes
        // back.
        new SplashAd(this, adsParent, listener, adPlaceId, true);
    }

    public static BaiduActivity getInstance() {
        if(uniqueInstance == null)
            uniqueInstance = new BaiduActivity();
        return uniqueInstance;
    }

    public void setContext(ContextWrapper contexWrapper) {
        mContextWrapper = contexWrapper;
    }

    public void finishAct()
    {
        // finish closes this splash before AsmackInt is started, so back navigation does not
        // return to the ad screen.
        finish();
        Intent intent = new Intent(this,AsmackInt.class);
        startActivity(intent);
    }



}
