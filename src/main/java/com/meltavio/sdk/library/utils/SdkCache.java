/*
 * Process-wide singleton with two plain fields and no synchronization. Whichever code calls a
 * setter last wins.
 */
package com.meltavio.sdk.library.utils;

import android.app.Activity;

/**
 * What the SDK keeps in memory while the game runs: the logged-in user and the resumed activity.
 */
public class SdkCache {
    private static final SdkCache INSTANCE = new SdkCache();
    /**
     * Starts as "", not null, so requests built before login send an empty user id.
     */
    private String userId = "";
    /**
     * The activity last passed to setActivity. MoveView's click reads it and does nothing while it
     * is null.
     */
    private Activity activity;

    public static SdkCache getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
