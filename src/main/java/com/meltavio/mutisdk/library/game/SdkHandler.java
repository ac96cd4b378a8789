/*
 * Keeps one shared handler that holds a channel adapter chosen at runtime and forwards the game's
 * calls to it. getGamePublishChannel must run first: it reads the sdkClass key from the bundled
 * properties file, builds that class through its public Activity constructor, and falls back to
 * NullSdk on any failure. Every other method except reportData and gameLogger goes straight to
 * that adapter, so calling one earlier throws NullPointerException. reportData bypasses the
 * adapter and posts to the SDK server directly.
 */
package com.meltavio.mutisdk.library.game;

import android.app.Activity;
import android.content.Intent;

import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.api.sdk.NullSdk;
import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.a.a.g;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry into the multi-channel SDK: forwards each call to the channel adapter named in
 * assets/config/multiproperty.properties.
 */
public class SdkHandler {
    private static final String TAG = "MultiSdkHandler";
    private static SdkHandler instance;
    /**
     * Set once by getGamePublishChannel and never replaced, so later activities keep the adapter
     * built with the first one.
     */
    private MultiSdkInterface sdk;

    private SdkHandler() {
    }

    /**
     * Synchronized so two threads calling at once still share one instance.
     */
    public static synchronized SdkHandler getInstance() {
        if (instance == null) {
            instance = new SdkHandler();
        }
        return instance;
    }

    /**
     * Creates the channel adapter on the first call (NullSdk when the configured one can't be
     * made) and returns the publish channel.
     */
    public String getGamePublishChannel(Activity activity) {
        if (sdk == null) {
            try {
                String sdkClass = AppUtil_OuterAccess.readPropertites(activity, "config/multiproperty.properties").getProperty("sdkClass");
                // A missing sdkClass key makes forName fail on null, and a class that does not
                // implement MultiSdkInterface fails the cast; both land in the catch.
                sdk = (MultiSdkInterface) Class.forName(sdkClass).getConstructor(Activity.class).newInstance(activity);
            } catch (Exception e) {
                MultiLogUtil.i(TAG, "adapter not created: " + e);
                sdk = new NullSdk(activity);
            }
        }
        // The channel is read separately from the adapter, so it is returned even when NullSdk was
        // chosen.
        return AppUtil_OuterAccess.getGamePublishChannel(activity);
    }

    public void gameInit(Activity activity, String appId, String appKey, SdkResultCallBack sdkResultCallBack) {
        // Stored here because the adapter's gameInit receives only the callback, not the id or
        // key.
        AppUtil_OuterAccess.setHmAppid(activity, appId);
        AppUtil_OuterAccess.setHmAppKey(activity, appKey);
        sdk.gameInit(sdkResultCallBack);
    }

    public void gameLogin(Activity activity, int type, SdkResultCallBack sdkResultCallBack) {
        sdk.gameLogin(activity, type, sdkResultCallBack);
    }

    public void changeAcount(Activity activity, SdkResultCallBack sdkResultCallBack) {
        sdk.changeAccount(activity, sdkResultCallBack);
    }

    public void gamePay(Activity activity, String billno, String productName, double money, String extrasParams,
                        String callBackUrl, String sign, int payType, int noLogin, SdkResultCallBack sdkResultCallBack) {
        sdk.gamePay(activity, billno, productName, money, extrasParams, callBackUrl, sign, payType, noLogin, sdkResultCallBack);
    }

    public void gameShare(int isShareBySdk, int shareScene, int shareType, Activity activity, String title,
                          String description, String webPageUrl, String shareIconName, String shareIconPath,
                          SdkResultCallBack sdkResultCallBack) {
        sdk.gameShare(isShareBySdk, shareScene, shareType, activity, title, description, webPageUrl, shareIconName, shareIconPath, sdkResultCallBack);
    }

    public void setSwitchAccountListener(Activity activity, SdkResultCallBack sdkResultCallBack) {
        sdk.setSwitchAccountListener(activity, sdkResultCallBack);
    }

    public void setBackToGameLoginListener(Activity activity, SdkResultCallBack sdkResultCallBack) {
        sdk.setBackToGameLoginListener(activity, sdkResultCallBack);
    }

    public void showExitDialog(Activity activity, SdkResultCallBack sdkResultCallBack) {
        sdk.showExitDialog(activity, sdkResultCallBack);
    }

    /**
     * Only the map form reaches the adapter; the positional overload is not offered here.
     */
    public void submitRoleInfo(HashMap map) {
        sdk.submitRoleInfo(map);
    }

    public void goToUserIdCardInputDialog(Activity activity, HashMap<String, String> map, SdkResultCallBack sdkResultCallBack) {
        sdk.goToUserIdCardInputDialog(activity, map, sdkResultCallBack);
    }

    public void goToForum(Activity activity, HashMap<String, String> map, SdkResultCallBack sdkResultCallBack) {
        sdk.goToForum(activity, map, sdkResultCallBack);
    }

    /**
     * Sends a game event (type and its fields) to the SDK server; the answer is only logged.
     */
    public void reportData(int type, HashMap<String, String> map) {
        RequestParams params = new RequestParams();
        // type goes in first; a map entry keyed "type" replaces its value, since RequestParams
        // keeps one value per key.
        params.put("type", type + "");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        g.a().b(SdkUrls.BASE_URL + "/api/report", params, type);
    }

    /**
     * Needs no adapter, so it works before getGamePublishChannel.
     */
    public void gameLogger(String tag, String text) {
        MultiLogUtil.i(tag, text);
    }

    // Lifecycle calls go straight to the adapter: before getGamePublishChannel they throw
    // NullPointerException, which MainActivity takes as "not initialised yet".
    public void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    public void onResume(Activity activity) {
        sdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdk.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }
}
