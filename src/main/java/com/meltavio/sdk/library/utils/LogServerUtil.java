/*
 * Singleton that turns on the SDK's logcat output and logs which application enabled it.
 */
package com.meltavio.sdk.library.utils;

import android.content.Context;

/**
 * Debug logging for the whole application, used while DebugController.testLogger is on.
 */
public class LogServerUtil {
    private static final LogServerUtil INSTANCE = new LogServerUtil();
    private Context application;

    public static LogServerUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before logSwitch, which reads the package name from this context.
     */
    public void setApplication(Context application) {
        this.application = application;
    }

    /** Turns the SDK's log output on. */
    public void logSwitch() {
        LogUtil.setDebug(true);
        LogUtil.i("LogServerUtil", "logging on for " + application.getPackageName());
    }
}
