// Stand-in for the Tencent live SDK's TXLivePushConfig: takes the push settings and keeps none.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {

    public void setWatermark(Bitmap watermark, int x, int y) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseImg(Bitmap pauseImg) {
    }

    public void setPauseFlag(int pauseFlag) {
    }

    public void enableNearestIP(boolean enable) {
    }

    public void enablePureAudioPush(boolean enable) {
    }
}
