// Stand-in for the Xiaomi game-center SDK's MiCommplatform: answers sign-in, pay and exit at once
// from state a test or the example sets, without any Xiaomi service or UI.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * One shared instance per process. Listeners are called directly on the calling thread, before
 * the call returns. The state lasts until changed, so tests should reset it with
 * setAccount(null) and setPaid(false).
 */
public class MiCommplatform {

    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAILED = -102;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_NOT_PAID = -18004;
    private static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform instance = new MiCommplatform();

    private volatile MiAccountInfo account;
    private volatile boolean paid;
    private volatile MiBuyInfo lastBuyInfo;

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * Nothing to set up here.
     */
    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory() {
    }

    /**
     * Answers 0 with the account from setAccount, or -102 and null when none is set.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo info = account;
        if (info != null) {
            listener.finishLoginProcess(LOGIN_SUCCESS, info);
        } else {
            listener.finishLoginProcess(LOGIN_FAILED, null);
        }
    }

    /**
     * Keeps buyInfo as the last order, then answers 0 if setPaid(true) was called, else -18004.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(paid ? PAY_SUCCESS : PAY_NOT_PAID);
    }

    /**
     * Always answers 10001, as if the player confirmed the exit.
     */
    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }

    /**
     * Test hook: the account the next sign-ins answer with; null makes them fail with -102.
     */
    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }

    /**
     * Test hook: whether the next payments succeed.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * The order from the last miUniPay call, or null if none was made.
     */
    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }
}
