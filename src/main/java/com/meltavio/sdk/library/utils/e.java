package com.meltavio.sdk.library.utils;

/**
 * Verbose logging switch.
 */
public class e {
    public static boolean g = false;
}
