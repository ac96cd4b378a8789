/*
 * Singleton whose answer depends only on a static flag. The callback is answered synchronously on
 * the calling thread, before a returns.
 */
package com.meltavio.sdk.library.v;

import android.app.Activity;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;

/**
 * WeChat pay bridge. No WeChat payment app is linked into this build, so a payment answers unpaid
 * unless a test has set paid.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    /**
     * Static, so setPaid affects every caller until it is set again.
     */
    private static boolean paid;

    public static a_2 a() {
        return INSTANCE;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void a(Activity activity, String payData, boolean isSandbox, SdkResultCallBack sdkResultCallBack) {
        if (paid) {
            Bundle bundle = new Bundle();
            // On success the bundle carries only the given payData.
            bundle.putString("payData", payData);
            sdkResultCallBack.onSuccess(bundle);
        } else {
            // Not paid gives failure code -2.
            sdkResultCallBack.onFailture(-2, "微信支付未完成");
        }
    }
}
