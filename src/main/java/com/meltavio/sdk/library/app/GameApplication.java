/*
 * Prepares the SDK when the process starts: it caches a device ID as soon as a base context
 * exists, runs SdkInit, and can fetch a union device ID on Android 10 and later. When that debug
 * flag is set, it also turns on server logging. ApplicationInitUtil setup runs only in the main
 * process, whose name equals the package name, or when looking up that name throws.
 */
package com.meltavio.sdk.library.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.meltavio.sdk.library.application.ApplicationInitUtil;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.deviceid.MiitHelper;
import com.meltavio.sdk.library.storage.CacheHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.DebugController;
import com.meltavio.sdk.library.utils.LogServerUtil;

import java.util.List;

public class GameApplication extends Application {
    private static final String TAG = "GameApplication";



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i(TAG, "***********attachBaseContext***********");
        // Done here so the ID is cached before onCreate runs.
        CacheHandler.getInstance().setNewDeviceId(AppUtil.getNewDeviceId(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("sdkversion","****************************"+ DeviceConfig.getSdkVersion()+"*************************");
        new SdkInit(this);
        if (DebugController.testDeviceIdSDK) {
            // This if has no braces and governs the whole try below, so on older releases none of
            // the union ID lookup runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                try {
                    JLibrary.InitEntry(this);
                    MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsAvalid(boolean isSupport, String oaid) {
                            Log.i(TAG, isSupport + "----" + oaid);
                            // An unsupported device stores an empty string, so this callback sets
                            // the ID in both cases.
                            if (isSupport) {
                                DeviceConfig.setUnionDeviceId(oaid);
                            } else {
                                DeviceConfig.setUnionDeviceId("");
                            }
                        }
                    });
                    miitHelper.getDeviceIds(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "获取联盟设备ID异常:" + e.getMessage() + "");
                } catch (Throwable e) {
                    Log.i(TAG, "获取联盟设备ID异常:" + e.getMessage() + "");
                    e.printStackTrace();
                }
        }

        if(DebugController.testLogger){
            LogServerUtil.getInstance().setApplication(getApplicationContext());
            LogServerUtil.getInstance().logSwitch();
        }

        try{
            String processName = getProcessName(this);
            // A null name, from a null process list or no entry for this pid, skips
            // ApplicationInitUtil entirely.
            if (processName != null) {
                boolean defaultProcess = processName.equals(getApplicationContext().getPackageName());
                if (defaultProcess) {
                    Log.i("ApplicationInitUtil","GameApplication onCreate");
                    ApplicationInitUtil.getInstance().startInit(getApplicationContext());
                }
            }
        }catch (Throwable e){
            Log.i("ApplicationInitUtil","GameApplication onCreate exception:" + e.getMessage());
            ApplicationInitUtil.getInstance().startInit(getApplicationContext());
        }
        Log.i("ApplicationInitUtil","GameApplication onCreate2");
    }

    private String getProcessName(Context context) throws Throwable {
        // ActivityManager
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        // 进程列表
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated the same as not finding this
        // process.
        if (runningApps == null) {
            return null;
        }
        // 遍历进程列表
        for(ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            // 找到当前进程
            if(proInfo.pid == android.os.Process.myPid()) {
                // A matching entry with a null name is skipped and the search goes on; if nothing
                // qualifies the method returns null.
                if(proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }
}
