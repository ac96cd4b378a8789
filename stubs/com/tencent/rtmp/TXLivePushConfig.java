// Stand-in for the Tencent live SDK's TXLivePushConfig: keeps the push settings it is given so a
// test can read them back.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {

    private Bitmap watermark;
    private int watermarkX;
    private int watermarkY;
    private int pauseTime;
    private int pauseFps;
    private Bitmap pauseImg;
    private int pauseFlag;
    private boolean nearestIP;
    private boolean pureAudioPush;

    public void setWatermark(Bitmap watermark, int x, int y) {
        this.watermark = watermark;
        this.watermarkX = x;
        this.watermarkY = y;
    }

    public void setPauseImg(int time, int fps) {
        this.pauseTime = time;
        this.pauseFps = fps;
    }

    public void setPauseImg(Bitmap pauseImg) {
        this.pauseImg = pauseImg;
    }

    public void setPauseFlag(int pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    public void enableNearestIP(boolean enable) {
        this.nearestIP = enable;
    }

    public void enablePureAudioPush(boolean enable) {
        this.pureAudioPush = enable;
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    public int getWatermarkX() {
        return watermarkX;
    }

    public int getWatermarkY() {
        return watermarkY;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public int getPauseFps() {
        return pauseFps;
    }

    public Bitmap getPauseImg() {
        return pauseImg;
    }

    public int getPauseFlag() {
        return pauseFlag;
    }

    public boolean isNearestIP() {
        return nearestIP;
    }

    public boolean isPureAudioPush() {
        return pureAudioPush;
    }
}
