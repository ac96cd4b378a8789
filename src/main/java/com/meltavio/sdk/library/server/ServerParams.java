/*
 * Two shared static strings, both empty until set, that the phone tasks read when they run.
 */
package com.meltavio.sdk.library.server;

/**
 * Input of the bind-phone requests, written by the dialog before it queues a task.
 */
public class ServerParams {
    public static String PHONE_NUM = "";
    public static String PHONE_CODE = "";
}
