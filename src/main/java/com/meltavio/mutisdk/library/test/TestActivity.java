/*
 * Test screen that hands itself to the shared PermissionWorker on creation, so a later
 * requestPermission call can run the permission request against this activity.
 */
package com.meltavio.mutisdk.library.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meltavio.sdk.library.permission.PermissionWorker;
import com.shouxin.hwby.mi.R;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_activity_test);
		PermissionWorker.getInstance().setActivity(this);
	}

	/**
	 * The public void (View) signature lets a layout bind this method as an onClick handler.
	 */
	public void requestPermission(View view) {
		PermissionWorker.getInstance().execute();
	}
}
