// Stand-in for the WeChat SDK's WXAPIFactory: builds an IWXAPI that reads callbacks from plain
// intent extras, so a test can start WXEntryActivity with the extras it wants delivered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "errCode";
    private static final String EXTRA_ERR_STR = "errStr";
    private static final String EXTRA_OPEN_ID = "openId";
    private static final String EXTRA_TRANSACTION = "transaction";

    private WXAPIFactory() {
    }

    /**
     * The context, app id and check flag are not used, since nothing talks to WeChat.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            /**
             * An int "errCode" extra makes a BaseResp (with "errStr", "openId" and "transaction")
             * for onResp. Otherwise a "transaction" extra makes a BaseReq (with "openId") for onReq.
             * Without either, or without extras, nothing is called and false is returned.
             */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return false;
                }
                if (extras.containsKey(EXTRA_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = extras.getInt(EXTRA_ERR_CODE);
                    resp.errStr = extras.getString(EXTRA_ERR_STR);
                    resp.openId = extras.getString(EXTRA_OPEN_ID);
                    resp.transaction = extras.getString(EXTRA_TRANSACTION);
                    handler.onResp(resp);
                    return true;
                }
                if (extras.containsKey(EXTRA_TRANSACTION)) {
                    BaseReq req = new BaseReq();
                    req.transaction = extras.getString(EXTRA_TRANSACTION);
                    req.openId = extras.getString(EXTRA_OPEN_ID);
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
