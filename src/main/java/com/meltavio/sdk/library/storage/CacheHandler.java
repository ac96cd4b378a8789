/*
 * Singleton holding in-memory values for the life of the process; nothing here persists them.
 * megnQu keeps its default of false, because the class never assigns it.
 */
package com.meltavio.sdk.library.storage;

/**
 * Values cached for the process.
 */
public class CacheHandler {
    private static final CacheHandler INSTANCE = new CacheHandler();
    private String newDeviceId;
    private boolean megnQu;

    public static CacheHandler getInstance() {
        return INSTANCE;
    }

    public void setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
    }

    public boolean getMegnQu() {
        return megnQu;
    }
}
