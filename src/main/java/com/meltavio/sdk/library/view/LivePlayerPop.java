/*
 * A full-screen popup that, on a tap of its start control, creates a TXLivePusher, starts pushing
 * to a fixed RTMP address and shows the camera preview in the popup's own video view. The pusher
 * field is the only live state: the click handler creates it once, and the dismiss listener stops
 * preview and push and clears it, so a tap after reopening starts a fresh push. A static helper
 * also turns a Bitmap into PNG bytes.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.AppUtil;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayOutputStream;

public class LivePlayerPop extends PopupWindow
{

	private Context mContext;
	private View view;
	private SdkResultCallBack sdkResultCallBack;
	private LivePlayerPop sharePop;
	private String TAG = "SharePop";
	private TXLivePusher txLivePusher;

	public LivePlayerPop(final Activity activity,SdkResultCallBack sdkResultCallBack) {
		this.mContext = activity;
    	this.sdkResultCallBack = sdkResultCallBack;
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Layouts, view ids and styles are passed to AppUtil.getIdByName as a name, a resource
		// type and a package, not as R constants.
		this.view = inflater.inflate(	AppUtil.getIdByName("hand_share_select2", "layout", mContext.getPackageName(), mContext), null);

		view.findViewById(AppUtil.getIdByName("startPush", "id", activity.getPackageName(), activity)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(activity, "直播", Toast.LENGTH_LONG).show();
				// One push per popup: a second tap leaves the running one as it is.
				if (txLivePusher != null) {
					return;
				}
				txLivePusher = new TXLivePusher(activity);

				// The push starts before the preview is attached, and the preview view is looked
				// up in the inflated layout on each new push.
				txLivePusher.startPusher("rtmp://203.0.113.10/livestream/YOUR_STREAM_KEY");
				TXCloudVideoView mCaptureView = (TXCloudVideoView)(view.findViewById(AppUtil.getIdByName("video_view","id",activity.getPackageName(),activity)));
				txLivePusher.startCameraPreview(mCaptureView); //mCaptureView 为摄像头预览画面的 View
			}
		});

		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		// Closing the popup ends its push and camera preview.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (txLivePusher != null) {
					txLivePusher.stopCameraPreview(true);
					txLivePusher.stopPusher();
					txLivePusher = null;
				}
			}
		});


        // Matching the parent in both directions makes the popup cover the screen, and focusable
        // lets it take key events.
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);

		// 设置弹出窗体动画效果
        this.setAnimationStyle(AppUtil.getIdByName("hand_share_pop_anim", "style", mContext.getPackageName(), mContext));
   		
	}
	
	
	public View getMainID() {	
		return view.findViewById(AppUtil.getIdByName("id_sdk_share_main_view", "id", mContext.getPackageName(), mContext));
	}

	public void setSharePop(LivePlayerPop pop){
		this.sharePop = pop;
	}

	/**
	 * Compresses to PNG, a lossless format that ignores the quality value of 100. With needRecycle
	 * true the bitmap is recycled after compression, so the caller must not draw or reuse it
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
	     
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
