// Stand-in for the Xiaomi game-center SDK's OnLoginProcessListener: receives the sign-in result.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

    /**
     * code is 0 with the signed-in account, or an error code (such as -102) with null.
     */
    void finishLoginProcess(int code, MiAccountInfo info);
}
