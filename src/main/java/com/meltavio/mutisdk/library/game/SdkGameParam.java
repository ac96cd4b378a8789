/*
 * Numbers the bind-phone dialog types 1 to 4; Integer.valueOf caches values this small, so any
 * boxed 1 to 4 is the same object.
 */
package com.meltavio.mutisdk.library.game;

/**
 * Bind-phone dialog types. They are Integers because BindViewPhone compares them with ==.
 */
public class SdkGameParam {
    public static final Integer BINDING_PHONE = 1;
    public static final Integer BINDING_PHONE_IDCARD = 2;
    public static final Integer BINDING_PHONE_DEL_X = 3;
    public static final Integer BINDING_PHONE_IDCARD_DEL_X = 4;
}
