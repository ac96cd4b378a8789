package com.meltavio.mutisdk.library.game;

/**
 * Failure codes the adapters report to the game.
 */
public class ICode {
    /** The real-name query failed. */
    public static final int _1002 = 1002;
    /** The real-name submit failed. */
    public static final int _1003 = 1003;
}
