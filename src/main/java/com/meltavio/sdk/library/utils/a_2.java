package com.meltavio.sdk.library.utils;

import android.content.Context;

/**
 * Stored login switches.
 */
public class a_2 {
    /** The automatic-login switch; 0 lets a login of type 0 take the last login type. */
    public static int az(Context context) {
        return AppUtil.prefs(context).getInt("autoLoginSwitch", 0);
    }

    /** The type of the last successful login, 0 when there was none. */
    public static int ay(Context context) {
        return AppUtil.prefs(context).getInt("loginType", 0);
    }
}
