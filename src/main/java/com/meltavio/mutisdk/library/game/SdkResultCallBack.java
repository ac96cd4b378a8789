/*
 * Carries one call's outcome: a Bundle of results, or a code and message.
 */
package com.meltavio.mutisdk.library.game;

import android.os.Bundle;

/**
 * Result of a call from the game into the multi-channel SDK.
 */
public interface SdkResultCallBack {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
