/*
 * Declares what each channel adapter must offer. SdkHandler builds one by reflection through a
 * public constructor taking an Activity, then forwards the game's calls to it, so most methods
 * here match an SdkHandler method of the same shape. Results go back through the SdkResultCallBack
 * passed in. The lifecycle methods carry no callback and are meant to follow the host activity's
 * own lifecycle.
 */
package com.meltavio.mutisdk.library.api;

import android.app.Activity;
import android.content.Intent;

import com.meltavio.mutisdk.library.game.SdkResultCallBack;

import java.util.HashMap;

/**
 * One channel's SDK behind the multi-channel dispatcher.
 */
public interface MultiSdkInterface {
    /**
     * Receives no activity, id or key; SdkHandler.gameInit stores the app id and key just before
     * calling it.
     */
    void gameInit(SdkResultCallBack sdkResultCallBack);

    void gameLogin(Activity activity, int selectType, SdkResultCallBack sdkResultCallBack);

    void changeAccount(Activity activity, SdkResultCallBack sdkResultCallBack);

    void gamePay(Activity activity, String billno, String productName, double money, String extrasParams,
                 String callBackUrl, String sign, int payType, int noLogin, SdkResultCallBack sdkResultCallBack);

    void gameShare(int isShareBySdk, int shareScene, int shareType, Activity activity, String title,
                   String description, String webPageUrl, String shareIconName, String shareIconPath,
                   SdkResultCallBack sdkResultCallBack);

    void setSwitchAccountListener(Activity activity, SdkResultCallBack sdkResultCallBack);

    void setBackToGameLoginListener(Activity activity, SdkResultCallBack sdkResultCallBack);

    void setUserIdCardListener(Activity activity, SdkResultCallBack sdkResultCallBack);

    void showExitDialog(Activity activity, SdkResultCallBack sdkResultCallBack);

    /**
     * SdkHandler forwards only this map form.
     */
    void submitRoleInfo(HashMap map);

    void submitRoleInfo(String roleId, String roleName, long roleLevel, long roleCTime, String zoneId, String zoneName);

    void goToUserIdCardInputDialog(Activity activity, HashMap<String, String> map, SdkResultCallBack sdkResultCallBack);

    void goToForum(Activity activity, HashMap<String, String> map, SdkResultCallBack sdkResultCallBack);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
