// Stand-in for the Xiaomi game-center SDK's OnExitListner: receives the exit-dialog result.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {

    /**
     * code is 10001 when the player chose to exit.
     */
    void onExit(int code);
}
