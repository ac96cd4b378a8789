package com.meltavio.sdk.library.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fensaria.handsdk.MainActivity;
import com.fensaria.handsdk.TestSupport;
import com.meltavio.sdk.library.app.SdkHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

/** Job 19: live player and pushers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveTest.LastPlayer.class, LiveTest.LastPusher.class})
public class LiveTest {

    /** The views keep their stand-ins private: these shadows note the last one made. */
    @Implements(TXLivePlayer.class)
    public static class LastPlayer {
        static TXLivePlayer last;
        @RealObject TXLivePlayer real;

        @Implementation
        protected void __constructor__(Context context) {
            last = real;
        }
    }

    @Implements(TXLivePusher.class)
    public static class LastPusher {
        static TXLivePusher last;
        @RealObject TXLivePusher real;

        @Implementation
        protected void __constructor__(Context context) {
            last = real;
        }
    }

    @Before
    public void setUp() {
        TestSupport.fresh();
        LastPlayer.last = null;
        LastPusher.last = null;
    }

    /** Job 19: gameLivePlayer after init opens the player over the game; the back key closes it, once. */
    @Test
    public void gameLivePlayerOpensAndBackClosesIt() {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        SdkHandler.getInstance().gameLivePlayer(game, 1, "ext", null);
        assertEquals(before + 1, content.getChildCount());
        TXCloudVideoView video = content.getChildAt(before).findViewById(id(game, "video_view"));
        TXLivePlayer player = LastPlayer.last;
        assertEquals("rtmp://liveplay.example/live/stream_a 5", player.getPlayUrl() + " " + player.getPlayType());
        assertTrue(player.isPlaying());
        assertSame(video, player.getPlayerView());

        assertFalse(SdkHandler.getInstance().onBackPressed(game));
        assertEquals(before, content.getChildCount());
        assertFalse(player.isPlaying());
        assertTrue(video.isDestroyed());
        assertFalse(SdkHandler.getInstance().onBackPressed(game));
    }

    /** startPublishRtmp shows its preview and pushes with the watermark/pause config; stop ends both; the pop's startPush previews in its own view. */
    @Test
    public void pushersStartWithTheirConfigAndPreview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        var pusherView = new TXLivePusherView();
        assertTrue(pusherView.startPublishRtmp(activity, 1, "rtmp://ignored", null));
        assertEquals(1, content.getChildCount());
        TXLivePusher pusher = LastPusher.last;
        assertTrue(pusher.isPushing());
        assertTrue(pusher.getPushUrl().startsWith("rtmp://livepush.example/live/stream_c?"));
        assertEquals(4, pusher.getVideoQuality());
        assertSame(content.getChildAt(0).findViewById(id(activity, "video_view")), pusher.getPreviewView());
        assertTrue(pusher.isPreviewing());
        var c = pusher.getConfig();
        assertTrue(c.getWatermark() != null && c.getPauseImg() != null && c.isNearestIP() && !c.isPureAudioPush());
        assertEquals("10,10,300,5,3", c.getWatermarkX() + "," + c.getWatermarkY() + "," + c.getPauseTime() + "," + c.getPauseFps() + "," + c.getPauseFlag());
        pusherView.stopRtmpPublish();
        assertFalse(pusher.isPushing());
        assertFalse(pusher.isPreviewing());

        var pop = new LivePlayerPop(activity, null);
        pop.showAtLocation(content, Gravity.BOTTOM, 0, 0);
        var popView = pop.getContentView();
        popView.findViewById(id(activity, "startPush")).performClick();
        assertEquals("直播", ShadowToast.getTextOfLatestToast());
        assertTrue(LastPusher.last.isPushing());
        assertEquals("rtmp://203.0.113.10/livestream/YOUR_STREAM_KEY", LastPusher.last.getPushUrl());
        assertSame(popView.findViewById(id(activity, "video_view")), LastPusher.last.getPreviewView());
    }

    /** TXLivePlayerView_test plays its fixed stream into a TextureView layout; getLIveWay maps 1-4 to 1, else -1. */
    @Test
    public void testPlayerPlaysAndLiveWayRule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        var view = new TXLivePlayerView_test();
        assertTrue(view.initData(activity, 2, "rtmp://ignored", null));
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).findViewById(id(activity, "video_view")) instanceof TextureView);
        TXLivePlayer player = LastPlayer.last;
        assertEquals("rtmp://liveplay.example/live/stream_b 5", player.getPlayUrl() + " " + player.getPlayType());
        assertTrue(player.isPlaying() && player.isHardwareDecode());
        assertSame(view, player.getPlayListener());

        StringBuilder ways = new StringBuilder();
        for (int way = -1; way <= 5; way++) {
            ways.append(TXLivePPViewCommon.getLIveWay(way)).append(' ');
        }
        assertEquals("-1 -1 1 1 1 1 -1 ", ways.toString());
    }

    private static int id(Activity activity, String name) {
        return AppUtil.getIdByName(name, "id", activity.getPackageName(), activity);
    }
}
