// Stand-in for the Tencent live SDK's TXLivePlayer, a renderer: nothing connects anywhere and no
// video is decoded.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView playerView) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setSurface(Surface surface) {
    }

    public void setPlayListener(ITXLivePlayListener playListener) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setMute(boolean mute) {
    }

    public void startPlay(String playUrl, int playType) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stopPlay(boolean clearLastFrame) {
    }

    public void stopRecord() {
    }

    /**
     * This stub never calls the listener, so code that waits on onSnapshot gets no bitmap, whereas
     * the SDK hands the captured frame to onSnapshot.
     */
    public void snapshot(ITXSnapshotListener listener) {
    }
}
