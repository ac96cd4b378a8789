/*
 * SdkInit reports -1 for network or activation failures and 0 for refused or unreadable answers.
 */
package com.meltavio.sdk.library.app;

import android.os.Bundle;

/**
 * Result of a call into the SDK.
 */
public interface SdkResultCallBack {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
