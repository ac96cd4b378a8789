// Stand-in for the support library's ActivityCompat: the support library is only available as
// an AAR here, so this passes the one call the project makes straight to the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // There is no API level check here, unlike the support library, which returns false below
        // API 23.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
