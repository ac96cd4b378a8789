// Stand-in for the Tencent live SDK's TXLivePusher, a camera and encoder: no camera is opened and
// nothing is sent anywhere.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    public TXLivePusher(Context context) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public void setConfig(TXLivePushConfig config) {
    }

    /**
     * The project only ever clears the listener, so no listener type is defined here.
     */
    public void setPushListener(Object pushListener) {
    }

    public void startPusher(String pushUrl) {
    }

    public void stopPusher() {
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public void startCameraPreview(TXCloudVideoView previewView) {
    }

    public void stopCameraPreview(boolean clearLastFrame) {
    }
}
