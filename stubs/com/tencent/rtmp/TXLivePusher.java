// Stand-in for the Tencent live SDK's TXLivePusher: remembers where it is told to push, its
// settings and its preview view, so a test can read them back. No camera is opened and nothing
// is sent anywhere.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Not thread-safe; use it from one thread, as the project does.
 */
public class TXLivePusher {

    private TXLivePushConfig config;
    private int videoQuality;
    private boolean adjustBitrate;
    private boolean adjustResolution;
    private Object pushListener;
    private String pushUrl;
    private boolean pushing;
    private boolean paused;
    private TXCloudVideoView previewView;
    private boolean previewing;

    /**
     * The context is not used.
     */
    public TXLivePusher(Context context) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.videoQuality = quality;
        this.adjustBitrate = adjustBitrate;
        this.adjustResolution = adjustResolution;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    /**
     * The project only ever clears the listener, so no listener type is defined here; whatever is
     * passed is kept and never called.
     */
    public void setPushListener(Object pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Records the url and counts as pushing, not paused.
     */
    public void startPusher(String pushUrl) {
        this.pushUrl = pushUrl;
        pushing = true;
        paused = false;
    }

    /**
     * Stops pushing. The last url stays readable.
     */
    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    /**
     * Only has an effect while pushing.
     */
    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public void startCameraPreview(TXCloudVideoView previewView) {
        this.previewView = previewView;
        previewing = true;
    }

    /**
     * Stops the preview. The last preview view stays readable.
     */
    public void stopCameraPreview(boolean clearLastFrame) {
        previewing = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public TXCloudVideoView getPreviewView() {
        return previewView;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
