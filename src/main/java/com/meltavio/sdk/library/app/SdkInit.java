/*
 * Does the SDK's account and payment work for a game session and owns the listeners the game
 * registers. The four-argument constructor stores the app id and key and starts activation.
 * gameLogin and gamePay post forms through AppHttpClient and answer on the calling thread's
 * Looper; changeAcount, the exit dialog and share answer from within the call or the dialog. Login
 * and logout share the user id cached in SdkCache, which decides when the switch-account listener
 * fires. The lifecycle methods forward to the shared live player, and onBackPressed relies on the
 * flag that gameLivePlayer sets.
 */
package com.meltavio.sdk.library.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.LogUtil;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.view.TXLivePlayerView;

import org.json.JSONObject;

import java.io.File;

/**
 * The SDK's core behind SdkHandler: activation, login, account, pay, exit, share, live player and
 * the activity lifecycle.
 */
public class SdkInit {
    private static final String TAG = "SdkInit";
    /**
     * Fires only from gameLogin, after that login's own callback, when a different non-empty user
     * id was cached before it.
     */
    private SdkResultCallBack switchAccountListener;
    /**
     * Fires from changeAcount before that call's own callback, with the same bundle.
     */
    private SdkResultCallBack backToGameLoginListener;
    /**
     * Result of the last gameLivePlayer call; onBackPressed reads it and clears it.
     */
    private boolean livePlayerOpen;

    /**
     * Does no activation and stores no id or key; only the four-argument constructor does.
     */
    public SdkInit(Context context) {
    }

    /**
     * Keeps the game's app id and key and activates the device; the result reaches the callback.
     */
    public SdkInit(Context context, String appid, String appsecret, final SdkResultCallBack sdkResultCallBack) {
        AppUtil.setAppid(context, appid);
        AppUtil.setAppkey(context, appsecret);
        AppInit.getAppInitInstance(context, new AppInit.AppInitCalkback() {
            @Override
            public void onSuccess() {
                Bundle bundle = new Bundle();
                bundle.putString("appid", appid);
                sdkResultCallBack.onSuccess(bundle);
            }

            @Override
            public void onFailure() {
                // -1 is also the code that gameLogin and gamePay use for network failures.
                sdkResultCallBack.onFailture(-1, "初始化失败");
            }
        });
    }

