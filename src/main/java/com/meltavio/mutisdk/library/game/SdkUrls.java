/*
 * Holds the mutable base address that reportData prefixes to its report path.
 */
package com.meltavio.mutisdk.library.game;

/**
 * Server address of the multi-channel SDK; a setting, so a test can point it elsewhere.
 */
public class SdkUrls {
    public static String BASE_URL = "https://sdk.meltavio.example";
}
