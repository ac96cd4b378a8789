/*
 * One public static switch, false by default, that any caller may set.
 */
package com.meltavio.sdk.library.utils;

/**
 * Optional SDK functions; voice chat is off.
 */
public class FunctionEffectHandlerUtil {
    public static boolean ISEFFECT_TXVOICE = false;
}
