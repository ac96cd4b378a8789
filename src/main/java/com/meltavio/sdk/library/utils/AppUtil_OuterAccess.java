/*
 * Gives channel adapters a second set of static entry points. Almost all of them forward straight
 * to AppUtil, so both names read and write the same preferences and config. It also wraps the raw
 * HTTP post, the log file, an MD5 helper and the assets properties reader that AppUtil depends on.
 */
package com.meltavio.sdk.library.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.asynchttp.RequestParams;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * The SDK's values and helpers as the channel adapters see them: the same state as AppUtil.
 */
public class AppUtil_OuterAccess {
    /**
     * One trace object is shared by all callers; it holds no state of its own.
     */
    private static final HmLoginTrace LOGIN_TRACE = new HmLoginTrace();

    public static String getHmAppid(Context context) {
        return AppUtil.getAppid(context);
    }

    public static void setHmAppid(Context context, String appid) {
        AppUtil.setAppid(context, appid);
    }

    public static String getHmAppKey(Context context) {
        return AppUtil.getAppkey(context);
    }

    public static void setHmAppKey(Context context, String appkey) {
        AppUtil.setAppkey(context, appkey);
    }

    public static String getToken(Context context) {
        return AppUtil.getToken(context);
    }

    public static void setToken(Context context, String token) {
        AppUtil.setToken(context, token);
    }

    public static String getChannelId(Context context) {
        return AppUtil.getChannelId(context);
    }

    public static String getGamePublishChannel(Context context) {
        // Reads the same channelId property as getChannelId, so the two always agree.
        return AppUtil.getChannelId(context);
    }

    public static String getDeviceId(Context context) {
        return AppUtil.getDeviceId(context);
    }

    public static String getNewDeviceId(Context context) {
        return AppUtil.getNewDeviceId(context);
    }

    public static void doAppHttpClientPost(String url, RequestParams params, Handler handler) {
        // Sends through AppHttpClient.loginpost; the given handler receives the answer.
        AppHttpClient.loginpost(url, params, handler);
    }

    public static void writeLog2File(String text, int type) {
        LogFileUtil.getInstance().write2File(text, type);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) treats the digest as positive, and %032x pads with leading zeros,
            // so the result is always 32 characters even when the first byte is below 0x10.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform is required to provide MD5, so this wraps the checked exception
            // in an unchecked one that callers need not catch.
            throw new IllegalStateException(e);
        }
    }

    /** The properties file under assets, or null when it can't be read. */
    public static Properties readPropertites(Context context, String path) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(path)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (Exception e) {
            // Every failure, including a missing asset, becomes null, and AppUtil.config then
            // turns it into "" for every key.
            return null;
        }
    }

    public static HmLoginTrace getHmLoginTrace() {
        return LOGIN_TRACE;
    }

    /** Records the steps of a channel login in the SDK's log file. */
    public static class HmLoginTrace {
        public void onAfter(Activity activity, String msg) {
            // Writes with type 0 and the activity's simple class name, for example "login
            // MainActivity: <msg>".
            LogFileUtil.getInstance().write2File("login " + activity.getClass().getSimpleName() + ": " + msg, 0);
        }
    }
}
