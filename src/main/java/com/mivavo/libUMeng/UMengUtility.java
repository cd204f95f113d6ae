/*
 * Keeps a single instance that forwards resume and pause to UMeng analytics through a stored
 * context. The context must be set with setContext before either call is made.
 */
package com.mivavo.libUMeng;

import android.content.ContextWrapper;

import com.umeng.analytics.MobclickAgent;

public class UMengUtility {

    private ContextWrapper mContextWrapper;

    private static UMengUtility uniqueInstance = null;

    public static UMengUtility getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new UMengUtility();
        }
        return uniqueInstance;
    }

    public void setContext(ContextWrapper contexWrapper) {
        mContextWrapper = contexWrapper;
    }

    /**
     * This should be paired with umengPause so that UMeng can measure each session.
     */
    public void umengResume() {
        MobclickAgent.onResume(mContextWrapper);
    }

    public void umengPause() {
        MobclickAgent.onPause(mContextWrapper);
    }

}
