/*
 * Runs SdkInit's activating constructor unchanged, so creating one stores the app id and key and
 * starts activation.
 */
package com.meltavio.sdk.library.onlinegame.action;

import android.content.Context;

import com.meltavio.sdk.library.app.SdkInit;
import com.meltavio.sdk.library.app.SdkResultCallBack;

/**
 * The SDK core for online games.
 */
public class SdkOnlineMaster extends SdkInit {
    public SdkOnlineMaster(Context context, String appid, String appsecret, SdkResultCallBack sdkResultCallBack) {
        super(context, appid, appsecret, sdkResultCallBack);
    }
}
