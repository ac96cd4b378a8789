/*
 * Plays a live stream into a TextureView's Surface instead of a TXCloudVideoView, and scales that
 * view to the video's aspect ratio. initData inflates the layout, installs a
 * SurfaceTextureListener that creates a Surface for the player when the texture becomes available
 * and releases it when the texture is destroyed, starts playback of the given url and adds the
 * layout over the window. onPlayEvent toasts every event code and, on the resolution-change event,
 * passes the new size to adjustView. The host forwards lifecycle callbacks, of which onResume,
 * onPause and onDestroy act.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.LogUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import java.lang.ref.WeakReference;

/**
 * 直播
 */
public class TXLivePlayerView_test implements ITXLivePlayListener {
    private final static String TAG = TXLivePlayerView_test.class.getSimpleName();
    private Activity livePlayerActivity;
    private int liveWay;
    private boolean mVideoPlaying;// 播放状态
    /**
     * Not assigned in this class, so it keeps 0, which is outside 2, 3, 4 and 6; onResume and
     * onPause therefore leave the player untouched.
     */
    private int mPlayUrlType;// 拉流地址类型
    private TXLivePlayer mLivePlayer;

    private int[] livePlayerUrlType = {0, 1, 5, 3};
    private TXLivePlayConfig txLivePlayConfig;
    /**
     * Render target; mSurface wraps its SurfaceTexture while that texture exists and is null
     * otherwise.
     */
    private TextureView mTextureView;
    private Surface mSurface;

    private int[] livePlayerRendermodes = {0, 1};
    private int[] livePlayerRenderRotations = {0, 270};

    private PhoneStateListener mPhoneListener = null;
    /**
     * The url and type 5 (index 2 of livePlayerUrlType) go straight to startPlay, and true is
     * returned on every path that completes.
     */
    public boolean initData(final Activity activity, int liveWay, String url, SdkResultCallBack sdkResultCallBack) {
        livePlayerActivity = activity;
        this.liveWay = liveWay;
        LayoutInflater inflater = LayoutInflater.from(livePlayerActivity);
        View livePlayerLayoutView = inflater.inflate(AppUtil.getIdByName("hand_share_select2_test", "layout",
                livePlayerActivity.getPackageName(), livePlayerActivity), null);
        mTextureView = (TextureView) livePlayerLayoutView.findViewById(AppUtil.getIdByName("video_view", "id",
                livePlayerActivity.getPackageName(), livePlayerActivity));
        mLivePlayer = new TXLivePlayer(activity);
        mLivePlayer.enableHardwareDecode(true);// 硬解
        // The texture becomes available only once the view is attached to a window and laid out,
        // which follows addContentView below, so the Surface reaches the player through this
        // callback rather than during initData itself.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Toast.makeText(livePlayerActivity, width + "======" + height, Toast.LENGTH_LONG).show();
                LogUtil.i(TAG, width + "======" + height);
                // Each newly available texture gets its own Surface, so a texture recreated after
                // being destroyed hands the player a fresh one.
                mSurface = new Surface(surface);
                mLivePlayer.setSurface(mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The Surface made for this texture is released, and returning true lets the
                // TextureView release the SurfaceTexture.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Registered before startPlay so onPlayEvent sees the first events, including the
        // resolution change that triggers adjustView.
        mLivePlayer.setPlayListener(this);
        txLivePlayConfig = new TXLivePlayConfig();
        mLivePlayer.startPlay(url, livePlayerUrlType[2]);
        mVideoPlaying = true;
        Window window = activity.getWindow();
        LinearLayout.LayoutParams layoutParamsM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                17.0f);// 确定其布局、宽高、权重等位置属性，层叠关系
        mTextureView.setClickable(true);
        mLivePlayer.setSurface(mSurface);
        window.addContentView(livePlayerLayoutView, layoutParamsM);// 加布局文件

        return true;
    }

