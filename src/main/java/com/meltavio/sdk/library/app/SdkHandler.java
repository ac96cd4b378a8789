/*
 * Process-wide entry point for the game: gameInit creates the SdkInit that later calls are
 * forwarded to, choosing the SdkOnlineMaster subtype for online games. Most other methods just
 * pass through to that object, so gameInit must run first. Some pass-throughs do nothing when it
 * is missing. The lifecycle, result, share and live player forwards have no check and throw
 * NullPointerException before gameInit. The voice, publish channel and market calls don't use the
 * SdkInit at all.
 */
package com.meltavio.sdk.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.market.MarketUtil;
import com.meltavio.sdk.library.onlinegame.action.SdkOnlineMaster;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.sdk.library.utils.DebugController;
import com.meltavio.sdk.library.utils.FunctionEffectHandlerUtil;
import com.meltavio.sdk.library.utils.LogFileUtil;
import com.meltavio.sdk.library.utils.LogUtil;
import com.meltavio.sdk.library.voice.SdkVoiceClosed;
import com.meltavio.sdk.library.voice.SdkVoiceHandler;
import com.meltavio.sdk.library.voice.txvoice.TxGameVoiceImpl;

import java.util.HashMap;

public class SdkHandler {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private volatile static SdkHandler instance = null;
    /**
     * Null until the first gameInit; each later gameInit replaces it.
     */
    private SdkInit sdkInit;

    private SdkHandler() {
    }

    public static SdkHandler getInstance() {
        if (instance == null) {
            synchronized (SdkHandler.class) {
                if (instance == null) {
                    instance = new SdkHandler();
                }
            }
        }
        return instance;
    }

    public void gameInit(Context context, String appid, String appsecret, SdkResultCallBack sdkResultCallBack) {
        LogFileUtil.getInstance().write2File("meltavio  SdkHandler ", 0);
        // Only the value 1 picks the online variant; any other value gets the plain SdkInit.
        if (AppUtil.getIsOnlineGame(context) == 1) {
            sdkInit = new SdkOnlineMaster(context, appid, appsecret, sdkResultCallBack);
        } else {
            sdkInit = new SdkInit(context, appid, appsecret, sdkResultCallBack);
        }
    }

    public void gameLogin(Context context, int type, SdkResultCallBack sdkResultCallBack) {
        LogFileUtil.getInstance().write2File("handmobisdk   gamelogin", 0);
        if(DebugController.testLogNotAutoLogin) {
            MultiLogUtil.i("20200110","gameLogin");
        }

        // Before gameInit, only login type 13 is handled. A fresh SdkInit built from the context
        // serves this one call and isn't stored, so later calls still see null. Other types are
        // dropped without a callback.
        if (sdkInit != null) {
            sdkInit.gameLogin(context, type, sdkResultCallBack);
        } else {
            if (type == 13) {
                new SdkInit(context).gameLogin(context, type, sdkResultCallBack);
            }
        }

    }


    /**
     * 游戏内切换账号回调
     *
     * @param sdkResultCallBack
     */
    public void setSwitchAccountListener(SdkResultCallBack sdkResultCallBack) {
        if (sdkInit != null) {
            sdkInit.setSwitchAccountListener(sdkResultCallBack);
        }
    }

    /**
     * 用于在游戏内进行切账号
     */
    public void changeAcount(Context context, SdkResultCallBack sdkResultCallBack) {
        if (sdkInit != null) {
            sdkInit.changeAcount(context, sdkResultCallBack);
        }
    }

    /**
     * 用于在游戏内进行支付
     */
    public void gamePay(Context context, String productId, double money, String serviceName, String roleId, String ext, int serviceid, SdkResultCallBack sdkResultCallBack) {
        if (sdkInit != null) {

            sdkInit.gamePay(context, productId, money, serviceName, roleId, ext, serviceid,sdkResultCallBack);
        }
    }

    private void creatRoleInfo(HashMap<String, String> roleInfoMap) {
    }

