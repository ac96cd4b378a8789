// Stand-in for the WeChat SDK's IWXAPI: reads a WeChat callback out of an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Only handleIntent is declared here, while the WeChat SDK's IWXAPI also has registerApp, sendReq
 * and other methods.
 */
public interface IWXAPI {

    /**
     * Hands the intent's request or response to handler and returns whether it found one.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
