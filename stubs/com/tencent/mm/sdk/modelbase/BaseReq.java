// Stand-in for the WeChat SDK's BaseReq: a request WeChat hands to the app, here built from an
// intent's extras by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

/**
 * This is a plain class with fields only, unlike the WeChat SDK's abstract BaseReq with getType
 * and checkArgs.
 */
public class BaseReq {

    public String transaction;
    public String openId;
}
