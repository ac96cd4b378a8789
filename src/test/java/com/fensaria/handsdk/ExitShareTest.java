/*
 * Robolectric tests for the exit dialog and for sharing. Each test starts from TestSupport.fresh
 * and a fully set-up MainActivity, and drives the plugin singleton or raw key events. Results are
 * read from Robolectric shadows: the latest AlertDialog, the next started activity, and the
 * UnityPlayer.messages list that records messages sent to Unity. Button clicks go through a helper
 * that runs the main looper idle, so dialog callbacks have finished before any assertion.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** Jobs 7 and 8: the exit dialog and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ExitShareTest {
    private MainActivity activity;
    /**
     * The same singleton that the game's Unity side calls.
     */
    private handsdkPlugin plugin;

    @Before
    public void setUp() {
        // Clears state left by earlier tests, so dialogs and Unity messages from them can't leak
        // into these assertions.
        TestSupport.fresh();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = handsdkPlugin.getInst();
    }

    /** Job 7: showExit and the back key open the SDK's exit dialog; cancel keeps the game, confirm finishes it. */
    @Test
    public void exitDialog() {
        // The plugin call and the back key are expected to open the same kind of dialog.
        plugin.handsdk_showExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog but must leave the activity running.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // onKeyDown returning true shows the activity consumed the back key and did not fall
        // through to its default finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Each request builds a new dialog rather than reusing the dismissed one.
        assertNotSame(dialog, second);
        // Confirm finishes the activity.
        click(second, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Other keys open no dialog; the dialog can't be dismissed without a choice, so an answer always comes. */
    @Test
    public void onlyBackOpensAndDialogNeedsAChoice() {
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // No dialog may exist after a volume key, which holds only because setUp started from a
        // clean state.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the dialog itself must not close it.
        dialog.onBackPressed();
        // Runs any dismiss that was posted to the main looper before the showing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work a click posts to the main looper, so dialog callbacks finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 8: a share app gets title, description + url and the image; Unity hears success. */
    @Test
    public void share() throws Exception {
        // Without a registered app that accepts ACTION_SEND, the share fails; the second test
        // covers that case.
        addShareApp();
        File image = new File(activity.getCacheDir(), "shot.png");
        // Only the file's existence matters here; its contents are never checked.
        Files.write(image.toPath(), new byte[] {1, 2});
        plugin.handsdk_shareByWx(1, 0, 2, "Big catch", "I caught a shark", "https://game.example/s", "icon", image.getPath());
        // The result goes to Unity through the SX_WeChatShareNotificationCallback method as a JSON
        // message.
        assertEquals("{\"share\":\"分享已发起\"}", lastShareMessage());
        Intent send = sharedIntent();
        assertEquals("Big catch", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The description and the url are joined with one space.
        assertEquals("I caught a shark https://game.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image is attached as a file Uri built from its path.
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("image/*", send.getType());
    }

    /** Nothing that can share gives "ShareByWx err:"; a missing image file shares text only. */
    @Test
    public void shareWithoutAppOrImage() throws Exception {
        String missing = new File(activity.getCacheDir(), "none.png").getPath();
        // Called with no share app registered and a path to a file that does not exist.
        plugin.handsdk_shareByWx(1, 0, 2, "T", "D", "https://u", "icon", missing);
        // Failure sends Unity a plain "ShareByWx err:" prefix instead of JSON.
        assertEquals("ShareByWx err:没有可以分享的应用", lastShareMessage());
        // On failure no chooser or other activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        addShareApp();
        plugin.handsdk_shareByWx(1, 0, 2, "T", "D", "https://u", "icon", missing);
        Intent send = sharedIntent();
        // A missing image file drops the stream extra instead of failing the share.
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());
    }

    private void addShareApp() throws Exception {
        ComponentName app = new ComponentName("com.example.share", "com.example.share.Share");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(app, filter);
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a system chooser, so the real send intent sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /**
     * Returns the message of the last send to the share callback method, or null when there was
     * none. Each entry's element 1 is the method name and element 2 the message.
     */
    private static String lastShareMessage() {
        String last = null;
        // The list is locked while it is read, because messages may be added from another thread.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals("SX_WeChatShareNotificationCallback")) {
                    last = m[2];
                }
            }
        }
        return last;
    }
}
