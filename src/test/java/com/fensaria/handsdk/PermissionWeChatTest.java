/*
 * Covers permission requests and how their results reach Unity, the first-resume permission path,
 * TestActivity's button, and WXEntryActivity's forwarding of a WeChat login result. Requests are
 * read from Robolectric's shadow activity, and results are fed straight into
 * onRequestPermissionsResult, so no system dialog is involved. Unity answers are read with
 * lastSent, which takes the newest message sent to a method. Each test builds its own activity
 * after TestSupport.fresh() has reset shared state.
 */
package com.fensaria.handsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.fensaria.fishhunter.wxapi.WXEntryActivity;
import com.meltavio.mutisdk.library.test.TestActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/** Jobs 14 (permissions) and 16 (WeChat login callback). */
@RunWith(RobolectricTestRunner.class)
public class PermissionWeChatTest {
    /**
     * The one permission the plug-in and TestActivity are expected to ask for.
     */
    private static final String[] PHONE = {READ_PHONE_STATE};

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /** Job 14: the plug-in asks with code 7788788; all granted reaches Unity as GetPermissions. */
    @Test
    public void grantedPermissionReachesUnity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        handsdkPlugin.getInst().getPermission();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7788788, asked.requestCode);
        assertArrayEquals(PHONE, asked.requestedPermissions);
        // Feeds back exactly what was asked, all granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertEquals("GetPermissions", lastSent("SX_OnRequestPermissionsResult"));
    }

    /** Any denial: Deny while a rationale can be shown, else never again; other request codes tell Unity nothing. */
    @Test
    public void deniedAndOtherCodes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] two = {READ_PHONE_STATE, "android.permission.CAMERA"};
        // One denial among grants is enough; with no rationale to show, Unity hears it can never
        // be asked again.
        activity.onRequestPermissionsResult(7788788, two, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Can not get Permissions again", lastSent("SX_OnRequestPermissionsResult"));
        // The rationale flag is set for the denied permission, which turns the answer into Deny.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        activity.onRequestPermissionsResult(7788788, two, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Deny", lastSent("SX_OnRequestPermissionsResult"));

        int sent = UnityPlayer.messages.size();
        // Neither the first-resume code nor an unrelated code sends anything to Unity, granted or
        // denied.
        activity.onRequestPermissionsResult(94533549, PHONE, new int[] {PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, PHONE, new int[] {PERMISSION_DENIED});
        assertEquals(sent, UnityPlayer.messages.size());
    }

    /** With IsEnteredOnResumed=false and no permission, the first resume asks (94533549); the answer initialises the SDK. */
    @Test
    public void firstResumeAsksThenResultInitialises() {
        // The manifest meta-data must be changed before the activity is built, so that
        // MainActivity reads false on its first resume.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.shouxin.hwby.mi").applicationInfo.metaData.putBoolean("IsEnteredOnResumed", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(94533549, asked.requestCode);
        // Init waits for the permission answer rather than running on resume.
        assertFalse(gameInitLogged());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertTrue(gameInitLogged());
        // This path initialises the SDK without sending Unity any message.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    private static boolean gameInitLogged() {
        return ShadowLog.getLogsForTag("MeltaVioSdk").stream().anyMatch(i -> i.msg.equals("-------gameInit---------"));
    }

    /** TestActivity's one button asks for READ_PHONE_STATE, and asks nothing once it is granted. */
    @Test
    public void testActivityButton() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = test.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // The layout holds one child, the button that is clicked below.
        assertEquals(1, layout.getChildCount());
        layout.getChildAt(0).performClick();
        PermissionsRequest asked = shadowOf(test).getLastRequestedPermission();
        assertArrayEquals(PHONE, asked.requestedPermissions);
        // After the grant, a second click must record no new request, so the last request is still
        // the same object.
        shadowOf(test.getApplication()).grantPermissions(READ_PHONE_STATE);
        layout.getChildAt(0).performClick();
        assertSame(asked, shadowOf(test).getLastRequestedPermission());
    }

    /** Job 16: WeChat's answer (errCode, errStr, openId) goes to Unity, then the activity closes. */
    @Test
    public void weChatLoginCallback() throws Exception {
        // The extras are supplied the way WXEntryActivity reads them; create() alone is enough to
        // send the answer and finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("errCode", -4).putExtra("errStr", "auth denied").putExtra("openId", "oid-1");
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        JSONObject json = new JSONObject(lastSent("SX_WeChatLoginCallback"));
        assertEquals(-4, json.getInt("errCode"));
        assertEquals("auth denied", json.getString("errStr"));
        assertEquals("oid-1", json.getString("openId"));
        assertTrue(wx.isFinishing());
    }

    /**
     * Keeps overwriting on each match so the newest message wins; returns null if the method never
     * got one.
     */
    private static String lastSent(String method) {
        String last = null;
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    last = m[2];
                }
            }
        }
        return last;
    }
}
