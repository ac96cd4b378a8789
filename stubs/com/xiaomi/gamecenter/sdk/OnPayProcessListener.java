// Stand-in for the Xiaomi game-center SDK's OnPayProcessListener: receives the payment result.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    /**
     * code is 0 when paid, or an error code such as -18004 when not.
     */
    void finishPayProcess(int code);
}
