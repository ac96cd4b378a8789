/*
 * Bridges the game's multi-SDK interface to the Xiaomi game-center SDK (MiCommplatform) and the
 * game's own backend. Login runs miLogin, and on code 0 it posts the Xiaomi uid and session to
 * /api/check/user. A success there stores the returned token and age: later pay requests sign with
 * the token and the real-name query reads the age. Pay first creates an order at /api/pay/order,
 * then, by the payType the server returns, either calls miUniPay or hands the purchase to SdkInit.
 * Login, pay and exit results from the Xiaomi SDK are re-posted with runOnUiThread before the
 * caller's callback runs.
 */
package com.meltavio.mutisdk.library.api.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.meltavio.mutisdk.library.game.SdkUrls;
import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.app.SdkInit;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The age field is shared by the login check, changeAccount and the real-name query, so those
 * three only agree when they are called on the same instance.
 */
public class XiaoMISdk implements MultiSdkInterface {

    private static final String TAG = "HandMutilSDK";
    private Activity initActivity;
    private int REQUEST_READ_PHONE_STATE = 1;
    /**
     * appid and appkey fall back to "none" when their keys are missing; isMengQu stays null unless
     * the file has a mengqu key, and the real-name query only tests it for null.
     */
    private String appid, appkey,isMengQu=null;
    /**
     * Written by the login-check handler and reset by changeAccount; goToUserIdCardInputDialog is
     * its only reader.
     */
    private int age;

    public XiaoMISdk(Activity activity) {
        MultiLogUtil.i(TAG, "--------------XiaoMISdk-------------");
        this.initActivity = activity;
        // The Xiaomi SDK is told about the main activity here, before the config is read, and
        // gameInit tells it again with the same stored activity.
        MiCommplatform.getInstance().onMainActivityCreate(activity);
        initData();
    }

