/*
 * Singleton that records each payment outcome as a type-1 line through LogFileUtil.
 */
package com.meltavio.sdk.library.utils;

/**
 * Records the outcome of client payments in the SDK's log file.
 */
public class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    /**
     * @param payWay  0 WeChat, 1 Alipay
     * @param success 1 paid, 0 not paid
     * @param count   number of payments
     */
    public void a(int payWay, int success, int count) {
        // For example, a(1, 1, 1) writes "pay result: way=1 success=1 count=1".
        LogFileUtil.getInstance().write2File("pay result: way=" + payWay + " success=" + success + " count=" + count, 1);
    }
}
