/*
 * A started service that checks whether FloatWindowService is running each time it receives a
 * start command, and starts it when it is not.
 */
package com.meltavio.sdk.library.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltavio.sdk.library.utils.AppUtil;

/**
 * Keeps FloatWindowService alive: starts it again whenever it is not running.
 */
public class KeepFloatWindowService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppUtil.isServiceWork(this, FloatWindowService.class.getName())) {
            startService(new Intent(this, FloatWindowService.class));
        }
        // START_STICKY asks the system to recreate this service after it is killed, so the check
        // runs again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind to this service.
        return null;
    }
}