    private void upgradeRoleInfo(HashMap<String, String> roleInfoMap) {
    }

    public void submitRoleInfo(HashMap<String, String> roleInfoMap) {
    }

    /**
     * 设置游戏回到登录界面回调
     *
     * @param sdkResultCallBack
     */
    public void setBackToGameLoginListener(SdkResultCallBack sdkResultCallBack) {
        if (sdkInit != null) {
            sdkInit.setBackToGameLoginListener(sdkResultCallBack);
        }

    }


    /**
     * 退出界面显示
     *
     * @param context
     * @param sdkResultCallBack
     */
    public void showExitDialog(Context context, SdkResultCallBack sdkResultCallBack) {
        // The dialog shows only when the help-activity flag is 0; otherwise this returns without
        // calling the callback.
        if (sdkInit != null && AppUtil.getIsHelpActivity(context) == 0) {
            sdkInit.showExitDialog(context, sdkResultCallBack);
        }
    }

    /**
     * 设置调试模式
     *
     * @param isDebug
     */
    private void setDebug(boolean isDebug) {
        sdkInit.setDebug(isDebug);
    }

    /**
     * 游戏分享
     *
     * @param isSharedBySDK 是否由SDK控制分享
     * @param shareScene    分享场景
     * @param shareType     分享类型
     * @param activity
     * @param title         消息标题
     * @param description   分享描述
     * @param weburl        跳转的URL
     * @param defimage      分享图标名称
     * @param imagePath     分享图标路径
     * @param shareCallBack
     */
    public void gameShare(int isSharedBySDK, int shareScene, int shareType, Activity activity,
                          String title, String description, String weburl, String defimage,
                          String imagePath, SdkResultCallBack shareCallBack) {
        sdkInit.gameShare(isSharedBySDK, shareScene, shareType, activity, title, description, weburl, defimage, imagePath, shareCallBack);
    }

    public void gameLivePlayer(Activity activity, int isPortrait, String ext, SdkResultCallBack shareCallBack) {
        sdkInit.gameLivePlayer(activity,isPortrait,ext,shareCallBack);
    }

    public void onStart(Activity activity) {
        sdkInit.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdkInit.onRestart(activity);
    }

    public void onResume(Activity activity) {
        // Logs the concrete class, which shows whether the online or plain variant is in use.
        LogUtil.i("onResume", "onResume" + sdkInit.getClass().getSimpleName());
        sdkInit.onResume(activity);
    }


    public void onPause(Activity activity) {
        sdkInit.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkInit.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkInit.onDestroy(activity);
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkInit.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent data) {
        sdkInit.onNewIntent(activity, data);
    }

    public boolean onBackPressed(Activity activity) {
        // Returns whatever the SdkInit decides about the back press; like the other lifecycle
        // forwards, this throws if gameInit hasn't run.
        return sdkInit.onBackPressed(activity);
    }

    public SdkVoiceHandler getSdkVoiceInstance(){
        LogUtil.i("voice",FunctionEffectHandlerUtil.ISEFFECT_TXVOICE+"");
        // When the voice feature is on, the shared TxGameVoiceImpl instance is returned; otherwise
        // each call builds a new SdkVoiceClosed.
        if (FunctionEffectHandlerUtil.ISEFFECT_TXVOICE) return TxGameVoiceImpl.getInstance();
        return new SdkVoiceClosed();
    }

    /**
     * 获取游戏发布渠道
     *
     * @param activity
     */
    public String getGamePublishChannel(Context activity) {
        return AppUtil_OuterAccess.getGamePublishChannel(activity);
    }

    /**
     * 处理应用商店跳转
     *
     * @param activity
     * @param channelId
     */
    public void goToMarket(Activity activity, String channelId, SdkResultCallBack sdkResultCallBack) {
        // Works without gameInit, since it goes straight to MarketUtil.
        MarketUtil.getInstance().goToMarket(activity, channelId, sdkResultCallBack);
    }

}
