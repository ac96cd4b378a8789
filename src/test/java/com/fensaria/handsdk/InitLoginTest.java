/*
 * Drives the game's plug-in under Robolectric through SDK init, login, account change and account
 * switch. It checks results only through the MeltaVioSdk log tag, toasts, the SdkServer's recorded
 * request parameters and the UnityPlayer.messages list. Each test begins from TestSupport.fresh()
 * and usually from startGame(), which builds MainActivity and idles until an init answer is
 * logged. login() and await() note the message count before a call, so only messages sent after it
 * are matched. PayLifecycleTest imports these static helpers, so their behaviour matters beyond
 * this class.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (SDK init), 3 (login) and 4 (change and switch account). */
@RunWith(RobolectricTestRunner.class)
public class InitLoginTest {
    /**
     * The exact text NullSdk reports when no adapter class could be learned; it appears both as a
     * toast and as the msg of a login answer.
     */
    private static final String NULL_SDK = "NullSdk-初始化失败,请退出重进";
    /**
     * Set again in every setUp; its lastParams gives the parameters of the latest request to a
     * path.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        // fresh() resets shared state and returns the server the SDK talks to; the failure test
        // calls it again mid-test to start each case over.
        server = TestSupport.fresh();
    }

    /** Job 2: handsdk_init (run by the first resume) reaches MeltaVioSdk.gameInit, whose success marks the plug-in initialised. */
    @Test
    public void initSucceedsOnce() {
        startGame();
        // The init answer must carry the manifest's app id; passing the answer as the assertion
        // message shows its full text if it doesn't.
        assertTrue(initAnswer(), initAnswer().contains("appid=10001"));
        // An explicit init after the one run by resume must not reach gameInit a second time, so
        // the exact log line still counts 1.
        handsdkPlugin.getInst().handsdk_init();
        assertEquals(1, logCount("-------gameInit---------"));
    }

    /** Job 2's failure paths: no adapter -> NullSdk reports its message and init stays open; activation down or garbled -> failure. */
    @Test
    public void initFailuresAreReported() throws Exception {
        Robolectric.buildActivity(NoAssetsActivity.class).setup();
        // setup() runs the first resume, whose init fails on the unreadable assets and shows the
        // NullSdk toast.
        assertEquals(NULL_SDK, ShadowToast.getTextOfLatestToast());
        handsdkPlugin.getInst().handsdk_init();
        // Two toasts means the explicit call tried again; had the failed init been marked done, no
        // second toast would show and the count would be 1.
        assertEquals("a failed init must not count as done", 2, ShadowToast.shownToastCount());
        JSONObject login = login(13);
        assertEquals(0, login.getInt("code"));
        assertEquals(NULL_SDK, login.getString("msg"));

        TestSupport.fresh();
        // The activation request to this base URL is expected to fail, which makes init answer
        // error -1.
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        startGame();
        assertEquals("gameInit：+error-1msg：初始化失败", initAnswer());

        TestSupport.fresh();
        // initAnswer returns the first matching line, so without this clear the previous case's
        // failure line would match at once and prove nothing about the garbled reply.
        ShadowLog.clear();
        AppConfig.BASE_URL = TestSupport.garbledServer();
        startGame();
        assertEquals("gameInit：+error-1msg：初始化失败", initAnswer());
    }

    /** Job 3: handsdk_login(13) answers Unity with the account and the game's app id. */
    @Test
    public void loginAnswersTheAccount() throws Exception {
        MainActivity game = startGame().get();
        JSONObject user = login(13);
        // The login type is sent to /api/login as a string.
        assertEquals("13", server.lastParams("/api/login").get("type"));
        assertFalse(user.getString("token").isEmpty());
        assertFalse(user.getString("userName").isEmpty());
        assertEquals("10001", user.getString("realAppID"));
        // The token is stored where AppUtil_OuterAccess reads it and the user id in SdkCache; the
        // switch-account and real-name tests rely on that cached id.
        assertEquals(user.getString("token"), AppUtil_OuterAccess.getToken(game));
        assertEquals(user.getString("userid"), SdkCache.getInstance().getUserId());
    }

