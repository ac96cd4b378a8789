/*
 * Gives static access to two kinds of SDK state. Fixed settings come from a properties file under
 * assets, which is read once and kept in memory. Changing state such as the app id, app key,
 * token, login type and device id lives in one private SharedPreferences file. Every getter takes
 * a Context, because both stores are reached through it.
 */
package com.meltavio.sdk.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Properties;
import java.util.UUID;

/**
 * The SDK's settings (from assets/config/multiproperty.properties) and its runtime state (one
 * SharedPreferences file).
 */
public class AppUtil {
    /**
     * Name of the one preferences file that every setter and getter here uses.
     */
    private static final String PREFS = "hand_sdk_state";
    /**
     * Loaded lazily on first use. If the file can't be read this stays null, so every later call
     * tries the read again.
     */
    private static Properties config;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys and an unreadable file both give "", never null.
     */
    private static String config(Context context, String key) {
        if (config == null) {
            config = AppUtil_OuterAccess.readPropertites(context, "config/multiproperty.properties");
        }
        return config == null ? "" : config.getProperty(key, "");
    }

    /**
     * Parses after trimming, so " 1 " gives 1. An empty or non-numeric value gives 0, which makes
     * every config switch default to off.
     */
    private static int configInt(Context context, String key) {
        try {
            return Integer.parseInt(config(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getIsOnlineGame(Context context) {
        return configInt(context, "isOnlineGame");
    }

    public static int getIsDoPortrait(Context context) {
        return configInt(context, "isDoPortrait");
    }

    /** 0 hides the floating ball, 1 to 5 place it. */
    public static int getIsShowMoveView(Context context) {
        return configInt(context, "isShowMoveView");
    }

    public static int getIsHelpActivity(Context context) {
        return configInt(context, "isHelpActivity");
    }

    public static int getIsDoOpenDataRecord(Context context) {
        return configInt(context, "isDoOpenDataRecord");
    }

    public static String getChannelId(Context context) {
        return config(context, "channelId");
    }

    public static String getAppid(Context context) {
        return prefs(context).getString("appid", "");
    }

    public static void setAppid(Context context, String appid) {
        // commit writes synchronously before returning, so a getter called right after sees the
        // new value. The other setters here work the same way.
        prefs(context).edit().putString("appid", appid).commit();
    }

    public static String getAppkey(Context context) {
        return prefs(context).getString("appkey", "");
    }

    public static void setAppkey(Context context, String appkey) {
        prefs(context).edit().putString("appkey", appkey).commit();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).commit();
    }

    /** Keeps the type of the last successful login. */
    public static void setLoginType(Context context, int type) {
        prefs(context).edit().putInt("loginType", type).commit();
    }

    /** The type of the last successful login, 0 when there was none. */
    public static int getLoginType(Context context) {
        // getInt falls back to 0 until setLoginType has stored a value.
        return prefs(context).getInt("loginType", 0);
    }

    /** The automatic-login switch; 0 lets a login of type 0 take the last login type. */
    public static int getAutoLoginSwitch(Context context) {
        return prefs(context).getInt("autoLoginSwitch", 0);
    }

    public static void setIsActive(Context context, boolean isActive) {
        prefs(context).edit().putBoolean("isActive", isActive).commit();
    }

    /** A random id made on first use and kept. */
    public static String getNewDeviceId(Context context) {
        // Kept in preferences, so the id stays the same across restarts. It is lost only when the
        // app's data is cleared.
        String id = prefs(context).getString("newDeviceId", "");
        if (TextUtils.isEmpty(id)) {
            // The UUID's dashes are removed, which always leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("newDeviceId", id).commit();
        }
        return id;
    }

    /** The system's Android id, or the SDK's own device id where there is none. */
    public static String getDeviceId(Context context) {
        // On devices where ANDROID_ID is null or empty, the stored random id is used instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getNewDeviceId(context) : id;
    }

    public static boolean getSettingIsTop(Context context) {
        return prefs(context).getBoolean("settingIsTop", false);
    }

    public static boolean getIsPayWebActivity(Context context) {
        return prefs(context).getBoolean("isPayWebActivity", false);
    }

    public static int getIsHomePauseShowView(Context context) {
        return prefs(context).getInt("isHomePauseShowView", 0);
    }

    public static int getIsWeixinPauseShowView(Context context) {
        return prefs(context).getInt("isWeixinPauseShowView", 0);
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running services and matches the full class name exactly. Since
        // Android 8 the system lists only the caller's own services, so only services of this app
        // can match.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(200)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
