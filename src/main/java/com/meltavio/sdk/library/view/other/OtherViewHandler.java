/*
 * Shows a full-screen, left-anchored dialog holding a WebView, which loads one of several server
 * pages chosen by a page key. show records the key, builds the dialog when none exists or the
 * Activity differs, and then shows it. The show listener calls helpViewDialogOnCreate, which
 * configures the WebView and loads the page. The dialog, view, Activity and key fields are shared
 * between these steps, and page JavaScript can close the dialog through the bridge named
 * usercenter.
 */
package com.meltavio.sdk.library.view.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.widget.ProgressDialog;

/**
 * Process-wide singleton. The dialog, its view and its Activity are built on the first show and
 * reused by later calls from the same Activity; another Activity gets a new dialog.
 */
public class OtherViewHandler {

	private static volatile OtherViewHandler instance = null;
	private Dialog otherViewDialog;
	private View otherView;
	private Activity otherViewActivity;
	private String shownPage;

	private OtherViewHandler() {
	}


	public static OtherViewHandler getInstance() {
		if (instance == null) {
			synchronized (OtherViewHandler.class) {
				if (instance == null) {
					instance = new OtherViewHandler();
				}
			}
		}
		return instance;
	}

	public void show(Activity activity,String pageKey) {
		// Stored before show() because the show listener reads this field rather than a captured
		// copy, so a reused dialog loads the key passed in this call.
		shownPage = pageKey;
		// Activities are compared by reference, so a new Activity instance, even one of the same
		// class, gets a new dialog, view and set of listeners.
		if (otherViewDialog == null || otherViewActivity != activity) {
			otherViewActivity = activity;
			otherViewDialog = new Dialog(activity, AppUtil.getIdByName("hand_WaitProgressDialog", "style", activity.getPackageName(), activity));
			otherView = LayoutInflater.from(activity).inflate(AppUtil.getIdByName("hand_layout_helpviewhandler", "layout", activity.getPackageName(), activity), null);
			otherViewDialog.setContentView(otherView);
			otherViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			otherViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					helpViewDialogOnCreate(shownPage);
				}
			});
			Window window = otherViewDialog.getWindow();
			window.setWindowAnimations(AppUtil.getIdByName(
					"hand_settingview_dialogAnimation", "style",
					activity.getPackageName(), activity));
			window.setGravity(Gravity.LEFT);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			// The size is fixed from the display metrics when the dialog is built, so a reused
			// dialog keeps that size.
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeigh = dm.heightPixels;
			lp.width = screenWidth;
			lp.height = screenHeigh;
			window.setAttributes(lp);
		}

		otherViewDialog.show();
	}

	/**
	 * Runs on every show, so the WebView gets fresh clients and settings each time before it loads
	 * the page for the key. A null or unknown key loads nothing and leaves the previous content.
	 */
	public void helpViewDialogOnCreate(String pageKey) {
		WebView id_help_wv = (WebView) otherView
				.findViewById(AppUtil.getIdByName(
						"id_help_wv", "id",
						otherViewActivity.getPackageName(),
						otherViewActivity));
		id_help_wv.setWebViewClient(new WebViewClient());
		// Each show creates a new client, and with it a new lazily built progress dialog. That
		// dialog is shown on every progress update with the percentage as its message, and it is
		// dismissed once progress reaches 100.
		id_help_wv.setWebChromeClient(new WebChromeClient() {

			ProgressDialog progressDialog;

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(otherViewActivity, newProgress, true);
				}
				progressDialog.show();
				progressDialog.setMessage(newProgress + "");
				if (newProgress == 100) {
					progressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		WebSettings webSettings = id_help_wv.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setJavaScriptEnabled(true);
		// Replaces the plain client set above; on any load error it swaps in a bundled asset page.
		id_help_wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				view.loadUrl("file:///android_asset/html/nerworkError.html");

			}

		});

		id_help_wv.addJavascriptInterface(new LoginJs(),"usercenter");
		if (pageKey != null) {
			if (pageKey.equals("help")) {
				// The help page is the only one that passes the stored token; the forgot-password
				// page sends the same parameters without it, and the agreement page sends none.
				id_help_wv.loadUrl(AppConfig.BASE_URL + "/help/help.action?appid=" + AppUtil.getAppid(otherViewActivity) + "&deviceId=" + AppUtil.getDeviceId(otherViewActivity) + "&token=" + AppUtil.getToken(otherViewActivity) + "&sversion="+ DeviceConfig.getSdkVersion() + "&channelId=" + AppUtil.getChannelId(otherViewActivity));
			}
			if (pageKey.equals("serviceItem")) {
				id_help_wv.loadUrl(AppConfig.BASE_URL  + "/help/agreement.action");
			}
			if (pageKey.equals("forgetpassword")) {
				id_help_wv.loadUrl(AppConfig.BASE_URL  + "/account/forgetPassword.action?appid=" + AppUtil.getAppid(otherViewActivity) + "&deviceId=" + AppUtil.getDeviceId(otherViewActivity) + "&sversion=" + DeviceConfig.getSdkVersion() + "&channelId=" + AppUtil.getChannelId(otherViewActivity));
			}
		}
	}
	
	/**
	 * Exposed to page JavaScript as usercenter. okSetting lets the loaded page close the dialog,
	 * which stays built for reuse by the next show.
	 */
	class LoginJs {
		@JavascriptInterface
		public void okSetting() {
			otherViewDialog.dismiss();
		}
	}

}
