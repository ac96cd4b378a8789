/*
 * Publishes the device camera to a live stream url and shows the camera preview in a layout
 * layered over the host activity's window. startPublishRtmp builds a TXLivePusher and its config,
 * with a watermark and a pause image, starts pushing, points the camera preview at the layout's
 * TXCloudVideoView and adds the layout to the window. The host forwards lifecycle callbacks:
 * onResume and onStop resume or pause the preview view and, while mVideoPublish is set, the
 * pusher; stopRtmpPublish stops preview and push and clears that flag.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.AppUtil;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;

/**
 * 直播
 */
public class TXLivePusherView {
    private Activity livePusherActivity;
    private int liveWay;
    /**
     * Set by startPublishRtmp and cleared by stopRtmpPublish; onResume and onStop touch the pusher
     * only while it is true.
     */
    private boolean mVideoPublish;
    private TXLivePusher txLivePusher;
    private TXCloudVideoView mLivePusherView;
    /**
     * Always returns true. Pushes to url; the sdkResultCallBack argument is not read.
     */
    public boolean startPublishRtmp(final Activity activity, int liveWay, String url, SdkResultCallBack sdkResultCallBack) {
        livePusherActivity = activity;
        this.liveWay = liveWay;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View livePusherLayoutView = inflater.inflate(AppUtil.getIdByName("hand_layout_txlivepusherview", "layout",
                livePusherActivity.getPackageName(), livePusherActivity), null);
        txLivePusher = new TXLivePusher(activity);
        txLivePusher.setVideoQuality(
                4,
                false,
                false);
        TXLivePushConfig mLivePushConfig = new TXLivePushConfig();
        // The watermark is decoded with the default screen-density scaling and placed at 10, 10;
        // the pause image below goes through decodeResource instead.
        mLivePushConfig.setWatermark(BitmapFactory.decodeResource(activity.getResources(), AppUtil.getIdByName("watermark", "drawable",
                livePusherActivity.getPackageName(), livePusherActivity)), 10, 10);
        mLivePushConfig.setPauseImg(300, 5);
        Bitmap bitmap = decodeResource(activity.getResources(), AppUtil.getIdByName("pause_publish", "drawable",
                livePusherActivity.getPackageName(), livePusherActivity));
        mLivePushConfig.setPauseImg(bitmap);
        mLivePushConfig.setPauseFlag(3);
        mLivePushConfig.enableNearestIP(true);//加速器开关
        mLivePushConfig.enablePureAudioPush(false);
        // The config is applied before startPusher, and the preview view is looked up from the
        // inflated layout only after pushing has started.
        txLivePusher.setConfig(mLivePushConfig);
        txLivePusher.startPusher(url);
        mVideoPublish = true;
        mLivePusherView = (TXCloudVideoView) livePusherLayoutView.findViewById(AppUtil.getIdByName("video_view", "id",
                livePusherActivity.getPackageName(), livePusherActivity));
        txLivePusher.startCameraPreview(mLivePusherView);
        Window window = activity.getWindow();
        LinearLayout.LayoutParams layoutParamsM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                17.0f);// 确定其布局、宽高、权重等位置属性，层叠关系
        livePusherLayoutView.setClickable(true);
        window.addContentView(livePusherLayoutView, layoutParamsM);// 加布局文件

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

    private Bitmap decodeResource(Resources resources, int id) {
        // The raw stream is opened and closed only to fill value with the resource's density; an
        // IOException is printed and leaves the density at its default.
        TypedValue value = new TypedValue();
        try {
            resources.openRawResource(id, value).close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Targeting the resource's own density stops BitmapFactory from rescaling to the screen: a
        // 100-pixel image in a 320 dpi folder stays 100 pixels on a 480 dpi screen instead of
        // becoming 150.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }


    /**
     * Needs a prior startPublishRtmp, since txLivePusher is used without a null check; clearing
     * mVideoPublish makes later onResume and onStop skip the pusher while still resuming or
     * pausing the view.
     */
    public void stopRtmpPublish() {
        txLivePusher.stopCameraPreview(true);
        txLivePusher.stopPusher();
        txLivePusher.setPushListener(null);
        mVideoPublish = false;
    }

    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onResume(Activity activity) {
        if (mLivePusherView != null) {
            mLivePusherView.onResume();
        }
        if (mVideoPublish) {
            if (txLivePusher != null) {
                txLivePusher.resumePusher();
            }
        }
    }

    public void onPause(Activity activity) {

    }

    /**
     * Pausing happens here because onPause is empty: the view is paused whenever it exists, and
     * the pusher only while publishing.
     */
    public void onStop(Activity activity) {
        if (mLivePusherView != null) {
            mLivePusherView.onPause();
        }
        if (mVideoPublish) {
            if (txLivePusher != null) {
                txLivePusher.pausePusher();
            }
        }
    }

    public void onDestroy(Activity activity) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }
}
