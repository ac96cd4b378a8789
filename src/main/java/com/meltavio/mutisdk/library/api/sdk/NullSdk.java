/*
 * Answers the multi-SDK interface with failures and no-ops. Init and login report failure code 0
 * to the callback after a long toast asking the player to quit and re-enter. Exit only finishes
 * the given activity. Every other method, pay and the lifecycle hooks included, does nothing and
 * never invokes its callback.
 */
package com.meltavio.mutisdk.library.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.meltavio.sdk.library.utils.LogFileUtil;

import java.util.HashMap;

/**
 * Holds no state besides the activity given to the constructor, so its methods can be called in
 * any order and any number of times.
 */
public class NullSdk implements MultiSdkInterface {
	private static final String TAG = NullSdk.class.getSimpleName();
	private Activity initActivity;
	/**
	 * This activity is the Context for both toasts; login shows its toast on this one, not on the
	 * activity it is passed.
	 */
	public NullSdk(Activity activity) {
		this.initActivity = activity;
	}

	@Override
	public void changeAccount(Activity activity,SdkResultCallBack sdkResultCallBack) {}

	@Override
	public void gameInit(SdkResultCallBack sdkResultCallBack) {
		// Only init writes the message to the log file before toasting; login shows the toast and
		// reports the same failure without logging.
		LogFileUtil.getInstance().write2File("NullSdk-初始化失败,请退出重进",0);
		Toast.makeText(initActivity,"NullSdk-初始化失败,请退出重进",Toast.LENGTH_LONG).show();
		sdkResultCallBack.onFailture(0, "NullSdk-初始化失败,请退出重进");
		
	}

	@Override
	public void gameLogin(Activity ac,int selectType,SdkResultCallBack sdkResultCallBack) {
		Toast.makeText(initActivity,"NullSdk-初始化失败,请退出重进",Toast.LENGTH_LONG).show();
		sdkResultCallBack.onFailture(0, "NullSdk-初始化失败,请退出重进");
	}

	@Override
	public void gamePay(Activity activity, String zoneId,
			String ext, double amount, String goodsName,
			String goodsdes, String customInfo,int type,int noLogin,SdkResultCallBack sdkResultCallBack) {
		
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		
	}

	@Override
	public void submitRoleInfo(String roleId, String roleName, long roleLevel,
			long roleCTime, String zoneId, String zoneName) {
		
	}

	@Override
	public void submitRoleInfo(HashMap map) {
	}

	@Override
	public void setSwitchAccountListener(Activity activity,SdkResultCallBack sdkResultCallBack) {
		
	}

	@Override
	public void setBackToGameLoginListener(Activity activity,SdkResultCallBack sdkResultCallBack) {
	}

	@Override
	public void gameShare(int isShareBySdk, int shareScene, int shareType,
						  Activity activity, String title, String description, String webPageUrl,
						  String shareIconName, String shareIconPath, SdkResultCallBack callBack) {

	}
	@Override
	public void showExitDialog(Activity activity, SdkResultCallBack sdkResultCallBack) {
		// A null activity is skipped; the callback is never called here, so a caller waiting on it
		// to proceed with exit gets no answer.
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void goToUserIdCardInputDialog(Activity activity,
										  HashMap<String, String> hash, SdkResultCallBack callBack) {
	}

	@Override
	public void setUserIdCardListener(Activity activity,
			SdkResultCallBack sdkResultCallBack) {
	}

	@Override
	public void goToForum(Activity activity, HashMap<String, String> hash,
			SdkResultCallBack callBack) {
	}
}
