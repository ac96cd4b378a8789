/*
 * Asks the server to send a code to the phone number in ServerParams, sending the user id from
 * SdkCache and the stored token. The task is meant to run on ServerWorker's executor, so the
 * callback fires there and not on the UI thread. ServerParams.PHONE_NUM is read only inside run,
 * so a number changed after queueing but before execution is the one sent.
 */
package com.meltavio.sdk.library.server;

import android.app.Activity;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.SdkCache;

/**
 * Asks the server to send a code to ServerParams.PHONE_NUM; answers off the UI thread.
 */
public class ServerGetPhoneCodeTask implements Runnable {
    private final Activity activity;
    private final SdkResultCallBack callBack;

    public ServerGetPhoneCodeTask(Activity activity, SdkResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("userId", SdkCache.getInstance().getUserId());
        params.put("token", AppUtil.getToken(activity));
        params.put("phone", ServerParams.PHONE_NUM);
        // PHONE_CODE is left out here, because the code is what this request asks the server to
        // send.
        ServerWorker.call("/api/phone/code", params, callBack);
    }
}
