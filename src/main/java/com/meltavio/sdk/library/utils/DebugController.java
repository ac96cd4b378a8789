package com.meltavio.sdk.library.utils;

/**
 * Test switches of the SDK; all off in a release.
 */
public class DebugController {
    public static boolean testDeviceIdSDK = false;
    public static boolean testLogNotAutoLogin = false;
    public static boolean testLogger = false;
}
