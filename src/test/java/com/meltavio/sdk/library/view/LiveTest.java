/*
 * Robolectric tests for the SDK's live-video views. The game live player is opened through
 * SdkHandler over a MainActivity's content and closed by the back key. The RTMP pusher view and
 * LivePlayerPop are also checked, along with the test player view and the getLIveWay mapping.
 * Every view is looked up by resource name through id(), so the checks depend only on the id names
 * "video_view" and "startPush".
 */
package com.meltavio.sdk.library.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fensaria.handsdk.MainActivity;
import com.fensaria.handsdk.TestSupport;
import com.meltavio.sdk.library.app.SdkHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: live player and pushers. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /** Job 19: gameLivePlayer after init opens the player over the game; the back key closes it, once. */
    @Test
    public void gameLivePlayerOpensAndBackClosesIt() {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The count is taken first so that the next assertion checks that exactly one view was
        // added, whatever children MainActivity already has.
        int before = content.getChildCount();
        SdkHandler.getInstance().gameLivePlayer(game, 1, "ext", null);
        assertEquals(before + 1, content.getChildCount());
        // The player is appended at index before, the last position, and its layout must hold a
        // TXCloudVideoView under the video_view id.
        assertTrue(content.getChildAt(before).findViewById(id(game, "video_view")) instanceof TXCloudVideoView);

        // Both back presses return false, and only the first changes the child count, so "once" is
        // checked through the count and not through the return value.
        assertFalse(SdkHandler.getInstance().onBackPressed(game));
        assertEquals(before, content.getChildCount());
        assertFalse(SdkHandler.getInstance().onBackPressed(game));
    }

    /** startPublishRtmp shows its preview layout; the pop shows and its startPush click toasts. */
    @Test
    public void pushersShowTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A plain Activity starts with an empty content view, so the pusher's preview layout is
        // expected to be its only child.
        assertTrue(new TXLivePusherView().startPublishRtmp(activity, 1, "rtmp://localhost/live/push", null));
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).findViewById(id(activity, "video_view")) instanceof TXCloudVideoView);

        var pop = new LivePlayerPop(activity, null);
        pop.showAtLocation(content, Gravity.BOTTOM, 0, 0);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(id(activity, "startPush")).performClick();
        // The startPush click is checked only through the text of the latest toast.
        assertEquals("直播", ShadowToast.getTextOfLatestToast());
    }

    /** TXLivePlayerView_test plays into a TextureView layout; getLIveWay maps 1-4 to 1, else -1. */
    @Test
    public void testPlayerShowsAndLiveWayRule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(new TXLivePlayerView_test().initData(activity, 2, "rtmp://localhost/live/play", null));
        assertEquals(1, content.getChildCount());
        // This player fills video_view with a TextureView, where the pusher above used a
        // TXCloudVideoView.
        assertTrue(content.getChildAt(0).findViewById(id(activity, "video_view")) instanceof TextureView);

        StringBuilder ways = new StringBuilder();
        // The range -1..5 covers both edges of 1-4: way 0 gives -1, ways 1 to 4 give 1 and way 5
        // gives -1, which builds the seven-entry string below.
        for (int way = -1; way <= 5; way++) {
            ways.append(TXLivePPViewCommon.getLIveWay(way)).append(' ');
        }
        assertEquals("-1 -1 1 1 1 1 -1 ", ways.toString());
    }

    /**
     * Resolves a view id by its name with the resource type "id" in the activity's own package.
     */
    private static int id(Activity activity, String name) {
        return AppUtil.getIdByName(name, "id", activity.getPackageName(), activity);
    }
}
