/*
 * Bridges a Unity game to the SdkHandler publishing SDK and adds device probes for screen notches
 * and emulators. Each SDK call passes the shared activity and a callback. The callback reports
 * back to the Unity object "ArkObject" through UnitySendMessage, usually as JSON built by
 * bundleToString. A single lazily created instance holds the state, but the two flags are static:
 * IsInit keeps handsdk_init from repeating after a successful init, and IsInPay tracks an open
 * payment so CheckIsInPay can report a cancelled one. The notch and emulator probes use reflection
 * and build properties, and they fail soft to false.
 */
package com.fensaria.handsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.meltavio.mutisdk.library.game.SdkHandler;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class handsdkPlugin {
    private static final String TAG = "MainActivity";
    //游戏的AppKey
    private final static String APP_KEY ="YOUR_APP_KEY";
    /**
     * Set to true when handsdk_pay starts and cleared by either payment callback or by
     * CheckIsInPay. It is static, so every instance shares it.
     */
    private static boolean IsInPay = false;
    /**
     * Becomes true only in the gameInit success callback. Calls to handsdk_init made before that
     * callback arrives run the whole setup again and register the listeners again.
     */
    private static boolean IsInit = false;
    public static handsdkPlugin inst;
    /**
     * Creates the instance lazily with no synchronization, so two threads calling this at the same
     * moment could each build one.
     */
    public static handsdkPlugin getInst(){
        if(inst == null){
            inst = new handsdkPlugin();
        }
        return inst;

    }

    public void handsdk_init() {

        // The early return applies only after the SDK has confirmed init, not while an init is
        // still in progress.
        if(IsInit){
            return;
        }
        if(checkPermission()){//需要动态申请android.permission.READ_PHONE_STATE权限
            SdkHandler.getInstance().getGamePublishChannel(MainActivity.mActivity);//使用前请务必调用该方法一次
            //游戏在Application节点的meta-data中配置的AppId值
            String AppId = "";
            ApplicationInfo app = null;
            try {
                // Reads the integer meta-data key "sxAppId" from the manifest. Bundle.getInt
                // returns 0 for a missing key, so AppId would become "0".
                app = MainActivity.mActivity.getPackageManager().getApplicationInfo(MainActivity.mActivity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                int appId = bundle.getInt("sxAppId");
                AppId = String.valueOf(appId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup failed, AppId is still the empty string and init goes ahead
            // with it.
            SdkHandler.getInstance().gameInit(MainActivity.mActivity, AppId,APP_KEY, new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle result) {
                    ShowToast(result.toString());
                    IsInit = true;
                }
                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast(errMsg);
                }
            });

            //设置注销后返回游戏界面的监听
            SdkHandler.getInstance().setBackToGameLoginListener(MainActivity.mActivity, new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle result) {
                    ShowToast("注销成功");
                }
                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast("注销失败");
                }

            });

            //设置切换账号监听
            SdkHandler.getInstance().setSwitchAccountListener(MainActivity.mActivity, new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle result) {
                    ShowToast("成功切换账号，做切换账号后的处理");
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLogoutCallback", "user SwitchAccount");
                }

                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast("切换账号失败");
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLogoutCallback", "UserSwitchAccount err:" + errMsg);
                }
            });
        }
        else{
            getPermission();
        }

    }

    /**
     * LType is passed through to gameLogin unchanged. The result reaches Unity only through
     * SXSDKLoginCallback.
     */
    public void handsdk_login(int LType){
        if(checkPermission()){
            //登录
            SdkHandler.getInstance().gameLogin(MainActivity.mActivity, LType,new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle bundle) {
                    ShowToast("登录成功:\n token:" + bundle.getString("token")+"\n userid："+bundle.getString("userid")+"\n userName:"+bundle.getString("userName") );
                    // Adds the manifest app id to the SDK's login bundle before it is serialized,
                    // so Unity receives token, userid and the other SDK fields plus "realAppID".
                    // That value is "err" if the package lookup fails.
                    bundle.putString("realAppID",handsdk_getAppID());
                    String userdata = bundleToString(bundle);
                    ShowToast("登录成功:\n json:" + userdata );
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLoginCallback", userdata);
                }

                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast(errMsg);
                    // On failure a new bundle carries the error, so Unity always gets JSON on this
                    // callback. For example, errCode 5 with errMsg "timeout" becomes
                    // {"code":5,"msg":"timeout"}.
                    Bundle bundle = new Bundle();
                    bundle.putInt("code",errCode);
                    bundle.putString("msg",errMsg);
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLoginCallback", bundleToString(bundle));
                }
            });
        }
        else{
            getPermission();
        }

    }

    public void handsdk_changeAccount(){
        if(checkPermission()){
            // The success path reports "user logout" to Unity, which tells the game to drop its
            // current session.
            SdkHandler.getInstance().changeAcount(MainActivity.mActivity, new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle bundle) {
                    ShowToast(String.format("切换账号成功:\n token: %s\n userid: %s", bundle.getString("token"), bundle.getString("userid")));
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLogoutCallback", "user logout");
                }
                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast(errMsg);
                    UnityPlayer.UnitySendMessage("ArkObject", "SXSDKLogoutCallback", "UserLogout err:" + errMsg);
                }
            });
        }
        else{
            getPermission();
        }

    }

    public void handsdk_pay(String PxName,String PxPrice,double PxMoney,String TxName,String Tips,String GameAccount,int ServerID,int PType){
        // The flag is set before the permission check and before the SDK call, so it stays true
        // until a callback or CheckIsInPay clears it.
        IsInPay = true;
        if(checkPermission()){
            SdkHandler.getInstance().gamePay(MainActivity.mActivity,PxName,PxPrice,PxMoney,TxName,Tips,GameAccount,ServerID,PType,new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle bundle) {
                    IsInPay = false;
                    ShowToast("成功发起充值请求(充值结果以服务端为准)");
                    // Success and failure go to two separate Unity methods. Failure sends the raw
                    // error message, not JSON.
                    UnityPlayer.UnitySendMessage("ArkObject", "SXPayPurchaseSuccessCallback", bundleToString(bundle));


                }

                @Override
                public void onFailture(int errCode, String errMsg) {
                    IsInPay = false;
                    ShowToast(errMsg);
                    UnityPlayer.UnitySendMessage("ArkObject", "SXPayPurchaseFailCallback", errMsg);
                }
            });

        }
        else{
            getPermission();
        }

    }

    /**
     * Blocks the calling thread for two seconds so that a payment callback arriving late can clear
     * IsInPay first. If the flag is still set after that, the payment is reported to Unity as a
     * failure with "OnResume Pay Cancel" and the flag is reset. An interrupted sleep is swallowed
     * and the check runs early.
     */
    public void CheckIsInPay(){
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (Exception e) {
        }
        if(IsInPay){
            IsInPay = false;
            UnityPlayer.UnitySendMessage("ArkObject", "SXPayPurchaseFailCallback", "OnResume Pay Cancel");
        }

    }




    /**
     * Copies each top-level key of the JSON object into a map and submits it. Nested objects and
     * arrays stay as JSONObject or JSONArray values. For example, '{"roleId":7}' returns
     * "succ:{roleId=7}".
     */
    public String  handsdk_subRole(String JRole){
        String reback = "";
        if (checkPermission()) {
            //游戏上报玩家信息
            try{
                JSONObject jsonObj = new JSONObject(JRole.trim());
                Iterator<String> keys = jsonObj.keys();
                HashMap<String, Object> roleInfo = new HashMap<String, Object>();
                while(keys.hasNext()){
                    String Key  = keys.next();
                    roleInfo.put(Key,jsonObj.get(Key));

                }

                SdkHandler.getInstance().submitRoleInfo(roleInfo);
                reback = "succ:" +roleInfo.toString();
            }
            catch (Throwable tx) {
                reback = "err: Could not parse malformed JSON: " + JRole;
            }

        } else {
            reback = "err:NoPermission";
        }
        return reback;
    }

    public void handsdk_showExit(){
        if(checkPermission()){
            SdkHandler.getInstance().showExitDialog(MainActivity.mActivity, new SdkResultCallBack() {
                @Override
                public void onSuccess(Bundle bundle) {
                    ShowToast("登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)");
                    // The activity is finished only after the SDK reports that the exit was
                    // confirmed. A cancel keeps the game running.
                    MainActivity.mActivity.finish();
                }
                @Override
                public void onFailture(int errCode, String errMsg) {
                    ShowToast("取消登出，则不做退出处理，继续游戏");
                }
            });
        }
        else{
            getPermission();
        }

    }

    public void handsdk_shareByWx(int type,int scene,int itype,String FilePath,String txt1,String txt2,String Utf8Path,String appName){

            if(checkPermission()){
                // The activity is the fourth argument here, not the first as in the other SDK
                // calls. Parameter order must match gameShare exactly.
                SdkHandler.getInstance().gameShare( type, scene,itype,MainActivity.mActivity,FilePath,txt1,txt2,Utf8Path,appName,new SdkResultCallBack(){
                    @Override
                    public void onSuccess(Bundle bundle) {
                        ShowToast(bundle.getString("share"));
                        UnityPlayer.UnitySendMessage("ArkObject", "SX_WeChatShareNotificationCallback",bundleToString(bundle));
                    }

                    @Override
                    public void onFailture(int errCode, String errMsg) {
                        ShowToast(errMsg);
                        UnityPlayer.UnitySendMessage("ArkObject", "SX_WeChatShareNotificationCallback", "ShareByWx err:" + errMsg);
                    }
                });
            }
            else{
                getPermission();
            }

    }

    public String handsdk_getPublishChannel(){
        String reback = "";
        if (checkPermission()) {
            try {
                reback = SdkHandler.getInstance().getGamePublishChannel(MainActivity.mActivity);
            } catch (NullPointerException ex) {
                reback = "err:NullPointerException";
            }

        } else {
            reback = "err:NoPermission";
        }
        return reback;
    }

    /**
     * Returns "err" if the package lookup fails and "0" if the "sxAppId" key is missing, because
     * getInt defaults to 0.
     */
    public String handsdk_getAppID(){
        ApplicationInfo app = null;
        int appId;
        try {
            app = MainActivity.mActivity.getPackageManager().getApplicationInfo(MainActivity.mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            appId = bundle.getInt("sxAppId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "err";
        }
        return String.valueOf(appId);
    }

    public void GoToForum(){
        // Passes null as the second argument. The only feedback is the toasts, so Unity is not
        // notified.
        SdkHandler.getInstance().goToForum(MainActivity.mActivity, null, new SdkResultCallBack() {
            @Override
            public void onSuccess(Bundle result) {
                ShowToast("GoToForum onSuccess");
            }
            @Override
            public void onFailture(int errCode, String errMsg) {
                ShowToast("GoToForum onFailture");
            }
        });
    }

    public void GoToUserIdCardInputDialog(){
        // Unlike GoToForum, both outcomes are forwarded to Unity. Success sends JSON and failure
        // sends a plain "code: msg" string.
        SdkHandler.getInstance().goToUserIdCardInputDialog(MainActivity.mActivity, null, new SdkResultCallBack() {
            @Override
            public void onSuccess(Bundle result) {
                ShowToast("GoToUserIdCardInputDialog onSuccess");
                UnityPlayer.UnitySendMessage("ArkObject", "SX_GoToUserIdCardInputDialogCallback", bundleToString(result) );

            }
            @Override
            public void onFailture(int errCode, String errMsg) {
                ShowToast("GoToUserIdCardInputDialog onFailture");
                UnityPlayer.UnitySendMessage("ArkObject", "SX_GoToUserIdCardInputDialogCallback", "GoToUserIdCardInputDialog code:"+errCode +" msg:"+errMsg );
            }
        });
    }
    /**
     * GuestRegister and GuestLogin differ only in the type code passed to ReportData: 11 for
     * register and 12 for login.
     */
    public void GuestRegister(String GuestID){
        ReportData(11,GuestID);
    }
    public void GuestLogin(String GuestID){
        ReportData(12,GuestID);
    }
    /**
     * Always reports method "Tourist" with is_success "1". Only the type and the user id vary.
     */
    public void ReportData(int type,String GuestID) {
        String method = "Tourist";//方式
        String is_success = "1";//0失败;1成功
        String userid = GuestID;//用户id
        HashMap<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("method",method);//方式
        roleInfo.put("is_success",is_success);//0失败;1成功
        roleInfo.put("userid",userid);//用户id
        SdkHandler.getInstance().reportData( type,roleInfo);
    }


    /**
     * Permissions asked for by getPermission, currently only READ_PHONE_STATE.
     */
    String[] permissions =new String[]{Manifest.permission.READ_PHONE_STATE};
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(){
        return true;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermission(){
        // Runtime permission requests exist only from API 23 onward. On older releases nothing is
        // requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            MainActivity.mActivity.requestPermissions(permissions,7788788);
        }
    }
    /**
     * Wraps each bundle value with JSONObject.wrap. A value it cannot wrap comes back as null, and
     * put with null removes the key, so that entry is dropped. A JSONException, such as one for a
     * NaN double, also just skips the entry. For example, token="abc" and code=3 give
     * {"token":"abc","code":3}, with no guaranteed key order.
     */
    public String bundleToString(Bundle bundle) {
        JSONObject json = new JSONObject();

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException e) {
            }
        }
        return json.toString();
    }

    public void sendGameLog(String logContent){
        SdkHandler.getInstance().gameLogger(TAG,logContent);
    }
    /**
     * The body is empty, so every ShowToast call in this class has no visible effect.
     */
    public void ShowToast(String toast_Name){
    }
    public boolean HasNotchInDevice(){
        // Short-circuits on the first vendor probe that returns true. Each probe swallows its
        // exceptions and returns false, so devices without a given vendor's API simply fall
        // through.
        return hasNotchInOppo(MainActivity.mContext) || hasNotchInVivo(MainActivity.mContext) || hasMIUINotchInScreen() || hasNotchInHuawei(MainActivity.mContext);
    }

    boolean hasNotchInOppo(Context context) {
        boolean ret = false;
        try {
            // Asks the package manager for a vendor-defined system feature string. A missing
            // feature yields false.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {

        }
        return ret;
    }

    boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            // Loads a vendor feature class by reflection, searches its declared methods for
            // "isFeatureSupport" by name, ignoring case, and invokes it statically with the given
            // flag. If the class is absent, ret stays false.
            Class cls = context.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = cls.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        return (boolean)(method.invoke(cls,0x00000020));
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    boolean hasMIUINotchInScreen() {
        boolean ret = false;
        try {
            // Calls the hidden SystemProperties.getInt by reflection with a default of -1. Only a
            // property value of exactly 1 counts as a notch.
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("getInt", String.class, int.class);
            int notch = (int) method.invoke(cls, "ro.miui.notch", -1);
            if (notch == 1) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            // Reflectively loads a vendor notch utility and invokes its static hasNotchInScreen. A
            // missing class or method is caught and yields false.
            Class cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("hasNotchInScreen");
            if (method != null) {
                ret = (boolean)method.invoke(cls);
            }
        } catch (Exception e) { }
        return ret;
    }

    public boolean IsEmulator(){
        // Returns true if any heuristic matches. canCallPhone is negated, so a device that cannot
        // resolve a dial intent counts as an emulator. checkIsNotRealPhone starts a process, and
        // it runs only when the two checks before it are false.
        return notHasLightSensorManager(MainActivity.mContext) || isFeatures(MainActivity.mContext) || checkIsNotRealPhone() || !canCallPhone(MainActivity.mContext);
    }

    //没有光线感应器，返回true
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when no light sensor exists, and that case is reported as
        // true.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFeatures(Context context) {
        // Matches build fingerprint, model, manufacturer, brand, device and product strings, plus
        // a network operator name equal to "android", against values that emulator builds report.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName()
                .toLowerCase()
                .equals("android")
                ) {
            return true;
        }
        return false;
    }

    /**
     *是否不是真机
     * @return true  不是真机.
     */
    public static boolean checkIsNotRealPhone() {
        // readCpuInfo returns lowercase text, so "intel" and "amd" match regardless of the
        // original case. On a read failure it returns an empty string, which gives false.
        String cpuInfo = readCpuInfo();
        //cpu 是 intel 或 amd
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            // Runs cat on /proc/cpuinfo as a child process and reads its standard output as UTF-8.
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process
                    .getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // Lines are joined with no separator. That is enough for a substring search but
                // loses the line structure.
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    //有打电话功能的的，返回true
    public static boolean canCallPhone(Context context) {
        Intent phoneIntent = new Intent();
        // Builds a dial intent for a tel: URI. resolveActivity returns non-null when some
        // installed activity can handle dialing, which is taken as phone capability.
        phoneIntent.setData(Uri.parse("tel:" + "123456"));
        phoneIntent.setAction(Intent.ACTION_DIAL);
        return phoneIntent.resolveActivity(context.getPackageManager()) != null;
    }

}
