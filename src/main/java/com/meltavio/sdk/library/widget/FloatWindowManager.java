/*
 * Keeps one floating MoveView in the window manager, with all state in static fields shared by
 * every caller. showBbs adds the view if none exists, removeBbsView takes it out, and the update
 * methods relayout it, so the updates act only between a show and a remove. The WindowManager is
 * fetched from the first Context passed in and then cached.
 */
package com.meltavio.sdk.library.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.meltavio.sdk.library.utils.AppUtil;

/**
 * 悬浮窗管理类
 */
public class FloatWindowManager {
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams smallWindowParams;
	private static MoveView moveView;
	public static int screenWidth = 0;
	private static ActivityManager mActivityManager;

	/**
	 * 得到窗口宽度
	 */
	public static int getWidth(Context context) {
		if (mWindowManager == null) {
			mWindowManager = getWindowManager(context);
		}
		Display display = mWindowManager.getDefaultDisplay();
		// Also stored in the public screenWidth field, which keeps the last width read here or in
		// showBbs.
		screenWidth = display.getWidth();
		return screenWidth;
	}

	/**
	 * 显示小悬浮窗，只显示Bbs悬浮窗
	 */
	public static void showBbs(Context context) {
		if (mWindowManager == null) {
			mWindowManager = getWindowManager(context);
		}
		try {
			screenWidth = mWindowManager.getDefaultDisplay().getWidth();
			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
			if (moveView == null) { // 如果窗口为空 *才创建万能悬浮窗
				// The params are built once and reused each time the view is recreated, so a later
				// change to the saved position does not move a recreated window.
				if (smallWindowParams == null) {
					smallWindowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// A TYPE_PHONE window needs overlay permission. If addView fails, the
					// exception is caught and printed below, and moveView is cleared.
					smallWindowParams.type = LayoutParams.TYPE_PHONE;
					smallWindowParams.format = PixelFormat.RGBA_8888;
					smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
					// Saved position codes map to places: 1 is bottom-left, 2 bottom-right, 3
					// top-right, 4 top-left and 5 left middle. Any other value keeps the default
					// gravity.
					if (AppUtil.getIsShowMoveView(context) == 1) {
						smallWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					} else if (AppUtil.getIsShowMoveView(context) == 2) {
						smallWindowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					} else if (AppUtil.getIsShowMoveView(context) == 3) {
						smallWindowParams.gravity = Gravity.RIGHT | Gravity.TOP;
					} else if (AppUtil.getIsShowMoveView(context) == 4) {
						smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
					} else if (AppUtil.getIsShowMoveView(context) == 5) {
						smallWindowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					}
					smallWindowParams.x = 0;
					smallWindowParams.y = 0;
				}
				moveView = new MoveView(context);
				moveView.initView();
				// A click on the window is forwarded to MoveView's move child, which is made
				// visible first.
				moveView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moveView.move.setVisibility(View.VISIBLE);
						moveView.move.performClick();
					}
				});
				/** 设置控件大小 **/
				smallWindowParams.width = LayoutParams.WRAP_CONTENT;
				smallWindowParams.height = LayoutParams.WRAP_CONTENT;
				moveView.setParams(smallWindowParams);
				mWindowManager.addView(moveView, smallWindowParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was added, so the next call tries again.
			moveView = null;
		}
	}

	public static void removeBbsView(Context context) {
		if (moveView != null) {
			try {
				if (mWindowManager == null) {
					mWindowManager = getWindowManager(context);
				}
				mWindowManager.removeView(moveView);
				// Cleared only after removeView succeeds. If removeView throws, the field keeps
				// the view and showBbs will not add another.
				moveView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能说明：立即刷新悬浮窗布局。
	 */
	public static void updateSize(boolean isUpdataWindow) {
		if (moveView == null)
			return;
		// mWindowManager is set whenever moveView is non-null, because showBbs sets it before
		// creating the view.
		mWindowManager.updateViewLayout(moveView, smallWindowParams);
	}

	/**
	 * 检查MoveView是否存在
	 */
	public static boolean isWindowShowing() {
		return moveView != null;
	}

	/**
	 * 更新显示位置
	 * 
	 * @param mParams
	 */
	public static void updateWindow(LayoutParams mParams) {
		try {
			mWindowManager.updateViewLayout(moveView, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