    private void initData() {
        // The path concatenates to config/SDK14.properties; the number is fixed, so this class
        // reads only that one file.
        Properties psdk = AppUtil_OuterAccess.readPropertites(initActivity,
                "config/SDK" + 14 + ".properties");

        // On a null result the toast asks for a restart and the early return leaves appid, appkey
        // and isMengQu null, so the real-name query later takes its non-mengqu branch.
        if (psdk == null) {
            Toast.makeText(initActivity, "配置文件有误，请重进游戏", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        appid = psdk.getProperty("appid", "none");
        appkey = psdk.getProperty("appkey", "none");

        //检测是否开启萌趣模式
        isMengQu =  psdk.getProperty("mengqu",null);
    }

    @Override
    public void gameInit(
            final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------gameInit-------------");
        MiCommplatform.getInstance().onMainActivityCreate(initActivity);
        // Success is reported unconditionally with an empty Bundle; no config check or network
        // call happens here, so a failed config read does not surface through this callback.
        sdkResultCallBack.onSuccess(new Bundle());
    }

    @Override
    public void setSwitchAccountListener(Activity activity,
            final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------setSwitchAccountListener-------------");
    }

    @Override
    public void gameLogin(final Activity activity, int selectType,
            final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------gameLogin-------------");
        // The result is re-posted with runOnUiThread, so every branch below, including the backend
        // check, starts on the UI thread; that also gives the no-argument Handler created in
        // doLoginVerify the main looper.
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 goes to the backend check, which alone produces the caller's
                        // success. The -102 and -12 branches and any unlisted code report failure
                        // 101 and also record the message on the login trace. For -18006 only the
                        // trace is told and the callback gets no result.
                        if (code == 0) {
                            // 获取用户的登陆后的UID（即用户唯一标识）
                            String uid = info.getUid();
                            // 获取用户的登录的Session
                            String session = info.getSessionId();
                            //获取用户的昵称
                            String username = info.getNikename();
                            MultiLogUtil.i(TAG, username + "==" + uid + "==" + session);
                            // The nickname is passed along but doLoginVerify sends only the uid
                            // and session to the backend.
                            doLoginVerify(activity, "" + uid, session, username, sdkResultCallBack);
                        } else if (code == -102) {
                            // 登录失败
                            sdkResultCallBack.onFailture(101, "登录失败");
                            channelLoginFail(activity, "登录失败");
                        } else if (code == -12) {
                            // 取消登录
                            sdkResultCallBack.onFailture(101, "取消登录");
                            channelLoginFail(activity, "取消登录");
                        } else if (code == -18006) {
                            // 登陆操作正在进行中
                            channelLoginFail(activity, "登录操作正在进行中");
                        } else {
                            sdkResultCallBack.onFailture(101, "登录失败");
                            channelLoginFail(activity, "登录失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void gamePay(final Activity activity, final String goodsId,
            final String goodName, final double money, final String object,
            final String sid, final String sname, int type,final int noLogin,
            final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------gamePay-------------");
        // money is sent as the double's string form, so an amount of 6 arrives as "6.0"; nologin
        // and ptype go as decimal strings.
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil_OuterAccess.getHmAppid(activity));
        params.put("money", "" + money);
        params.put("token", AppUtil_OuterAccess.getToken(activity));
        params.put("object", object);
        params.put("sid", sid);
        // The sign is the MD5 of the backend app key, an underscore and the stored token: with key
        // K and token T it hashes the text "K_T", so it changes whenever a login stores a new
        // token.
        params.put("sign", AppUtil_OuterAccess.Md5(AppUtil_OuterAccess.getHmAppKey(activity)
                + "_" + AppUtil_OuterAccess.getToken(activity)));
        params.put("nologin", "" + noLogin);
        params.put("channelid", AppUtil_OuterAccess.getChannelId(activity));

        // customStr carries a small JSON object; if building it throws, the error is only logged
        // and whatever was put so far is still sent.
        JSONObject dataeyeJson = new JSONObject();
        try {
            dataeyeJson.put("device_type", 0);
            dataeyeJson.put("goodsName", goodName);
        } catch (Exception e) {
            MultiLogUtil.i(TAG, "Dataeye参数拼接错误");
        }
        params.put("customStr", dataeyeJson.toString());

        // A package lookup failure only drops the aversion field; the order request still goes
        // out.
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            params.put("aversion", "" +versionCode );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("ptype", "" +type );
        // The no-argument Handler binds to the calling thread's looper, so gamePay must be called
        // from a thread that has one, such as the UI thread.
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/pay/order", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Handler contract: -1 reports the network failure and returns, 1 carries the JSON
                // body in msg.obj, and any other value reports the pre-pay error at the bottom.
                if (msg.what == -1) {
                    MultiLogUtil.i(TAG, "dispatchMessage: 网络错误，请稍后重试");
                    sdkResultCallBack.onFailture(0, "网络错误, 请稍后重试");
                    return;
                }


                if (msg.what == 1) {
                    try {
                        // Missing state, data, payType or changeId keys, or a payType that is not
                        // a number, throw into the catch below and report the pre-pay error.
                        JSONObject json = new JSONObject(msg.obj.toString());
                        MultiLogUtil.i(TAG, "dispatchMessage: " + msg.obj.toString());
                        int state = json.getInt("state");
                        // Only state 1 continues and state 0 reports a pre-pay failure; any other
                        // state value leaves the callback uncalled.
                        if (state == 1) {
                            JSONObject data = json.getJSONObject("data");
                            int ptype = Integer.parseInt(data.getString("payType"));
                            // payType 0 pays through miUniPay with the server's changeId as the
                            // order id; any other value, for example 2, goes through SdkInit's own
                            // pay flow with the same goods, money and sid.
                            if(ptype == 0) {       //如果ptype=0,说明走的是小米的sdk支付
                                MultiLogUtil.i(TAG, "gamePay: payType == 0 ,goodsId=" + goodsId);
                                MiBuyInfo miBuyInfo = new MiBuyInfo();
                                miBuyInfo.setCpOrderId(data.getString("changeId"));
                                miBuyInfo.setCpUserInfo("handgame");
                                // The amount is the double cast to int, which drops the fraction:
                                // 6.0 gives 6 and 6.5 also gives 6.
                                miBuyInfo.setAmount((int) money); // 设置购买物品的总价格
                                MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {

                                    @Override
                                    public void finishPayProcess(int code) {
                                        System.out.println("======" + code);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code 0 is the only success; -18003, -18004, -18006
                                                // and any other code all become failure code 0 and
                                                // differ only in the message.
                                                switch (code) {
                                                case 0:
                                                    sdkResultCallBack.onSuccess(new Bundle());
                                                    break;
                                                case -18003:
                                                    sdkResultCallBack.onFailture(0, "购买失败");
                                                    break;
                                                case -18004:
                                                    sdkResultCallBack.onFailture(0, "取消购买");
                                                    break;
                                                case -18006:
                                                    sdkResultCallBack.onFailture(0, "请重新启动游戏");
                                                    break;
                                                default:
                                                    sdkResultCallBack.onFailture(0, "购买失败");
                                                    break;
                                                }
                                            }
                                        });

                                    }
                                });
                            } else {
                                MultiLogUtil.i(TAG, "gamePay: 调用handmobisdk支付" + ptype );
                                SdkInit sdkInit = new SdkInit(activity);
                                // The current token and app id are read and written back through
                                // their setters before SdkInit's pay runs.
                                AppUtil_OuterAccess.setToken(activity, AppUtil_OuterAccess.getToken(activity));
                                AppUtil_OuterAccess.setHmAppid(activity, AppUtil_OuterAccess.getHmAppid(activity));
                                // The inner SDK's error code and message are dropped: the caller
                                // gets failure 0 with a fixed message, or success with an empty
                                // Bundle.
                                sdkInit.gamePay(activity, goodName, money, object, sid, sname, noLogin, new com.meltavio.sdk.library.app.SdkResultCallBack() {
                                    @Override
                                    public void onFailture(int error, String msg) {
                                        MultiLogUtil.i(TAG, "gamePay: 调用handmobisdk失败" );
                                        sdkResultCallBack.onFailture(0, "支付失败");
                                    }
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        MultiLogUtil.i(TAG, "gamePay: 调用handmobisdk支付成功" );
                                        sdkResultCallBack.onSuccess(new Bundle());
                                    }
                                });
                            }
                        } else if (state == 0) {
                            MultiLogUtil.i(TAG, "handleMessage: state == 0");
                            sdkResultCallBack.onFailture(0, "预支付失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sdkResultCallBack.onFailture(0, "预支付出错");
                    }
                } else {
                    sdkResultCallBack.onFailture(0, "预支付出错");
                }
            }
        });
    }

    @Override
    public void changeAccount(Activity activity,
            com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------changeAccount-------------");
        // Clearing the token makes later pay and verify requests send an empty token until login
        // stores a new one; the age goes with the account, so real-name reads as unverified.
        AppUtil_OuterAccess.setToken(activity, "");
        age = 0;
        // Success is immediate and carries an empty Bundle; no Xiaomi SDK call is made to switch
        // the account.
        sdkResultCallBack.onSuccess(new Bundle());
    }

    @Override
    public void setBackToGameLoginListener(Activity ac,
            com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------setBackToGameLoginListener-------------");
    }

    @Override
    public void showExitDialog(final Activity activity, final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------showExitDialog-------------");
        // Only exit code 10001 reports success, posted to the UI thread; any other code leaves the
        // callback uncalled, and the activity is not finished here.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkResultCallBack.onSuccess(new Bundle());
                    }
                });
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
        // All lifecycle hooks except onDestroy only log and pass nothing to the Xiaomi SDK.
        MultiLogUtil.i(TAG, "--------------onStart-------------");
    }

    @Override
    public void onRestart(Activity activity) {
        MultiLogUtil.i(TAG, "--------------onRestart-------------");
    }

    @Override
    public void onResume(Activity activity) {
        MultiLogUtil.i(TAG, "--------------onResume-------------");
    }

    @Override
    public void onPause(Activity activity) {
        MultiLogUtil.i(TAG, "--------------onPause-------------");
    }

    @Override
    public void onStop(Activity activity) {
        MultiLogUtil.i(TAG, "--------------onStop-------------");
    }

    @Override
    public void onDestroy(Activity activity) {
        MultiLogUtil.i(TAG, "--------------onDestroy-------------");
        // Pairs with the onMainActivityCreate calls in the constructor and gameInit.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        MultiLogUtil.i(TAG, "--------------onActivityResult-------------");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MultiLogUtil.i(TAG, "--------------onNewIntent-------------");
    }

    @Override
    public void submitRoleInfo(String roleId, String roleName,
            long roleLevel, long roleCTime, String zoneId, String zoneName) {
        // Role info is only logged; nothing reaches the Xiaomi SDK or the backend.
        MultiLogUtil.i(TAG, "--------------submitRoleInfo-------------");
    }

    /**
     * Not an interface override; it only logs and never calls its callback.
     */
    public void gameBuyGoods(String zoneid, int price, double totalMoney, String goodsId, String goodsName, int goodsNum, String customInfo,
               final com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "--------------gameBuyGoods-------------");
    }

    @Override
    public void submitRoleInfo(HashMap map) {
        MultiLogUtil.i(TAG, "--------------submitRoleInfo-------------");
    }

    @Override
    public void gameShare(int isShareBySdk, int shareScene, int shareType,
                          Activity activity, String title, String description, String webPageUrl,
                          String shareIconName, String shareIconPath,
                          com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {
        // Sharing is not supported here: the call only logs and the callback is never invoked.
        MultiLogUtil.i(TAG, "--------------gameShare-------------");
    }

    /**
     * The Xiaomi uid goes out as "uid" and comes back as "username".
     */
    @SuppressLint("HandlerLeak")
    private void doLoginVerify(final Activity activity, String uid, String strSession, String miNickName, final com.meltavio.mutisdk.library.game.SdkResultCallBack callback) {
        // The request carries the channel and both device ids alongside the Xiaomi uid and
        // session, and the backend answers with this game's own token, userid and appid.
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil_OuterAccess.getHmAppid(activity));
        params.put("channelid", AppUtil_OuterAccess.getChannelId(activity));
        params.put("deviceid", AppUtil_OuterAccess.getDeviceId(activity));
        params.put("new_deviceId", AppUtil_OuterAccess.getNewDeviceId(initActivity));
        params.put("uid", uid);
        params.put("session", strSession);
        MultiLogUtil.i(TAG, "登陆校验: " + params.toString());
        // Same Handler contract as the order request: -1 and any value other than 1 fail, and 1
        // carries the JSON body.
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/check/user", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == -1) {
                    callback.onFailture(0, "登录验证出错");
                    return;
                }

                if (msg.what == 1) {
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        MultiLogUtil.i(TAG, "dispatchMessage: " + msg.obj.toString());
                        int state = json.getInt("state");
                        // Age and token are stored before userid and appid are read, so if either
                        // of those keys is missing the catch reports failure while the new token
                        // and age stay stored; a state other than 0 or 1 sends no callback.
                        if (state == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String token = data.getString("token");
                            age = data.getInt("age");
                            AppUtil_OuterAccess.setToken(activity, token);
                            String userid = data.getString("userid");
                            String xappid = data.getString("appid");
                            Bundle bundle = new Bundle();
                            bundle.putString("appid", xappid);
                            bundle.putString("token", token);
                            bundle.putString("userid", userid);
                            bundle.putString("username", uid);
                            callback.onSuccess(bundle);
                        } else if (state == 0) {
                            callback.onFailture(0, "登录验证失败");
                        }
                    } catch (Exception e) {
                        callback.onFailture(0, "登录验证出错");
                    }
                } else {
                    callback.onFailture(0, "登录验证失败");
                }
            }
        });
    }
    /**
     * Records a channel-side login failure message on the login trace; it sends nothing to the
     * game's callback.
     */
    private void channelLoginFail(final Activity activity, String message) {
        AppUtil_OuterAccess.getHmLoginTrace().onAfter(activity, message);
    }

    @Override
    public void goToForum(Activity activity, HashMap<String, String> map,
            com.meltavio.mutisdk.library.game.SdkResultCallBack callBack)
    {
    }


    /**
     * Decides by the age stored from the last login check. age is 0 until that check succeeds and
     * again after changeAccount, so 0 always means not verified.
     */
    @Override
    public void goToUserIdCardInputDialog(Activity activity,
            HashMap<String, String> hash,
            com.meltavio.mutisdk.library.game.SdkResultCallBack callBack) {
        Bundle bundle=new Bundle();
        MultiLogUtil.i(TAG, "-----实名状态-----" + age);
        // Worked cases: age 20 gives status 1 and age 15 gives status 0, both with the age; age 0
        // gives status -1, with age 1000 added only when the mengqu key was configured. A negative
        // age would also land in the status 0 branch.
        if (age>=18){
            //已实名
            bundle.putInt("type",1);
            bundle.putInt("status",1);
            bundle.putInt("age",age);
            callBack.onSuccess(bundle);
        }else if (age<18 && age != 0){
            //未成年
            bundle.putInt("type",1);
            bundle.putInt("status",0);
            bundle.putInt("age",age);
            callBack.onSuccess(bundle);
        }else{
            // Only whether the mengqu key was present matters; its value is never read.
            if (isMengQu!=null){
                MultiLogUtil.i(TAG, "未实名萌趣医院");
                bundle.putInt("type",1);
                bundle.putInt("status",-1);
                bundle.putInt("age",1000);
                callBack.onSuccess(bundle);
            }else {
                //未实名
                MultiLogUtil.i(TAG, "未实名-1");
                bundle.putInt("type",1);
                bundle.putInt("status",-1);
                callBack.onSuccess(bundle);
            }
        }
    }

    /**
     * Does nothing and keeps no listener, so real-name state is only available by asking
     * goToUserIdCardInputDialog.
     */
    @Override
    public void setUserIdCardListener(Activity activity,
            com.meltavio.mutisdk.library.game.SdkResultCallBack sdkResultCallBack) {

    }
}
