/*
 * A loading dialog that the back key and outside touches cannot close. Its style, layout, image
 * drawable and view ids are all looked up by resource name in the host package through
 * AppUtil.getIdByName. The views are bound in onCreate, so setContent works only after the dialog
 * has been shown, and dismiss() is the way to close it.
 */
package com.meltavio.sdk.library.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavio.sdk.library.utils.AppUtil;

public class WaitProgressDialog extends ProgressDialog {
	private int count = 0;
	private TextView mLoadingTv;
	private String mLoadingTip;
	private String oldLoadingTip;
	private AnimationDrawable mAnimation;
	private ImageView mImageView;
	private int mResid;
	private Context mContext;
	private static volatile WaitProgressDialog instance = null;

	public WaitProgressDialog(Context context, int loadingTipResId) {
		super(
				context,
				AppUtil.getIdByName(
						"hand_WaitProgressDialog", "style",
						context.getPackageName(), context));
		mContext = context;
		// Stores the id's decimal digits, not the text the id refers to: an id of 42 gives "42".
		mLoadingTip = "" + loadingTipResId;
		mResid = AppUtil.getIdByName("hand_progress_wait_loading", "drawable",
				context.getPackageName(), context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();

	}

	private void initData() {

	}

	public void setContent(String string) {
		// mLoadingTv is null until initView runs from onCreate, so a call before the first show
		// throws a NullPointerException.
		mLoadingTv.setText(string);
	}

	private void initView() {
		setContentView(AppUtil.getIdByName("hand_progress_dialog", "layout",
				mContext.getPackageName(), mContext));
		// 布局中消息文本和图片的资源 id，按名称在宿主包中查找
		mLoadingTv = (TextView) findViewById(AppUtil.getIdByName("id_progress_dialog_text", "id",
				mContext.getPackageName(), mContext));
		mImageView = (ImageView) findViewById(AppUtil.getIdByName("id_progress_dialog_image", "id",
				mContext.getPackageName(), mContext));
	}

	@Override
	public void onBackPressed() {
		// 拦截物理返回键，不做处理。
		return;
	}
}
