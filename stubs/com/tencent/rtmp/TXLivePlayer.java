// Stand-in for the Tencent live SDK's TXLivePlayer: remembers what it is told to play and how,
// so a test can read it back. Nothing connects anywhere and no video is decoded.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Not thread-safe; use it from one thread, as the project does.
 */
public class TXLivePlayer {

    /**
     * Receives the frame asked for by snapshot.
     */
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private TXCloudVideoView playerView;
    private Surface surface;
    private ITXLivePlayListener playListener;
    private boolean hardwareDecode;
    private boolean mute;
    private String playUrl;
    private int playType;
    private boolean playing;
    private boolean paused;

    /**
     * The context is not used.
     */
    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView playerView) {
        this.playerView = playerView;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * The listener is kept but never called.
     */
    public void setPlayListener(ITXLivePlayListener playListener) {
        this.playListener = playListener;
    }

    public void enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Records the url and type and counts as playing, not paused.
     */
    public void startPlay(String playUrl, int playType) {
        this.playUrl = playUrl;
        this.playType = playType;
        playing = true;
        paused = false;
    }

    /**
     * Only has an effect while playing.
     */
    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    /**
     * Stops playing. The last url and type stay readable.
     */
    public void stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
    }

    /**
     * Nothing is ever recorded, so there is nothing to stop.
     */
    public void stopRecord() {
    }

    /**
     * No frame is ever decoded, so the listener gets null at once, on the calling thread.
     */
    public void snapshot(ITXSnapshotListener listener) {
        if (listener != null) {
            listener.onSnapshot(null);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayType() {
        return playType;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public ITXLivePlayListener getPlayListener() {
        return playListener;
    }

    public TXCloudVideoView getPlayerView() {
        return playerView;
    }
}
