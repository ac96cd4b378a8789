/*
 * Holds one activity, set by setActivity, and on execute asks for READ_PHONE_STATE only when it is
 * not yet granted.
 */
package com.meltavio.sdk.library.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks the user for the phone-state permission from the activity it was given.
 */
public class PermissionWorker {
    private static final PermissionWorker INSTANCE = new PermissionWorker();
    private static final int REQUEST_CODE = 1;
    private Activity activity;

    public static PermissionWorker getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs setActivity first; the user's answer reaches that activity's
     * onRequestPermissionsResult with request code 1.
     */
    public void execute() {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
        }
    }
}