    /** Job 3's rules: type 0 needs a stored type (else 1001), takes it after a login; a network error answers code -1. */
    @Test
    public void loginTypeZeroAndNetworkError() throws Exception {
        startGame();
        // With no earlier login there is no stored type, so type 0 answers code 1001 with the
        // return-to-login message.
        JSONObject none = login(0);
        assertEquals(1001, none.getInt("code"));
        assertEquals("回到登录页面", none.getString("msg"));
        login(13);
        // After a type-13 login, type 0 reuses the stored type, and the server again sees 13.
        assertTrue(login(0).has("token"));
        assertEquals("13", server.lastParams("/api/login").get("type"));

        // Changing BASE_URL after init is enough to make the next login's request fail.
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        JSONObject down = login(13);
        assertEquals(-1, down.getInt("code"));
        assertEquals("网络异常，请重试", down.getString("msg"));
    }

    /** Job 4: handsdk_changeAccount clears the token and tells Unity the user logged out. */
    @Test
    public void changeAccountLogsOut() throws Exception {
        MainActivity game = startGame().get();
        login(13);
        int from = UnityPlayer.messages.size();
        handsdkPlugin.getInst().handsdk_changeAccount();
        assertEquals("user logout", await(from, "SXSDKLogoutCallback"));
        // Changing the account leaves an empty token, not null.
        assertEquals("", AppUtil_OuterAccess.getToken(game));
    }

    /** Job 4's rule: the switch-account listener fires only when a login brings another user than the last one. */
    @Test
    public void switchAccountOnlyForAnotherUser() throws Exception {
        startGame();
        int from = UnityPlayer.messages.size();
        login(13);
        login(13);
        // Two logins by the same user send no logout callback at all.
        assertNull(find(from, "SXSDKLogoutCallback"));
        // Overwriting the cached user id makes the next login's user differ from the last one,
        // which is what fires the switch.
        SdkCache.getInstance().setUserId("another-account");
        from = UnityPlayer.messages.size();
        login(13);
        assertEquals("user SwitchAccount", await(from, "SXSDKLogoutCallback"));
    }

    /** The game with assets it can't read, so the dispatcher can't learn its adapter class. */
    public static class NoAssetsActivity extends MainActivity {
        @Override
        public AssetManager getAssets() {
            throw new IllegalStateException("no assets");
        }
    }

    /** Opens the game and waits for the SDK's init answer (success or failure). */
    static ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("no init answer", TestSupport.idleUntil(() -> initAnswer() != null));
        return game;
    }

    /**
     * Returns the first MeltaVioSdk line that starts with the gameInit prefix, success or error,
     * or null when there is none.
     */
    static String initAnswer() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MeltaVioSdk")) {
            if (item.msg.startsWith("gameInit：")) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Counts exact matches only, so lines that merely contain the text are not counted.
     */
    private static int logCount(String msg) {
        return (int) ShadowLog.getLogsForTag("MeltaVioSdk").stream().filter(item -> item.msg.equals(msg)).count();
    }

    /**
     * Parses the SXSDKLoginCallback text as JSON, so failure answers also come back as objects
     * with code and msg.
     */
    static JSONObject login(int type) throws Exception {
        int from = UnityPlayer.messages.size();
        handsdkPlugin.getInst().handsdk_login(type);
        return new JSONObject(await(from, "SXSDKLoginCallback"));
    }

    /** Idles until a message to that Unity method comes at or after index from; returns its text. */
    static String await(int from, String method) {
        // idleUntil's result is ignored here; the assertNotNull below then fails with a message
        // naming the missing method.
        TestSupport.idleUntil(() -> find(from, method) != null);
        String msg = find(from, method);
        assertNotNull("no " + method, msg);
        return msg;
    }

    /**
     * Each message is an array whose index 1 is the Unity method and index 2 its text; returns the
     * first match at or after from, locking the list while scanning as the other readers do.
     */
    static String find(int from, String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = from; i < UnityPlayer.messages.size(); i++) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }
}
