/*
 * Gates Android info logging behind one static switch. The switch starts on, and setDebug(false)
 * silences every later call to i.
 */
package com.meltavio.sdk.library.utils;

import android.util.Log;

public class LogUtil {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
