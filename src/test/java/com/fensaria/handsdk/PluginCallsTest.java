/*
 * Calls handsdkPlugin's direct methods and checks their answers, added windows, server reports and
 * logs. setUp builds a fresh MainActivity before taking handsdkPlugin.getInst(). The device tests
 * use Robolectric shadows of Build, system properties, telephony, sensors and the package manager
 * to drive each branch of HasNotchInDevice and IsEmulator. A guest report reaches the server off
 * the calling thread, so those tests idle until the expected user id shows up in /api/report.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.meltavio.mutisdk.library.api.sdk.MeltaVioSdk;
import com.meltavio.mutisdk.library.game.SdkHandler;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.meltavio.sdk.library.widget.MoveView;
import com.meltavio.standin.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;

/** Jobs 6, 9, 11, 12 and 13: the plug-in's role, channel/id, forum, guest-report and device calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginCallsTest {
    private SdkServer server;
    private MainActivity activity;
    private handsdkPlugin plugin;

    @Before
    public void setUp() {
        server = TestSupport.fresh();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = handsdkPlugin.getInst();
    }

    /** Job 6: role JSON (trimmed) is handed on and echoed; a malformed string gives the parse error. */
    @Test
    public void subRole() {
        // Leading spaces and the trailing newline are trimmed before parsing; the answer is
        // "succ:" followed by the parsed values in key=value form.
        String ok = plugin.handsdk_subRole("  {\"roleId\":\"r7\",\"level\":3}\n");
        assertTrue(ok, ok.startsWith("succ:{") && ok.contains("roleId=r7") && ok.contains("level=3"));
        // A malformed string returns the parser's error text, which includes the input, instead of
        // throwing.
        assertEquals("err: Could not parse malformed JSON: {roleId:", plugin.handsdk_subRole("{roleId:"));
    }

    /** Job 9: channel from multiproperty.properties, app id from the manifest, a key and a missing key. */
    @Test
    public void channelAndIds() {
        // The channel comes from multiproperty.properties and the app id from the manifest.
        assertEquals("1", plugin.handsdk_getPublishChannel());
        assertEquals("10001", plugin.handsdk_getAppID());
        assertEquals(MeltaVioSdk.class.getName(), MainActivity.getPropertiesURL(activity, "sdkClass"));
        // A key missing from the properties gives null rather than an exception.
        assertNull(MainActivity.getPropertiesURL(activity, "noSuchKey"));
    }

    /** Job 11: GoToForum adds the BBS ball to the window; the forum call answers success and adds no second ball. */
    @Test
    public void forumShowsTheBall() {
        plugin.GoToForum();
        assertEquals(1, balls());
        Bundle[] answer = new Bundle[1];
        // The one-element array lets the anonymous callback hand its bundle out; onFailture
        // throws, so any failure fails the test.
        SdkHandler.getInstance().goToForum(activity, null, new SdkResultCallBack() {
            public void onSuccess(Bundle bundle) {
                answer[0] = bundle;
            }

            public void onFailture(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // Checked without idling: the forum call answers before it returns.
        assertTrue(answer[0] != null);
        // The ball added by GoToForum is reused, not doubled.
        assertEquals(1, balls());
    }

    /**
     * Counts only MoveView windows, which is what the BBS ball is, among all views added to the
     * window manager.
     */
    private long balls() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().stream().filter(v -> v instanceof MoveView).count();
    }

    /** Job 12: guest register/login reach /api/report as type 11/12, Tourist, the user id; sendGameLog logs. */
    @Test
    public void guestReportsAndGameLog() {
        plugin.GuestRegister("g-1");
        // The report is sent in the background, so the test idles until its userid matches; type
        // 11 marks register and 12 marks login.
        assertTrue(TestSupport.idleUntil(() -> reported("g-1")));
        Map<String, String> report = server.lastParams("/api/report");
        assertEquals("11", report.get("type"));
        assertEquals("Tourist", report.get("method"));
        assertEquals("1", report.get("is_success"));
        plugin.GuestLogin("g-2");
        assertTrue(TestSupport.idleUntil(() -> reported("g-2")));
        assertEquals("12", server.lastParams("/api/report").get("type"));

        plugin.sendGameLog("level 3 cleared");
        // sendGameLog writes the text unchanged under the MainActivity tag.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(i -> "level 3 cleared".equals(i.msg)));
    }

    private boolean reported(String userId) {
        Map<String, String> report = server.lastParams("/api/report");
        // Null-safe because no report may have reached the server yet.
        return report != null && userId.equals(report.get("userid"));
    }

    /** Job 13: under Robolectric there is no notch, and no light sensor or dialer: an emulator. */
    @Test
    public void deviceChecks() {
        assertFalse(plugin.HasNotchInDevice());
        assertTrue(plugin.IsEmulator());
    }

    /** The Oppo feature or ro.miui.notch = 1 (only 1) mean a notch. */
    @Test
    public void notchBranches() {
        // Only the value "1" counts as a notch; "2" does not.
        ShadowSystemProperties.override("ro.miui.notch", "2");
        assertFalse(plugin.HasNotchInDevice());
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(plugin.HasNotchInDevice());
        // Setting the property back to "0" shows that the heteromorphism feature alone is enough.
        ShadowSystemProperties.override("ro.miui.notch", "0");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(plugin.HasNotchInDevice());
    }

    /** A real-looking phone is no emulator; any one of no light sensor, no dialer, operator "android" makes one. */
    @Test
    public void emulatorBranches() throws Exception {
        // Build values with nothing emulator-like in them, so the remaining checks decide the
        // result.
        ShadowBuild.setFingerprint("acme/p1/p1:15/AP3A/1:user/release-keys");
        ShadowBuild.setModel("P1");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setBrand("acme");
        ShadowBuild.setDevice("p1");
        ShadowBuild.setProduct("p1");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier");
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        // The dialer needs a DIAL filter with the default category and the tel scheme for a dial
        // intent to resolve to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
        // Still an emulator because Robolectric has no light sensor yet.
        assertTrue("no light sensor", plugin.IsEmulator());

        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        // With a light sensor, a dialer and a normal operator name, the device counts as a phone.
        assertFalse(plugin.IsEmulator());
        // Upper-case "ANDROID" still counts, so the operator name is compared without regard to
        // case.
        shadowOf(tm).setNetworkOperatorName("ANDROID");
        assertTrue("operator android", plugin.IsEmulator());
        shadowOf(tm).setNetworkOperatorName("Carrier");
        // The operator is set back first, so removing the dialer alone is what makes it an
        // emulator.
        pm.removeActivity(dialer);
        assertTrue("no dialer", plugin.IsEmulator());
    }
}
