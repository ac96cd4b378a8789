/*
 * Reads the SDK version, device build facts, screen size, telephony ids and the current time as
 * plain values. Each is computed again on every call; the union id is only stored, through
 * setUnionDeviceId.
 */
package com.meltavio.sdk.library.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the SDK and the device, sent with activation.
 */
public class DeviceConfig {
    private static String unionDeviceId = "";

    public static String getSdkVersion() {
        // A fixed string, sent as sversion by gameLogin.
        return "1.0.0";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The API level number, unlike getOs, which returns the release version string.
     */
    public static int getSysversion() {
        return Build.VERSION.SDK_INT;
    }

    /** Screen width in pixels. */
    public static int getWpi(Context context) {
        // Taken from the current resource display metrics, so width and height swap when the
        // device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getHpi(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Empty when the phone-state permission is missing or the system withholds the id. */
    public static String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Empty when the phone-state permission is missing or the system withholds the id. */
    public static String getIMSI(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimestamp() {
        // Milliseconds since the epoch, written as decimal digits.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void setUnionDeviceId(String id) {
        unionDeviceId = id;
    }
}
