/*
 * Holds the WeChat open-platform app id and hands it out through getAPPID.
 */
package com.fensaria.WeChat.Login;

/**
 * The game's WeChat login settings.
 */
public class WeChatLoginPlugin {
    //游戏在微信开放平台的AppID
    private static final String APP_ID = "YOUR_WX_APP_ID";

    public static String getAPPID() {
        return APP_ID;
    }
}
