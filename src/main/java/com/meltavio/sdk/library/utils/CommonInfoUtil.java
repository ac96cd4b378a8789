/*
 * Finds the process the system marks as foreground by scanning the running app processes, and
 * returns the first match in the order the system lists them.
 */
package com.meltavio.sdk.library.utils;

import android.app.ActivityManager;
import android.content.Context;

public class CommonInfoUtil {
    /**
     * The name of the process in the foreground, or null when the system lists none.
     */
    public static String getTopProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return info.processName;
            }
        }
        return null;
    }
}
