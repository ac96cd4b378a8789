/*
 * Keeps one shared payment object. The four-argument a() stores the callback and payment data and
 * returns the object itself, so b() can follow in one chain. b() answers through that stored
 * callback: with a trade number when the static paid flag is set, and with failure 6001 otherwise.
 */
package com.meltavio.sdk.library.alipay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;

/**
 * Alipay bridge. No Alipay payment app is linked into this build, so a payment answers unpaid
 * unless a test has set paid.
 */
public class e {
    private static final e INSTANCE = new e();
    private static boolean paid;
    private SdkResultCallBack sdkResultCallBack;
    private String payData;

    public static e a() {
        return INSTANCE;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public e a(Activity activity, SdkResultCallBack sdkResultCallBack, String payData, boolean isSandbox) {
        this.sdkResultCallBack = sdkResultCallBack;
        this.payData = payData;
        return this;
    }

    /** Starts the payment prepared by a(). */
    public void b() {
        if (paid) {
            Bundle bundle = new Bundle();
            // payData is read as a query string: "orderNo=42&x=1" gives trade_no "T42".
            bundle.putString("trade_no", "T" + Uri.parse("?" + payData).getQueryParameter("orderNo"));
            sdkResultCallBack.onSuccess(bundle);
        } else {
            sdkResultCallBack.onFailture(6001, "支付宝支付未完成");
        }
    }
}
