/*
 * One public static int, 0 by default, that any code may read or set.
 */
package com.meltavio.sdk.library.utils;

/**
 * Channel mode: 1 forces the quick login (type 13) and checks unfinished orders at start.
 */
public class c {
    public static int d = 0;
}
