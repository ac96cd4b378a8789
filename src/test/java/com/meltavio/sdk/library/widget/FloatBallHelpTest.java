/*
 * Robolectric tests for the floating ball and the help pages. startBall fakes a running
 * KeepFloatWindowService and the app as the foreground process, then creates FloatWindowService,
 * whose own thread decides whether the ball shows. That is why state changes are awaited with
 * TestSupport.idleUntil instead of being asserted at once. The ball is shown while a token is set
 * and the app's process is on top, and a click on its move child opens help. Help pages open
 * through OtherViewHandler.show as a dialog whose WebView, id_help_wv, has its loaded URL checked.
 * tearDown destroys the service and waits for its thread, so no test leaks one into the next.
 */
package com.meltavio.sdk.library.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fensaria.handsdk.MainActivity;
import com.fensaria.handsdk.TestSupport;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.view.other.OtherViewHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.List;

/** Job 18: help pages and the floating ball. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallHelpTest {
    /**
     * The application whose token, package name and shadowed system services the tests drive.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startBall, so it stays null in tests that never start the ball, and tearDown
     * checks for that.
     */
    private ServiceController<FloatWindowService> ball;

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (ball != null) {
            ball.destroy();
        }
        // Destroying the service ends the thread that its onCreate started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The service's thread is recognised by its class being nested in FloatWindowService
            // (name prefix "FloatWindowService$"). It gets up to one second to end, and a thread
            // still alive fails the test.
            if (thread.getClass().getName().startsWith(FloatWindowService.class.getName() + "$")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /** Job 18: logged in and on top the ball shows; its click opens help on the resumed game; logout removes it. */
    @Test
    public void ballShowsWhileLoggedInAndItsClickOpensHelp() throws Exception {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        startBall();
        // Waiting, then draining the main looper, gives the service's thread a chance to act
        // before the check that no ball shows without a token.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.isWindowShowing());
        // Setting a token is the only change here, and the ball is then expected to appear once
        // the service's thread notices it.
        AppUtil.setToken(app, "tok-ball");
        assertTrue(TestSupport.idleUntil(FloatWindowManager::isWindowShowing));
        ballView().move.performClick();
        String url = shadowOf(shownWebView(game)).getLastLoadedUrl();
        assertEquals(game, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Only the prefix and the token are checked here. The full query, field by field, is
        // compared in helpPagesLoadTheirUrlsAndHandleErrors.
        assertTrue(url.startsWith(AppConfig.BASE_URL + "/help/help.action?appid=10001&") && url.contains("&token=tok-ball&"));

        // An empty token counts as logged out: the ball must go, and ballView then finds no
        // MoveView attached.
        AppUtil.setToken(app, "");
        assertTrue(TestSupport.idleUntil(() -> !FloatWindowManager.isWindowShowing()));
        assertNull(ballView());
    }

    /** A window the system refuses (no overlay right) is not counted as shown. */
    @Test
    public void refusedBallIsNotShown() {
        WindowManager real = app.getSystemService(WindowManager.class);
        // The proxy throws BadTokenException from addView and forwards every other WindowManager
        // call to the real one.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("no overlay right");
                    }
                    return method.invoke(real, args);
                });
        FloatWindowManager.showBbs(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only WINDOW_SERVICE is redirected, so every other service still comes from the
                // application.
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });
        // showBbs must swallow the refusal (a thrown exception would fail the test) and must not
        // report the window as showing.
        assertFalse(FloatWindowManager.isWindowShowing());
    }

    /** Each key loads its page (only help sends the token); load errors, progress and the page's close call. */
    @Test
    public void helpPagesLoadTheirUrlsAndHandleErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtil.setAppid(activity, "42");
        AppUtil.setToken(activity, "tok-help");
        String device = AppUtil.getDeviceId(activity);
        String base = AppConfig.BASE_URL;
        WebView web = open(activity, "help");
        Dialog help = ShadowDialog.getLatestDialog();
        // The whole URL is compared as one string, so the order of the query fields appid,
        // deviceId, token, sversion and channelId is part of what is checked.
        assertEquals(base + "/help/help.action?appid=42&deviceId=" + device + "&token=tok-help&sversion=1.0.0&channelId=1",
                shadowOf(web).getLastLoadedUrl());
        // An error reported to the WebViewClient (code -2 here) makes the page load the bundled
        // error page from the assets.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "x");
        assertEquals("file:///android_asset/html/nerworkError.html", shadowOf(web).getLastLoadedUrl());
        var chrome = shadowOf(web).getWebChromeClient();
        // Progress below 100 shows a second dialog, distinct from help. Progress 100 hides it
        // again.
        chrome.onProgressChanged(web, 40);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait != help && wait.isShowing());
        chrome.onProgressChanged(web, 100);
        assertFalse(wait.isShowing());
        Object js = shadowOf(web).getJavascriptInterface("usercenter");
        java.lang.reflect.Method okSetting = js.getClass().getMethod("okSetting");
        okSetting.setAccessible(true);
        // okSetting is called through the "usercenter" JavaScript interface by reflection, as the
        // page would call it, and it closes the help dialog. setAccessible lets the call go
        // through even if the interface's class is not public.
        okSetting.invoke(js);
        assertFalse(help.isShowing());

        // serviceItem loads the agreement page with no query at all.
        assertEquals(base + "/help/agreement.action", shadowOf(open(activity, "serviceItem")).getLastLoadedUrl());
        help.dismiss();
        // The forget-password URL carries appid, deviceId, sversion and channelId but no token,
        // unlike help.
        String forget = base + "/account/forgetPassword.action?appid=42&deviceId=" + device + "&sversion=1.0.0&channelId=1";
        assertEquals(forget, shadowOf(open(activity, "forgetpassword")).getLastLoadedUrl());
        help.dismiss();
        // A key that is not known, "other", loads the same forget-password URL.
        assertEquals(forget, shadowOf(open(activity, "other")).getLastLoadedUrl());

        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        open(recreated, "help");
        // Opened from a second activity, the help dialog must wrap that activity and not the one
        // used above.
        assertEquals(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** A drag moves the ball's window (bottom gravity counts upwards) and is no click; a launcher on top removes the ball. */
    @Test
    public void dragMovesTheBallAndTheLauncherOnTopRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No MainActivity is built in this test, so the activity is registered with SdkCache
        // directly.
        SdkCache.getInstance().setActivity(activity);
        AppUtil.setToken(app, "tok-drag");
        startBall();
        assertTrue(TestSupport.idleUntil(FloatWindowManager::isWindowShowing));
        MoveView view = ballView();

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 160, 70);
        touch(view, MotionEvent.ACTION_UP, 160, 70);
        var params = (WindowManager.LayoutParams) view.getLayoutParams();
        // Down at (100,100), then up at (160,70), moves by dx = +60 and dy = -30. With bottom
        // gravity y grows upwards, so the window lands at 60,30 from a start of 0,0.
        assertEquals("60,30", params.x + "," + params.y);
        // After a drag no dialog may open: the drag is not a click.
        assertNull(ShadowDialog.getLatestDialog());
        touch(view, MotionEvent.ACTION_DOWN, 160, 70);
        // Down and up at the same point, with no move between, counts as a click and opens help.
        touch(view, MotionEvent.ACTION_UP, 160, 70);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Registers a home-screen activity, so a process with that package name can be recognised
        // as the launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        onTop("com.example.launcher");
        // With the launcher as the only foreground process the ball must go, and it must return
        // once the app is on top again.
        assertTrue(TestSupport.idleUntil(() -> !FloatWindowManager.isWindowShowing()));
        onTop(app.getPackageName());
        assertTrue(TestSupport.idleUntil(FloatWindowManager::isWindowShowing));
    }

    /**
     * Fakes a running KeepFloatWindowService and the app as the foreground process, then creates
     * the service and delivers one start command (flags 0, start id 1).
     */
    private void startBall() {
        var keep = new ActivityManager.RunningServiceInfo();
        keep.service = new ComponentName(app, KeepFloatWindowService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(keep));
        onTop(app.getPackageName());
        ball = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
    }

    /**
     * Replaces the whole list of running processes with one foreground process of the given name.
     */
    private void onTop(String process) {
        var info = new ActivityManager.RunningAppProcessInfo();
        info.processName = process;
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    /**
     * Scans the views added to the shadowed window manager and returns null when no MoveView is
     * attached.
     */
    private MoveView ballView() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : wm.getViews()) {
            if (view instanceof MoveView) {
                return (MoveView) view;
            }
        }
        return null;
    }

    private static void touch(MoveView view, int action, float x, float y) {
        // Events go to the move child, with down time and event time 0, and the main looper is
        // drained so any handling they post has run before the next step.
        view.move.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the page for key on the given activity and returns the WebView of the dialog that is
     * then showing.
     */
    private static WebView open(Activity activity, String key) {
        OtherViewHandler.getInstance().show(activity, key);
        return shownWebView(activity);
    }

    private static WebView shownWebView(Activity activity) {
        // show posts its work, so the main looper is drained before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(AppUtil.getIdByName("id_help_wv", "id", activity.getPackageName(), activity));
    }
}
