/*
 * Posts the bind-phone request as a Runnable for ServerWorker's queue. It takes the user id from
 * SdkCache, the stored token through AppUtil, and the phone number and code from ServerParams,
 * then hands them to ServerWorker.call. ServerWorker.call answers the callback on the thread that
 * runs this task. The static ServerParams fields are read when run executes, not when the task is
 * built, so they must hold the user's input by then.
 */
package com.meltavio.sdk.library.server;

import android.app.Activity;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.SdkCache;

/**
 * Binds ServerParams.PHONE_NUM to the logged-in user with ServerParams.PHONE_CODE; answers off
 * the UI thread.
 */
public class ServerBindPhoneTask implements Runnable {
    private final Activity activity;
    private final SdkResultCallBack callBack;

    public ServerBindPhoneTask(Activity activity, SdkResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("userId", SdkCache.getInstance().getUserId());
        params.put("token", AppUtil.getToken(activity));
        params.put("phone", ServerParams.PHONE_NUM);
        params.put("code", ServerParams.PHONE_CODE);
        // The answer arrives through the callback: success carries the flattened data, and failure
        // carries the server's state and message.
        ServerWorker.call("/api/phone/bind", params, callBack);
    }
}
