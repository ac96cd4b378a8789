/*
 * Receives callbacks from the WeChat SDK. On creation it builds an IWXAPI with the app id from
 * WeChatLoginPlugin and hands it the launching intent, and each response is passed to
 * WeChatLoginListener before the activity closes.
 */
package com.fensaria.fishhunter.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fensaria.WeChat.Login.WeChatLoginListener;
import com.fensaria.WeChat.Login.WeChatLoginPlugin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;               
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeChatLoginPlugin.getAPPID(), false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Incoming requests are ignored, and only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChatLoginListener.WeChatLoginfinish(resp);
		finish();
	}
}
