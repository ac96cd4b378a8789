/*
 * Public static flags with no synchronization. A debug build or a test switches them by plain
 * assignment, and readers see the current value.
 */
package com.meltavio.sdk.library.utils;

/**
 * Test switches of the SDK; all off in a release.
 */
public class DebugController {
    public static boolean testDeviceIdSDK = false;
    public static boolean testLogNotAutoLogin = false;
    public static boolean testLogger = false;
    /** Logs extra detail, such as the type a login of type 0 falls back to. */
    public static boolean verboseLog = false;
}
