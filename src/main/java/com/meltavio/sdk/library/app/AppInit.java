/*
 * Reports this install to the server once per process. The first request for the instance posts
 * app, device and channel fields to the active endpoint, and the reply becomes onSuccess or
 * onFailure on the given callback. The constructor reads the static context, so it must be set
 * first, which getAppInitInstance does. A successful reply also marks the app as active through
 * AppUtil, after the callback has run.
 */
package com.meltavio.sdk.library.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.data.DataRecordWorker;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.LogUtil;

import org.json.JSONObject;

public class AppInit {

    private static AppInit appInit;
    public AppInitCalkback appInitCalkback = null;
    /**
     * The reply handler reads this context when a reply arrives. Each getAppInitInstance call
     * overwrites it, even when no new instance is built.
     */
    private static Context context;

    private AppInit(final AppInitCalkback appInitCalkback) {
        this.appInitCalkback = appInitCalkback;
        final RequestParams logparams = new RequestParams();

        logparams.put("appid", AppUtil.getAppid(context));// 平台参数
        logparams.put("appkey", AppUtil.getAppkey(context));// 平台key
        logparams.put("deviceId", AppUtil.getNewDeviceId(context));// 设备ID
        logparams.put("version", DeviceConfig.getSdkVersion());// 版本号
        logparams.put("brand", DeviceConfig.getBrand());// 设备厂家
        logparams.put("model", DeviceConfig.getModel());// 设备型号
        logparams.put("os", DeviceConfig.getOs() + "");// 操作系统版本号
        logparams.put("wpi", DeviceConfig.getWpi(context) + "");// 屏幕宽度
        logparams.put("hpi", DeviceConfig.getHpi(context) + "");// 屏幕高度
        logparams.put("imei", DeviceConfig.getIMEI(context));// 手机IMEI
        logparams.put("imsi", DeviceConfig.getIMSI(context));// 手机IMSI
        logparams.put("sysversion", DeviceConfig.getSysversion() + "");// 系统版本号
        logparams.put("time", DeviceConfig.getTimestamp());// 时间戳
        logparams.put("channelId", AppUtil.getChannelId(context));
        // Tracking data is attached only when the record flag is exactly 1; any other value sends
        // the request without it.
        if (AppUtil.getIsDoOpenDataRecord(context) == 1){
            logparams.put("track_data", DataRecordWorker.getInstance().getTrackingioJSONObject_active(context));//Tracking io 激活数据
        }
        // The Handler binds to the calling thread's Looper, so construction needs a thread that
        // has one. Replies come with what 1 for a response body and -1 for a network error; other
        // codes are ignored. A body that can't be read as an answer counts as a failure.
        AppHttpClient.loginpost(AppConfig.BASE_URL + "/api/active", logparams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            LogUtil.i("appinit", "handleMessage: "+msg.obj.toString());
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            LogUtil.i("appinit", jsonObj.toString());
                            // getInt throws if state is missing or not numeric, which lands in the
                            // catch below and reports failure.
                            int state = jsonObj.getInt("state");
                            // State 1 is success and 0 is failure; any other value falls through
                            // and calls neither callback.
                            if (state == 1) {
                                // 响应中必须包含data字段
                                jsonObj.getJSONObject("data");
                                if (appInitCalkback != null) {
                                    appInitCalkback.onSuccess();
                                }
                                // Runs after onSuccess, so an exception thrown by the callback
                                // reaches the catch, calls onFailure too, and leaves the active
                                // flag unset.
                                AppUtil.setIsActive(context, true);
                            } else if(state == 0){
                                if (appInitCalkback != null) {
                                    appInitCalkback.onFailure();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (appInitCalkback != null) {
                                appInitCalkback.onFailure();
                            }
                        }
                        break;
                    case -1:
                        LogUtil.i("应用数据初始化", "handleMessage: 网络异常");
                        if (appInitCalkback != null) {
                            appInitCalkback.onFailure();
                        }

                        break;
                }
            }
        });
    }

    /**
     * 单例获取AppInit
     *
     * @param gameContext
     * @param appInitCalkback
     * @return
     */
    public static AppInit getAppInitInstance(Context gameContext, AppInitCalkback appInitCalkback) {
        // Set before the null check so the constructor below sees this context; later calls
        // replace it but send no new request.
        context=gameContext;
        if (appInit == null) {
            // Locks on SdkHandler.class, the same monitor SdkHandler uses for its own instance.
            synchronized (SdkHandler.class) {
                if (appInit == null) {
                    // Only the callback from this first call is ever used; callbacks passed on
                    // later calls are ignored.
                    appInit = new AppInit(appInitCalkback);
                }
            }
        }
        return appInit;
    }


    public interface AppInitCalkback {

        void onSuccess();

        void onFailure();
    }

}
