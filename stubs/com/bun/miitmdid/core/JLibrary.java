// Stand-in for the device-ID SDK's JLibrary: the init entry point is accepted and does nothing,
// since no device-ID service exists here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
