/*
 * Singleton that posts a request through AppHttpClient.loginpost. The request's only effect is a
 * log line holding the given type, the message's what and its obj.
 */
package com.meltavio.sdk.library.utils.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.LogUtil;

/**
 * Posts a notice to the SDK server whose answer is only logged.
 */
public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void b(String url, RequestParams params, final int type) {
        // The handler is bound to the main looper, so the log line runs on the main thread
        // whichever thread called b.
        AppHttpClient.loginpost(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.i("notice", type + " " + msg.what + ": " + msg.obj);
            }
        });
    }
}
