/*
 * Thin subclass of WaitProgressDialog that adds only a cancelable choice at construction.
 */
package com.meltavio.sdk.library.widget;

import android.app.Activity;

import com.meltavio.sdk.library.view.WaitProgressDialog;

/**
 * The SDK's wait dialog.
 */
public class ProgressDialog extends WaitProgressDialog {

    public ProgressDialog(Activity activity, int loadingTipResId, boolean cancelable) {
        // Uses theme 0, which the four-argument constructor ignores anyway.
        this(activity, loadingTipResId, cancelable, 0);
    }

    /** theme is not used: the dialog always takes the SDK's wait style. */
    public ProgressDialog(Activity activity, int loadingTipResId, boolean cancelable, int theme) {
        super(activity, loadingTipResId);
        // Applied after the parent constructor, so it overrides whatever cancel setting the parent
        // set.
        setCancelable(cancelable);
    }
}
