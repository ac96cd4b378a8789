/*
 * Hosts the game activity on top of ArkMainActivity and relays its lifecycle callbacks, activity
 * results and new intents to the SdkHandler singleton. Each relay runs only when handsdkPlugin's
 * permission check passes. Static mActivity and mContext are set in onCreate, and the permission
 * helpers use them, so those helpers need onCreate to have run. When onResume's SDK calls throw a
 * NullPointerException, the SDK is either initialised at once or the phone-state permission is
 * requested first, and onRequestPermissionsResult then initialises it and reports the outcome to
 * Unity.
 */
package com.fensaria.handsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.meltavio.mutisdk.library.game.SdkHandler;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.fensaria.ArkMainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.Properties;

public class MainActivity extends ArkMainActivity {
    /**
     * Static, so it outlives activity re-creation. getEnteredFlag re-reads it in each onCreate and
     * onResume resets it to true, so a false value affects at most the first resume after
     * creation.
     */
    static boolean IsEnteredOnResumed = true;
    private static final String TAG = "MainActivity";
    public static MainActivity inst;
    public static Activity mActivity;
    public static Context mContext;
    /**
     * Every entry must be granted for checkPermission to return true, and GetPermissions requests
     * them together.
     */
    String[] permissions = {"android.permission.READ_PHONE_STATE"};

    // Reads the "IsEnteredOnResumed" flag from the application meta-data.
    private void getEnteredFlag() {
        try {
            // If the key is absent it defaults to true. Any failure, such as null metaData, leaves
            // the current value.
            IsEnteredOnResumed = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("IsEnteredOnResumed", true);
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the window draw into the notch area. The field only exists from API 28.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getEnteredFlag();
    }

    /**
     * The lifecycle forwarders below follow the same pattern: forward only when the plugin's check
     * passes, and catch any Exception so an SDK failure does not propagate out of the callback.
     */
    protected void onStart() {
        super.onStart();
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onStart(this);
            } catch (Exception e) {
            }
        }
    }

    protected void onRestart() {
        super.onRestart();
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onRestart(this);
            } catch (Exception e) {
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                // Only a NullPointerException from these two calls reaches the recovery branch,
                // and other exceptions propagate out of onResume.
                SdkHandler.getInstance().onResume(this);
                handsdkPlugin.getInst().CheckIsInPay();
            } catch (NullPointerException e) {
                // Either initialise the SDK now or ask for the missing permissions first.
                if (checkPermission() || IsEnteredOnResumed) {
                    SDKInit();
                } else {
                    GetPermissions();
                }
            }
        }
        IsEnteredOnResumed = true;
    }

    protected void onPause() {
        super.onPause();
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onPause(this);
            } catch (Exception e) {
            }
        }
    }

    protected void onStop() {
        super.onStop();
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onStop(this);
            } catch (Exception e) {
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("MainActivity", "mainActivty的onDestroy执行");
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onDestroy(this);
            } catch (Exception e) {
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onActivityResult(this, requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handsdkPlugin.getInst().checkPermission()) {
            try {
                SdkHandler.getInstance().onNewIntent(this, intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the asset on every call, and try-with-resources closes the stream. It returns null
     * when the key is absent or the asset cannot be opened or parsed, so callers must handle null.
     */
    public static String getPropertiesURL(Context packageContext, String pKey) {
        Properties prop = new Properties();
        try (InputStream in = packageContext.getAssets().open("config/multiproperty.properties")) {
            prop.load(in);
            return prop.getProperty(pKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: show the SDK's exit dialog instead of the default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The dialog answers asynchronously: onSuccess shows a toast and finishes the activity,
        // while onFailture only shows a toast and the game continues. Either way the back press is
        // consumed.
        SdkHandler.getInstance().showExitDialog(this, new SdkResultCallBack() {
                    public void onSuccess(Bundle bundle) {
                        Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
                        MainActivity.this.finish();
                    }

                    public void onFailture(int ret, String message) {
                        Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
                    }
                });
        return true;
    }

    /**
     * Replays onStart and onResume to the SDK directly after plugin init, without the permission
     * guard that the lifecycle forwarders use.
     */
    private void SDKInit() {
        handsdkPlugin.getInst().handsdk_init();
        SdkHandler.getInstance().onStart(this);
        SdkHandler.getInstance().onResume(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void GetPermissions() {
        // Below API 23 nothing is requested. Otherwise the answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(this.permissions, 94533549);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // SDKInit runs for every permission result, whatever the request code or outcome. Only the
        // 7788788 branch reports back to Unity.
        SDKInit();
        if (requestCode == 7788788) {
            int count = 0;
            for (int val : results) {
                // An empty results array counts as all granted.
                if (val == PackageManager.PERMISSION_GRANTED) {
                    count++;
                }
            }
            // Example: results {GRANTED} gives count 1, equal to length 1, so Unity gets
            // "GetPermissions"; {DENIED} gives 0 and falls through to the rationale check.
            if (results.length == count) {
                UnityPlayer.UnitySendMessage("ArkObject", "SX_OnRequestPermissionsResult", "GetPermissions");
            } else {
                boolean canshow = false;
                // Iterates the callback's permissions parameter, which shadows the field. The
                // rationale check returns false for a permission denied with "don't ask again",
                // and that case selects the last message.
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        canshow = true;
                    }
                }
                if (canshow) {
                    UnityPlayer.UnitySendMessage("ArkObject", "SX_OnRequestPermissionsResult", "Deny");
                } else {
                    UnityPlayer.UnitySendMessage("ArkObject", "SX_OnRequestPermissionsResult", "Can not get Permissions again");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission() {
        // Below API 23 it returns true without checking. On any exception, including an unset
        // mActivity, it returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String permission : this.permissions) {
                    if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
