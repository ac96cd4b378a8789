/*
 * Plays a live stream in a view layered over the host activity's window, through one shared
 * instance. initData inflates the player layout, binds a TXLivePlayer to its TXCloudVideoView with
 * this object as play listener, registers a call-state listener that mutes the player during
 * calls, starts playback and adds the layout to the window. The host forwards its lifecycle
 * callbacks: onResume and onStop resume or pause either the player or the view depending on
 * mCurrentPlayUrlType, and onBackPressed and onDestroy remove the layout, stop playback and
 * unregister the call listener. onNetStatus stores the reported video size in fields that initData
 * reads for its layout margin.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class TXLivePlayerView implements ITXLivePlayListener {
    private final static String TAG = TXLivePlayerView.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object; it is assigned only once, so the same instance and its fields serve
     * every initData call.
     */
    private static volatile TXLivePlayerView instance = null;
    /**
     * Replaced on each initData; also used as the Toast context in onNetStatus and as the context
     * for the snapshot ImageView.
     */
    private Activity livePlayerActivity;
    private int liveWay;
    private View livePlayerLayoutView;
    private Window window;
    private TXLivePlayer mLivePlayer;
    private boolean mVideoPlaying;// 播放状态
    /**
     * Set by initData to livePlayerUrlType[2], i.e. 5; onResume and onStop compare it against 2,
     * 3, 4 and 6 to choose between the player and the view.
     */
    private int mCurrentPlayUrlType;// 拉流地址类型
    private TXCloudVideoView mPlayerView;// 腾讯播放器角色
    // 拉流地址类型
    private int[] livePlayerUrlType = {0, 1, 5, 3};
    private TXLivePlayConfig txLivePlayConfig;
    private TXPhoneStateListener mPhoneListener;
    private int[] livePlayerRendermodes = {0, 1};
    private int[] livePlayerRenderRotations = {0, 270};

    /**
     * Strategy codes accepted by setCacheStrategy; initData passes CACHE_STRATEGY_AUTO, and any
     * other value leaves the config untouched.
     */
    private final int CACHE_STRATEGY_FAST = 1;  //极速
    private final int CACHE_STRATEGY_SMOOTH = 2;  //流畅
    private final int CACHE_STRATEGY_AUTO = 3;  //自动

    private TXLivePlayerView() {
    }

    public static TXLivePlayerView getInstance() {
        // The lock is taken only while no instance exists; the second check inside it stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TXLivePlayerView.class) {// 线程安全的单例模式
                if (instance == null) {
                    instance = new TXLivePlayerView();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化播放器和播放器界面
     *
     * @param activity
     * @param liveWay
     * @param url
     */
    public boolean initData(final Activity activity, int liveWay, String url, SdkResultCallBack sdkResultCallBack) {
        // Fields set here belong to the shared instance and are overwritten by the next initData
        // call.
        livePlayerActivity = activity;
        this.liveWay = liveWay;
        LayoutInflater inflater = LayoutInflater.from(livePlayerActivity);
        // Layout and view ids come from AppUtil.getIdByName by name and type in the activity's
        // package; the inflated root has no parent until addContentView below.
        livePlayerLayoutView = inflater.inflate(AppUtil.getIdByName("hand_layout_txliveplayerview", "layout",
                livePlayerActivity.getPackageName(), livePlayerActivity), null);

        mPlayerView = (TXCloudVideoView) livePlayerLayoutView.findViewById(AppUtil.getIdByName("video_view", "id",
                livePlayerActivity.getPackageName(), livePlayerActivity));
        mLivePlayer = new TXLivePlayer(activity);
        // Binding the view and registering this object as listener before startPlay lets this
        // instance's onNetStatus and onPlayEvent receive the first callbacks.
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.enableHardwareDecode(true);// 硬解
        //来电静音
        try {
            // The listener holds the player weakly; setup runs inside try so that a failure in the
            // telephony lookup or registration is logged to file and playback still starts, only
            // without call muting.
            mPhoneListener = new TXPhoneStateListener(mLivePlayer);
            TelephonyManager tm = (TelephonyManager) livePlayerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            AppUtil_OuterAccess.writeLog2File("TXLivePlayerView  initData==" + e.getMessage(), 0);
            e.printStackTrace();
        }
        // 播放固定地址，不使用传入的 url
        String flvUrl = "rtmp://liveplay.example/live/stream_a";
        // The config is filled and applied before startPlay; with CACHE_STRATEGY_AUTO the cache
        // time auto-adjusts between 1 and 5.
        txLivePlayConfig = new TXLivePlayConfig();
        setCacheStrategy(txLivePlayConfig, CACHE_STRATEGY_AUTO);
        mLivePlayer.setConfig(txLivePlayConfig);
        // Index 2 of {0, 1, 5, 3} gives 5, which is not among 2, 3, 4 and 6, so onResume and
        // onStop take their mPlayerView branch.
        mCurrentPlayUrlType = livePlayerUrlType[2];
        mLivePlayer.startPlay(flvUrl, mCurrentPlayUrlType);
        // Without this flag onResume does nothing; onDestroy does not clear it.
        mVideoPlaying = true;
        window = activity.getWindow();
        // 按屏幕高度调整视频视图的宽度和上边距
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
        // pusherViewHeight is assigned only in onNetStatus, so this uses the last reported height,
        // 0 before any report: with a DeviceConfig.getHpi value of 1920, a height of 1280 gives a
        // top margin of -640 and a height of 0 gives -1920; the width is set to that same getHpi
        // value.
        videoViewLayoutParams.topMargin = -Math.abs(pusherViewHeight - DeviceConfig.getHpi(livePlayerActivity));
        videoViewLayoutParams.width = DeviceConfig.getHpi(livePlayerActivity);
        mPlayerView.setLayoutParams(videoViewLayoutParams);
        LinearLayout.LayoutParams layoutParamsM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                17.0f);// 确定其布局、宽高、权重等位置属性，层叠关系
        mPlayerView.setClickable(true);
        // The layout is stacked over the window's existing content; onBackPressed later reads its
        // parent to remove it.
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

    /**
     * Acts only after initData set mVideoPlaying; types 2, 3, 4 and 6 resume the player itself,
     * and any other type, including the 5 set by initData, resumes the view; the null checks make
     * it a no-op after onDestroy.
     */
    public void onResume(Activity activity) {
        if (mVideoPlaying) {
            if (mCurrentPlayUrlType == 2 || mCurrentPlayUrlType == 3
                    || mCurrentPlayUrlType == 4 || mCurrentPlayUrlType == 6) {
                if (mLivePlayer != null) {
                    mLivePlayer.resume();
                }
            } else {
                if (mPlayerView != null) {
                    mPlayerView.onResume();
                }
            }
        }
    }

    public void onPause(Activity activity) {

    }

    /**
     * Mirror of onResume without the mVideoPlaying check: pauses the player for types 2, 3, 4 and
     * 6, otherwise pauses the view.
     */
    public void onStop(Activity activity) {
        if (mCurrentPlayUrlType == 2 || mCurrentPlayUrlType == 3
                || mCurrentPlayUrlType == 4 || mCurrentPlayUrlType == 6) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        } else {
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
        }
    }

    /**
     * Fields are nulled after release so that later lifecycle calls skip them; the call listener
     * is unregistered with LISTEN_NONE on the same listener object that initData passed to listen.
     */
    public void onDestroy(Activity activity) {
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        txLivePlayConfig = null;
        if (mPhoneListener != null) {
            TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Reads the parent from the layout added by initData, so it needs a prior initData whose
     * layout is still attached; the layout is detached before onDestroy releases the player and
     * view, and false is returned.
     */
    public boolean onBackPressed(Activity activity) {
        FrameLayout parent = (FrameLayout) livePlayerLayoutView.getParent();
        parent.removeView(livePlayerLayoutView);
        onDestroy(activity);
        return false;
    }

    /**
     * Last video size reported through onNetStatus; initData reads pusherViewHeight for the view's
     * top margin.
     */
    int pusherViewWidth, pusherViewHeight;

    @Override
    public void onNetStatus(Bundle bundle) {
        pusherViewWidth = bundle.getInt("VIDEO_WIDTH");
        pusherViewHeight = bundle.getInt("VIDEO_HEIGHT");
        Toast.makeText(livePlayerActivity, pusherViewWidth + "===视频分辨率===" + pusherViewHeight +
                        "=======" + (pusherViewHeight > DeviceConfig.getHpi(livePlayerActivity) ? pusherViewHeight - DeviceConfig.getHpi(livePlayerActivity) : 0) +
                        "=====" + DeviceConfig.getHpi(livePlayerActivity),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
    }

    /**
     * The listener is detached before stopping so that no callbacks reach this object during or
     * after the stop.
     */
    private void stopPlayRtmp() {
        if (mLivePlayer != null) {
            mLivePlayer.stopRecord();
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    /**
     * FAST pins the auto-adjusted cache time at 1, SMOOTH turns auto-adjust off with a fixed cache
     * time of 5, AUTO lets it adjust between 1 and 5; any other code leaves the config as it was.
     */
    public void setCacheStrategy(TXLivePlayConfig txLivePlayConfig, int nCacheStrategy) {
        if (nCacheStrategy == CACHE_STRATEGY_FAST) {   //极速
            txLivePlayConfig.setAutoAdjustCacheTime(true);
            txLivePlayConfig.setMinAutoAdjustCacheTime(1);
            txLivePlayConfig.setMaxAutoAdjustCacheTime(1);
            return;
        } else if (nCacheStrategy == CACHE_STRATEGY_SMOOTH) { // 流畅
            txLivePlayConfig.setAutoAdjustCacheTime(false);
            txLivePlayConfig.setCacheTime(5);
            return;
        } else if (nCacheStrategy == CACHE_STRATEGY_AUTO) { // 自动
            txLivePlayConfig.setAutoAdjustCacheTime(true);
            txLivePlayConfig.setMinAutoAdjustCacheTime(1);
            txLivePlayConfig.setMaxAutoAdjustCacheTime(5);
            return;
        }
    }

    // 播放器截屏、显示
    private void livePlayerSnapshot() {
        // The bitmap arrives in the callback; a non-null one is shown in an ImageView added
        // directly to the activity's WindowManager at full width and height, above the window
        // content, and a null one is ignored.
        mLivePlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                if (bmp != null) {
                    ImageView imageView = new ImageView(livePlayerActivity);
                    imageView.setBackground(new BitmapDrawable(bmp));
                    WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                    wl.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    livePlayerActivity.getWindowManager().addView(imageView, wl);
                }
            }
        });
    }

    /**
     * on LivePlayerInit to listener phone state
     */
    class TXPhoneStateListener extends PhoneStateListener {
        /**
         * Weak so that the listener, registered with the telephony service, does not keep the
         * player reachable; once the player is collected each callback does nothing.
         */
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
}
