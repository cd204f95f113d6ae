/*
 * Wraps a single Google Analytics tracker in a lazily created instance. Call setContext first,
 * then initGA or getDefaultTracker to build the tracker, and only after that sendEvent and
 * sendGAScreen to post hits.
 */
package com.mivavo.libGA;

import android.content.ContextWrapper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtility {

    private ContextWrapper mContextWrapper;

    private static GAUtility uniqueInstance = null;

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private Tracker mTracker;

    /**
     * Being synchronized means concurrent first calls build at most one tracker for this instance.
     * Later calls return that cached tracker even if the context has changed since.
     */
    synchronized public Tracker getDefaultTracker() {
        // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContextWrapper);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }

    public void initGA(){
        mTracker = getDefaultTracker();
    }

    /**
     * This needs mTracker to be set by initGA beforehand, and each call sends the same fixed
     * category and action.
     */
    public void sendEvent(){
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("openMainActivity")
            .build());
    }

    public void sendGAScreen() {
        // The screen name stays set on the tracker, so later hits sent through it also carry this
        // name.
        mTracker.setScreenName("Image~MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static GAUtility getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new GAUtility();
    }
        return uniqueInstance;
    }

    public void setContext(ContextWrapper contexWrapper) {
        mContextWrapper = contexWrapper;
    }

}
