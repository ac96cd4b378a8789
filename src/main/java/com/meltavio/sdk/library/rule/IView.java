/*
 * One call opens an SDK dialog over the given activity; the dialog later answers through the given
 * callback.
 */
package com.meltavio.sdk.library.rule;

import android.app.Activity;

import com.meltavio.sdk.library.app.SdkResultCallBack;

/**
 * An SDK dialog that reports its outcome to a callback.
 */
public interface IView {
    void show(Activity activity, SdkResultCallBack sdkResultCallBack);
}
