/*
 * Builds a one-shot JSON record of device id, OS release, model and current time from AppUtil and
 * DeviceConfig, and returns it as text.
 */
package com.meltavio.sdk.library.data;

import android.content.Context;

import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil;

import org.json.JSONObject;

/**
 * Tracking data sent along with SDK events.
 */
public class DataRecordWorker {
    private static final DataRecordWorker INSTANCE = new DataRecordWorker();

    public static DataRecordWorker getInstance() {
        return INSTANCE;
    }

    /** The activation record as JSON text. */
    public String getTrackingioJSONObject_active(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceid", AppUtil.getNewDeviceId(context));
            json.put("os", DeviceConfig.getOs());
            json.put("model", DeviceConfig.getModel());
            json.put("time", DeviceConfig.getTimestamp());
            return json.toString();
        } catch (Exception e) {
            // Any failure, including one inside AppUtil, gives the empty object "{}" instead of an
            // exception.
            return "{}";
        }
    }
}