    public boolean checkPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://")
                && !playUrl.startsWith("https://")
                && !playUrl.startsWith("rtmp://")
                && !playUrl.startsWith("/"))) {
            return false;
        }
        return true;
    }

    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onResume(Activity activity) {
        if (mVideoPlaying) {
            if (mPlayUrlType == 2 || mPlayUrlType == 3
                    || mPlayUrlType == 4 || mPlayUrlType == 6) {
                if (mLivePlayer != null) {
                    mLivePlayer.resume();
                }
            }
        }
    }

    /**
     * Same type test as onResume, pausing instead; unlike onResume it does not look at
     * mVideoPlaying.
     */
    public void onPause(Activity activity) {
        if (mPlayUrlType == 2 || mPlayUrlType == 3
                || mPlayUrlType == 4 || mPlayUrlType == 6) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        }
    }

    public void onStop(Activity activity) {

    }

    /**
     * Stops playback and drops the references; the Surface itself is released by
     * onSurfaceTextureDestroyed, not here.
     */
    public void onDestroy(Activity activity) {
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        if (mTextureView != null) {
            mTextureView = null;
        }
        txLivePlayConfig = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        Toast.makeText(livePlayerActivity,event + "",Toast.LENGTH_LONG).show();
        // 视频分辨率改变
        if (event == 2009) {
            int width = bundle.getInt("EVT_PARAM1", 0);
            int height = bundle.getInt("EVT_PARAM2", 0);
            Toast.makeText(livePlayerActivity,width + "===onPlayEvent===" + height,Toast.LENGTH_LONG).show();
            adjustView(width, height, 0, 1);
        }
    }

    /**
     * The listener is cleared before stopping, so no further onPlayEvent toasts or adjustView
     * calls arrive.
     */
    private void stopPlayRtmp() {
        if (mLivePlayer != null) {
            mLivePlayer.stopRecord();
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    /**
     * Static, so it keeps no reference to the enclosing object; the player is held weakly, muted
     * for RINGING and OFFHOOK, unmuted for IDLE, and ignored once collected.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<TXLivePlayer> mPlayer;

        public TXPhoneStateListener(TXLivePlayer player) {
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePlayer player = mPlayer.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null)
                        player.setMute(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null)
                        player.setMute(true);
                    break;
            }
        }
    }

    private void adjustView(int videoWidth, int videoHeight, int rotation, int mRenderMode) {
        // The early return keeps a zero video size out of the divisions below.
        if ((0 == videoWidth) || (0 == videoHeight)) {
            return;
        }
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();

        // adjust width and height according to rotation
        if (rotation == 90 || rotation == 270) {
            // For rotation 90 or 270 the view's width and height are swapped with three XORs, so
            // the fit is computed against the rotated box; a 1080x1920 view becomes 1920x1080.
            viewWidth ^= viewHeight;
            viewHeight ^= viewWidth;
            viewWidth ^= viewHeight;
        }

        // Scale that makes the video exactly as wide as the view; each branch compares the video
        // height at that scale with the view height.
        float mScaleRatio = viewWidth / (float) videoWidth;
        int showWidth;
        int showHeight;
        // Mode 1 keeps the whole video inside the view; the other mode fills the view and lets one
        // side overflow. Example: view 1080x1920, video 1280x720, ratio 0.84375, scaled height
        // 607.5 below 1920, so mode 1 shows 1080x607 and mode 0 shows 3413x1920 (1280*1920/720
        // with integer division).
        if (mRenderMode == 1) { // adjust resolution
            if (viewHeight > videoHeight * mScaleRatio) {
                showWidth = viewWidth;
                showHeight = (int) (videoHeight * mScaleRatio);
            } else {
                showWidth = videoWidth * viewHeight / videoHeight;
                showHeight = viewHeight;
            }
        } else { // adjust full screen
            if (viewHeight > videoHeight * mScaleRatio) {
                showWidth = videoWidth * viewHeight / videoHeight;
                showHeight = viewHeight;
            } else {
                showWidth = viewWidth;
                showHeight = (int) (videoHeight * mScaleRatio);
            }
        }
        mTextureView.setRotation(rotation);
        // Scales are relative to the view's current unrotated size, so the 1080x607 case on a
        // 1080x1920 view gives scaleX 1.0 and scaleY about 0.316.
        mTextureView.setScaleX(showWidth / (float) mTextureView.getWidth());
        mTextureView.setScaleY(showHeight / (float) mTextureView.getHeight());
    }
}
