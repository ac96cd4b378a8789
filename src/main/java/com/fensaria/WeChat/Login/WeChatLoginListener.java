/*
 * Packs a WeChat login response's error code, error text and openId into JSON and sends it to
 * Unity's ArkObject, method SX_WeChatLoginCallback.
 */
package com.fensaria.WeChat.Login;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the result of a WeChat login on to the game's Unity scripts.
 */
public class WeChatLoginListener {
    public static void WeChatLoginfinish(BaseResp resp) {
        JSONObject json = new JSONObject();
        // A failing put drops that field and the ones after it; the message is still sent.
        try {
            json.put("errCode", resp.errCode);
            json.put("errStr", resp.errStr);
            json.put("openId", resp.openId);
        } catch (JSONException e) {
        }
        UnityPlayer.UnitySendMessage("ArkObject", "SX_WeChatLoginCallback", json.toString());
    }
}
