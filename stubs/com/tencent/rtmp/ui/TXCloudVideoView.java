// Stand-in for the Tencent live SDK's TXCloudVideoView: a plain FrameLayout that inflates from
// layout XML and records its resume, pause and destroy calls. Nothing is drawn into it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Starts neither resumed nor paused. Use it on the UI thread, like any view.
 */
public class TXCloudVideoView extends FrameLayout {

    private boolean resumed;
    private boolean paused;
    private boolean destroyed;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        resumed = true;
        paused = false;
    }

    public void onPause() {
        resumed = false;
        paused = true;
    }

    public void onDestroy() {
        resumed = false;
        paused = false;
        destroyed = true;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
