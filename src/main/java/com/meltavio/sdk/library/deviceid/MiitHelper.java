/*
 * Holds the updater passed at construction and answers it synchronously: the callback runs inside
 * getDeviceIds, before that call returns.
 */
package com.meltavio.sdk.library.deviceid;

import android.content.Context;

/**
 * Asks for the device's union id (OAID). No id supplier is linked into this build, so the answer
 * is always "not supported".
 */
public class MiitHelper {
    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        appIdsUpdater.OnIdsAvalid(false, "");
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, String oaid);
    }
}