    /**
     * Must be called on a thread with a Looper, usually the main one, because the new Handler
     * binds to it and the answer is handled there.
     */
    public void gameLogin(final Context context, final int type, final SdkResultCallBack sdkResultCallBack) {
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil.getAppid(context));
        params.put("deviceId", AppUtil.getNewDeviceId(context));
        params.put("channelId", AppUtil.getChannelId(context));
        params.put("type", type + "");
        params.put("sversion", DeviceConfig.getSdkVersion());
        AppHttpClient.loginpost(AppConfig.BASE_URL + "/api/login", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what=-1 covers both a lost connection and a non-200 status.
                if (msg.what != 1) {
                    sdkResultCallBack.onFailture(-1, "网络异常，请重试");
                    return;
                }
                JSONObject data;
                try {
                    JSONObject answer = new JSONObject(msg.obj.toString());
                    data = answer.optJSONObject("data");
                    // Success needs state 1 and a data object; otherwise the server's msg reaches
                    // the game with code 0.
                    if (answer.optInt("state") != 1 || data == null) {
                        sdkResultCallBack.onFailture(0, answer.optString("msg"));
                        return;
                    }
                } catch (Exception e) {
                    sdkResultCallBack.onFailture(0, "登录出错");
                    return;
                }
                // Read before the new id is cached, so it can be compared with that id afterwards.
                String lastUserId = SdkCache.getInstance().getUserId();
                Bundle bundle = new Bundle();
                bundle.putString("token", data.optString("token"));
                bundle.putString("userid", data.optString("userid"));
                bundle.putString("userName", data.optString("userName"));
                AppUtil.setToken(context, bundle.getString("token"));
                AppUtil.setLoginType(context, type);
                SdkCache.getInstance().setUserId(bundle.getString("userid"));
                sdkResultCallBack.onSuccess(bundle);
                // Example: cached "u1" and a new login as "u2" give the game's callback and then
                // the switch listener. A first login, or one after changeAcount, finds an empty id
                // and fires only the callback, and so does logging in as "u1" again.
                if (switchAccountListener != null && !TextUtils.isEmpty(lastUserId) && !lastUserId.equals(bundle.getString("userid"))) {
                    switchAccountListener.onSuccess(bundle);
                }
            }
        });
    }

    public void setSwitchAccountListener(SdkResultCallBack sdkResultCallBack) {
        switchAccountListener = sdkResultCallBack;
    }

    public void setBackToGameLoginListener(SdkResultCallBack sdkResultCallBack) {
        backToGameLoginListener = sdkResultCallBack;
    }

    /** Logs the user out; the game goes back to its login screen. */
    public void changeAcount(Context context, SdkResultCallBack sdkResultCallBack) {
        // Clearing both the token and the cached id means the next login, whoever it is for, does
        // not count as a switch.
        AppUtil.setToken(context, "");
        Bundle bundle = new Bundle();
        bundle.putString("userid", SdkCache.getInstance().getUserId());
        SdkCache.getInstance().setUserId("");
        if (backToGameLoginListener != null) {
            backToGameLoginListener.onSuccess(bundle);
        }
        sdkResultCallBack.onSuccess(bundle);
    }

    /** Places the order; only a paid order is a success. */
    public void gamePay(Context context, String productName, double money, String extrasParams, String callBackUrl,
                        String sign, int noLogin, final SdkResultCallBack sdkResultCallBack) {
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil.getAppid(context));
        // Uses the token stored by the last gameLogin; after changeAcount it is empty.
        params.put("token", AppUtil.getToken(context));
        params.put("productName", productName);
        // The double is written as Java prints it: 6 becomes "6.0" and 0.1 stays "0.1".
        params.put("money", money + "");
        params.put("extrasParams", extrasParams);
        params.put("callBackUrl", callBackUrl);
        params.put("sign", sign);
        params.put("noLogin", noLogin + "");
        AppHttpClient.loginpost(AppConfig.BASE_URL + "/api/pay", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    sdkResultCallBack.onFailture(-1, "网络异常，请重试");
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(msg.obj.toString());
                    JSONObject data = answer.optJSONObject("data");
                    if (answer.optInt("state") != 1 || data == null) {
                        sdkResultCallBack.onFailture(0, answer.optString("msg"));
                    } else if (data.optInt("payStatus") != 1) {
                        sdkResultCallBack.onFailture(0, "支付未完成");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderNo", data.optString("orderNo"));
                        sdkResultCallBack.onSuccess(bundle);
                    }
                } catch (Exception e) {
                    sdkResultCallBack.onFailture(0, "支付出错");
                }
            }
        });
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog, so the
     * game always hears one of the two buttons; context must be an Activity able to show a dialog.
     */
    public void showExitDialog(Context context, final SdkResultCallBack sdkResultCallBack) {
        new AlertDialog.Builder(context)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkResultCallBack.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkResultCallBack.onFailture(0, "取消退出");
                    }
                })
                .show();
    }

    public void setDebug(boolean isDebug) {
        LogUtil.setDebug(isDebug);
    }

    /** Hands the title, description, link and, when the file exists, the image to a share app. */
    public void gameShare(int isSharedBySDK, int shareScene, int shareType, Activity activity, String title,
                          String description, String weburl, String defimage, String imagePath,
                          SdkResultCallBack shareCallBack) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description + " " + weburl);
        intent.setType("text/plain");
        if (imagePath != null && new File(imagePath).isFile()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            intent.setType("image/*");
        }
        // Without a matching app, startActivity would throw ActivityNotFoundException, so a
        // failure is reported instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            shareCallBack.onFailture(0, "没有可以分享的应用");
            return;
        }
        activity.startActivity(Intent.createChooser(intent, title));
        // Success means the chooser opened, not that anything was shared.
        Bundle bundle = new Bundle();
        bundle.putString("share", "分享已发起");
        shareCallBack.onSuccess(bundle);
    }

    public void gameLivePlayer(Activity activity, int isPortrait, String ext, SdkResultCallBack sdkResultCallBack) {
        livePlayerOpen = TXLivePlayerView.getInstance().initData(activity, isPortrait, ext, sdkResultCallBack);
    }

    public void onStart(Activity activity) {
        TXLivePlayerView.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        TXLivePlayerView.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        // Keeps SdkCache pointing at the activity that resumed most recently.
        SdkCache.getInstance().setActivity(activity);
        TXLivePlayerView.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        TXLivePlayerView.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        TXLivePlayerView.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        TXLivePlayerView.getInstance().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TXLivePlayerView.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        TXLivePlayerView.getInstance().onNewIntent(activity, intent);
    }

    /** Closes the live player when it is open; the key is then not consumed. */
    public boolean onBackPressed(Activity activity) {
        // false leaves the back press to the activity.
        if (!livePlayerOpen) {
            return false;
        }
        // Cleared before asking the player, so the next back press returns false here whatever the
        // player answers.
        livePlayerOpen = false;
        return TXLivePlayerView.getInstance().onBackPressed(activity);
    }
}
