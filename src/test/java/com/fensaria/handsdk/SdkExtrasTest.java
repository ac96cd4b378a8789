/*
 * Drives three calls on the app-layer SdkHandler inside a MainActivity built by Robolectric: the
 * voice instance, goToMarket and onBackPressed. Each test resets static state first and fetches
 * the handler only after the activity is set up. The market test uses Robolectric's package
 * manager. With nothing able to open a market: VIEW intent, the callback gets a failure message
 * and no activity starts. Once a matching activity is registered, the success bundle carries the
 * channel id and the started intent points at the app's own package.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkHandler;
import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.voice.SdkVoiceClosed;
import com.shouxin.hwby.mi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 20: the lower SdkHandler's voice, market and back-key calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {
    private MainActivity activity;
    private SdkHandler sdk;

    @Before
    public void setUp() {
        // This must run before the activity is built, because building it resumes MainActivity and
        // so starts work against the singletons being reset here.
        TestSupport.fresh();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdk = SdkHandler.getInstance();
    }

    /** Voice is closed; the store page opens when a store can take it, else failure; back with no player is not consumed. */
    @Test
    public void voiceMarketAndBack() {
        assertTrue(sdk.getSdkVoiceInstance() instanceof SdkVoiceClosed);
        assertFalse(sdk.onBackPressed(activity));

        // A one-slot array lets the anonymous callback store either the success Bundle or the
        // failure message; each assertion below casts it according to which branch is expected.
        Object[] answer = new Object[1];
        SdkResultCallBack cb = new SdkResultCallBack() {
            public void onSuccess(Bundle bundle) {
                answer[0] = bundle;
            }

            public void onFailture(int code, String msg) {
                answer[0] = msg;
            }
        };
        // The answer is checked straight after the call with no looper idling, so in the failure
        // case the callback has to fire before goToMarket returns.
        sdk.goToMarket(activity, "1", cb);
        assertEquals("没有可用的应用市场", answer[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The filter is ACTION_VIEW plus CATEGORY_DEFAULT plus scheme "market"; an implicit
        // startActivity intent only resolves to activities that declare the default category, so
        // all three are needed for the store to match.
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(store, filter);
        sdk.goToMarket(activity, "1", cb);
        assertEquals("1", ((Bundle) answer[0]).getString("channelId"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The URI carries the app's package name, not the "1" passed as the channel id.
        assertEquals(Uri.parse("market://details?id=com.shouxin.hwby.mi"), opened.getData());
    }

    /** Back closes an open live player without consuming the key; a second back finds nothing to close. */
    @Test
    public void backClosesAnOpenLivePlayer() {
        // The live player is opened with 0, an empty string and a null callback; its video_view
        // must exist in the activity so that back has something to close.
        sdk.gameLivePlayer(activity, 0, "", null);
        assertNotNull(activity.findViewById(R.id.video_view));
        // Back removes the player but still returns false, so the key is not consumed and goes on
        // to the activity.
        assertFalse(sdk.onBackPressed(activity));
        assertNull(activity.findViewById(R.id.video_view));
        assertFalse(sdk.onBackPressed(activity));
    }
}
