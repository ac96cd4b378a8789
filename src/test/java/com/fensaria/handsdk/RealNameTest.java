/*
 * Tests real-name verification along two routes: the game's dialog reached through handsdkPlugin,
 * and RealNameAuthViewHandler and MeltaVioSdk's map route called directly. idCard builds ID
 * numbers with a valid check character for any birth date; flipping its last character gives a
 * number the server rejects. A birth date one day short of eighteen years ago yields age 17 and
 * status 0, and exactly eighteen years ago yields 18 and status 1. Every route logs in with type
 * 13 first, because the verification requests carry the cached user id.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.fensaria.handsdk.TestSupport.Answer;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.view.RealNameAuthViewHandler;
import com.meltavio.sdk.library.widget.ProgressDialog;
import com.meltavio.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;

/** Job 10: real-name verification, from the game's call and from MeltaVioSdk's map path. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private SdkServer server;
    /**
     * Set in each test; view() resolves ids through this activity's resources, so it must be set
     * before any dialog lookup.
     */
    private Activity activity;

    @Before
    public void setUp() {
        server = TestSupport.fresh();
    }

    /** Valid 18-character ID number (ISO 7064 MOD 11-2 check character) for that birth date. */
    static String idCard(LocalDate birth) {
        // Six area digits, eight date digits and "123" make the 17-character body; for example, a
        // birth date of 2007-03-09 puts "20070309" at positions 7 to 14.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 picks the check character from this table: remainder 0 gives
        // '1' and remainder 2 gives 'X'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Looks views up by resource name, so the test needs no generated R ids from the SDK library.
     */
    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Returns the first message for the method, not the newest, which is why the test clears the
     * list before asking again.
     */
    private static String unity(String method) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }

    /**
     * Fills both fields, then clicks submit; the handler reads the fields at click time.
     */
    private void submit(Dialog dialog, String name, String id) {
        this.<TextView>view(dialog, "id_layout_view_realname_auth_et_realname").setText(name);
        this.<TextView>view(dialog, "id_layout_view_realname_auth_et_idcardnum").setText(id);
        view(dialog, "id_layout_view_realname_auth_iv_submit").performClick();
    }

    /** Job 10: login, GoToUserIdCardInputDialog, empty-field toasts, submit, answer to Unity; then a verified user. */
    @Test
    public void gameRealNameDialogReportsTheVerifiedAge() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        handsdkPlugin.getInst().handsdk_login(13);
        // The login must finish first, because the dialog's judge request sends the cached user
        // id.
        assertTrue(TestSupport.idleUntil(() -> unity("SXSDKLoginCallback") != null));
        String userId = new JSONObject(unity("SXSDKLoginCallback")).getString("userid");

        handsdkPlugin.getInst().GoToUserIdCardInputDialog();
        // The dialog appears only after the server answers, so the test idles until a dialog with
        // a submit view exists.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && view(ShadowDialog.getLatestDialog(), "id_layout_view_realname_auth_iv_submit") != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(userId, server.lastParams("/api/judgeRealNameAuth").get("userId"));

        // Counts earlier realNameNew requests, so the empty-field submits can be shown to send
        // nothing.
        int sent = Collections.frequency(server.paths(), "/api/realNameNew");
        // A single space counts as an empty name, so the name is trimmed before the check.
        submit(dialog, " ", "11010519491231002X");
        assertEquals("姓名不能为空哦", ShadowToast.getTextOfLatestToast());
        submit(dialog, "张三", "");
        assertEquals("身份证号码不能为空哦", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Collections.frequency(server.paths(), "/api/realNameNew"));

        // This ID's date digits give a birth date of 1949-12-31, from which the expected age below
        // is worked out.
        submit(dialog, "张三", "11010519491231002X");
        Dialog wait = ShadowDialog.getLatestDialog();
        // A progress dialog is shown on top while the request runs.
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        assertTrue(TestSupport.idleUntil(() -> unity("SX_GoToUserIdCardInputDialogCallback") != null));
        int age = Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears();
        JSONObject answer = new JSONObject(unity("SX_GoToUserIdCardInputDialogCallback"));
        assertEquals(1, answer.getInt("status"));
        assertEquals(age, answer.getInt("age"));
        assertEquals(userId, server.lastParams("/api/realNameNew").get("userId"));
        assertTrue(TestSupport.idleUntil(() -> !dialog.isShowing() && !wait.isShowing()));

        // Cleared because unity() would otherwise return the first answer again.
        UnityPlayer.messages.clear();
        handsdkPlugin.getInst().GoToUserIdCardInputDialog();
        assertTrue(TestSupport.idleUntil(() -> unity("SX_GoToUserIdCardInputDialogCallback") != null));
        answer = new JSONObject(unity("SX_GoToUserIdCardInputDialogCallback"));
        assertEquals(1, answer.getInt("status"));
        assertEquals(age, answer.getInt("age"));
        // An already verified user gets the answer at once, and the input dialog is not shown
        // again.
        assertFalse(dialog.isShowing());
    }

    /** The view's rules: missing age fails with realNameAuth, server errors keep it open, 17 -> 0, 18 -> 1, close. */
    @Test
    public void viewHandlerRules() {
        // A plain Activity suffices here, and login goes through the library's own SdkHandler.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer login = new Answer();
        com.meltavio.sdk.library.app.SdkHandler.getInstance().gameLogin(activity, 13, login);
        assertTrue(TestSupport.idleUntil(login::done));
        RealNameAuthViewHandler handler = RealNameAuthViewHandler.getInstance();

        Answer query = new Answer();
        handler.auth(activity, query);
        assertTrue(TestSupport.idleUntil(query::done));
        // Querying before any verification fails with code 1.
        assertEquals(Integer.valueOf(1), query.code);

        // Eighteen years before today; one day later makes the user 17 by one day.
        LocalDate eighteen = LocalDate.now().minusYears(18);
        String minor = idCard(eighteen.plusDays(1));
        Answer first = new Answer();
        handler.show(activity, first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Swaps the last character for '1' or '0', whichever differs, giving an invalid check
        // character.
        submit(dialog, "李四", minor.substring(0, 17) + (minor.endsWith("0") ? "1" : "0"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        // A server error closes only the wait dialog: the input dialog stays open and the callback
        // is not called.
        assertFalse(wait.isShowing());
        assertFalse(first.done());

        submit(dialog, "李四", minor);
        assertTrue(TestSupport.idleUntil(() -> first.done() && !dialog.isShowing()));
        assertEquals(0, first.bundle.getInt("status"));
        assertEquals(17, first.bundle.getInt("age"));

        Answer second = new Answer();
        handler.show(activity, second);
        // Showing again reuses the same dialog, with the ID field emptied.
        assertTrue(dialog.isShowing());
        assertEquals("", this.<TextView>view(dialog, "id_layout_view_realname_auth_et_idcardnum").getText().toString());
        submit(dialog, "李四", idCard(eighteen));
        assertTrue(TestSupport.idleUntil(second::done));
        assertEquals(1, second.bundle.getInt("status"));
        assertEquals(18, second.bundle.getInt("age"));

        Answer closed = new Answer();
        handler.show(activity, closed);
        view(dialog, "id_layout_view_realname_auth_iv_close").performClick();
        // Closing answers code 0 right away, without idling.
        assertEquals(Integer.valueOf(0), closed.code);
        assertFalse(dialog.isShowing());

        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        handler.show(recreated, new Answer());
        // The handler builds the dialog on the newer activity instead of reusing the one tied to
        // the earlier activity.
        assertEquals(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** MeltaVioSdk through the dispatcher: map with idName/idCard -> type 2, empty values -> type 1, failures 1003/1002. */
    @Test
    public void mapPathTypesAndFailureCodes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.meltavio.mutisdk.library.game.SdkHandler sdk = com.meltavio.mutisdk.library.game.SdkHandler.getInstance();
        sdk.getGamePublishChannel(activity);
        Answer login = new Answer();
        sdk.gameLogin(activity, 13, login);
        assertTrue(TestSupport.idleUntil(login::done));

        // Empty values mean a query (type 1); status -1 because this user has not been verified
        // yet.
        Answer query = map(sdk, "", "");
        assertEquals(1, query.bundle.getInt("type"));
        assertEquals(-1, query.bundle.getInt("status"));

        String minor = idCard(LocalDate.now().minusYears(18).plusDays(1));
        Answer bad = map(sdk, "王五", minor.substring(0, 17) + (minor.endsWith("0") ? "1" : "0"));
        // A wrong check character comes back as failure 1003 with the server's message.
        assertEquals(Integer.valueOf(1003), bad.code);
        assertEquals("身份证号码有误", bad.msg);

        Answer sent = map(sdk, "王五", minor);
        assertEquals(2, sent.bundle.getInt("type"));
        assertEquals(0, sent.bundle.getInt("status"));
        assertEquals(17, sent.bundle.getInt("age"));
        assertEquals("王五", server.lastParams("/api/realNameNew").get("name"));

        // After verification, the same query answers status 0 and the stored age 17.
        query = map(sdk, "", "");
        assertEquals(1, query.bundle.getInt("type"));
        assertEquals(0, query.bundle.getInt("status"));
        assertEquals(17, query.bundle.getInt("age"));

        // Switching to a user id the server doesn't know makes the query fail with 1002.
        SdkCache.getInstance().setUserId("1");
        Answer unknown = map(sdk, "", "");
        assertEquals(Integer.valueOf(1002), unknown.code);
        assertEquals("用户不存在", unknown.msg);
        Answer noMap = new Answer();
        // A null map answers code 0 without showing any dialog.
        sdk.goToUserIdCardInputDialog(activity, null, noMap);
        assertTrue(TestSupport.idleUntil(noMap::done));
        assertEquals(Integer.valueOf(0), noMap.code);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Puts both keys in the map even when empty, since empty values are what select the query
     * type.
     */
    private Answer map(com.meltavio.mutisdk.library.game.SdkHandler sdk, String name, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("idName", name);
        map.put("idCard", id);
        Answer rec = new Answer();
        sdk.goToUserIdCardInputDialog(activity, map, rec);
        assertTrue(TestSupport.idleUntil(rec::done));
        return rec;
    }
}
