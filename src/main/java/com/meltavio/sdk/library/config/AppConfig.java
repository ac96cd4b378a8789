/*
 * Holds the mutable base address that SdkInit prefixes to its login and pay paths.
 */
package com.meltavio.sdk.library.config;

/**
 * Server address of the SDK; a setting, so a test can point it elsewhere.
 */
public class AppConfig {
    public static String BASE_URL = "https://sdk.meltavio.example";
}
