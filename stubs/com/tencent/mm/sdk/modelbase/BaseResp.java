// Stand-in for the WeChat SDK's BaseResp: the result WeChat hands back to the app, here built from
// an intent's extras by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

/**
 * This is a plain class with fields only, unlike the WeChat SDK's abstract BaseResp with getType
 * and checkArgs.
 */
public class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
}
