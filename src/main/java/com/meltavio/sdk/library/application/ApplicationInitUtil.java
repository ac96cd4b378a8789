/*
 * Gives one shared instance whose startInit asks Android to start FloatWindowService; a repeated
 * call reaches the running service instead of creating another.
 */
package com.meltavio.sdk.library.application;

import android.content.Context;
import android.content.Intent;

import com.meltavio.sdk.library.widget.FloatWindowService;

/**
 * The SDK's start in the application's main process.
 */
public class ApplicationInitUtil {
    private static final ApplicationInitUtil INSTANCE = new ApplicationInitUtil();

    public static ApplicationInitUtil getInstance() {
        return INSTANCE;
    }

    /** Starts the service that shows the floating ball while its conditions hold. */
    public void startInit(Context context) {
        context.startService(new Intent(context, FloatWindowService.class));
    }
}
