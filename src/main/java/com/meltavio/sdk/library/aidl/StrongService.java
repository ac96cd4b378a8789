/*
 * Declares start and stop calls that may cross processes, hence RemoteException; Stub gives
 * implementations a Binder base.
 */
package com.meltavio.sdk.library.aidl;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Lets the floating-ball service start and stop its keep-alive partner.
 */
public interface StrongService {
    void startService() throws RemoteException;

    void stopService() throws RemoteException;

    abstract class Stub extends Binder implements StrongService {
    }
}
