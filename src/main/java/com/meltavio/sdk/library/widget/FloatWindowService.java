/*
 * Runs a 100 ms timer that decides, from stored settings and the foreground package, whether the
 * floating window should be shown or removed, and posts that change to handler. A background
 * thread polls whether KeepFloatWindowService is running. When it is not, the thread sends message
 * 1 so that serviceHandler starts it through the StrongService binder, which onBind also returns
 * to clients. On destroy, the thread and timer are stopped, the window is removed and the service
 * starts itself again.
 */
package com.meltavio.sdk.library.widget;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meltavio.sdk.library.aidl.StrongService;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.CommonInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service{
	/**
	 * Both handlers are created on the thread that constructs the service, so keepThread's
	 * messages and RefreshTask's posts run there and not on their own threads.
	 */
	private Handler handler = new Handler();
	private Timer timer;
	private Thread keepThread;
	private Handler serviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startKeepFloatWindowService();
			}
		};
	};
	
	/**
	 * Both methods start or stop KeepFloatWindowService through the base context. The service
	 * calls startService itself when its check finds the other service not running.
	 */
	private StrongService strongService = new StrongService.Stub(){ 

		@Override
		public void stopService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),KeepFloatWindowService.class);
			getBaseContext().stopService(intent);
		}

		@Override
		public void startService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),KeepFloatWindowService.class);
			getBaseContext().startService(intent);
		}
		
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) strongService;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the running timer. START_STICKY asks the system to
		// recreate the service if its process is killed.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 100);
		}
		return START_STICKY;
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		keepThread.interrupt();
		try {
			// The timer exists only once onStartCommand ran.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			FloatWindowManager.removeBbsView(getApplicationContext());
			// The service starts itself again after being destroyed.
			startService(new Intent(this, FloatWindowService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断当前界面是否是桌面
	private boolean isHome() {
		List<String> homes;
		try {
			homes = getHomes();
			// Any failure is treated as being on the home screen, which makes RefreshTask remove
			// the window.
			return homes.contains(CommonInfoUtil
					.getTopProcessName(this));
		} catch (Exception e) {
			return true;
		}

	}

	private boolean isshowView() {
		return false;
	}

	private boolean isself() {
		try {
			return this.getPackageName().equals(
					CommonInfoUtil.getTopProcessName(this));
		} catch (Exception e) {
			return false;
		}

	}

	private List<String> getHomes() throws Exception {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Collects the package of every activity that answers the home intent, so isHome matches
		// any installed launcher.
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private boolean isMyself() {
		try {
			return this.getPackageName().equals(
					CommonInfoUtil.getTopProcessName(this));
		} catch (Exception e) {
			return false;
		}

	}

	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			
			boolean canShow = false;
			final int isShowMoveViewInt = AppUtil.getIsShowMoveView(FloatWindowService.this);
			// canShow becomes true only for positions 1 to 5 with animation state 0 or 1.
			if (isShowMoveViewInt == 1 || isShowMoveViewInt == 2 || isShowMoveViewInt == 3 || isShowMoveViewInt == 4 || isShowMoveViewInt == 5) {
				if (MoveView.getShowViewInitPositionAnimation() == 0 || MoveView.getShowViewInitPositionAnimation() == 1) {
					// 悬浮窗在显示状态，而且悬浮窗不是隐藏状态
					canShow = true;
				} else {
					canShow = false;
				}
			}
			
			// Shows the window only when all of these hold: no launcher on top, the setting-on-top
			// flag off, this package on top, a non-empty token, no payment page, canShow, and both
			// pause flags 0. For example, position 2 with animation state 1, this app on top, a
			// token, and both flags 0 shows the window.
			if (!isHome() && !AppUtil.getSettingIsTop(FloatWindowService.this) && isMyself() && !TextUtils.isEmpty(AppUtil.getToken(FloatWindowService.this)) && !AppUtil.getIsPayWebActivity(FloatWindowService.this) && canShow && AppUtil.getIsHomePauseShowView(FloatWindowService.this) == 0 && AppUtil.getIsWeixinPauseShowView(FloatWindowService.this) == 0) {
				handler.post(new Runnable() {
					public void run() {
						FloatWindowManager.showBbs(getApplicationContext());
					}
				});
			} else if (isHome() || AppUtil.getSettingIsTop(FloatWindowService.this) || AppUtil.getIsPayWebActivity(FloatWindowService.this) || TextUtils.isEmpty(AppUtil.getToken(getApplicationContext())) || AppUtil.getIsShowMoveView(FloatWindowService.this) == 0 || AppUtil.getIsHomePauseShowView(FloatWindowService.this) == 1 || AppUtil.getIsWeixinPauseShowView(FloatWindowService.this) == 1) {
				handler.post(new Runnable() {
					public void run() {
						FloatWindowManager.removeBbsView(getApplicationContext());
					}
				});
			}
		}
	}



	@Override
	public void onTrimMemory(int level) {
		// Memory-trim callbacks also restart the keep service if it is not running.
		startKeepFloatWindowService();
	}

	@Override
	public void onCreate() {
		//启动保活服务
		startKeepFloatWindowService();
		
		keepThread = new Thread(){
			public void run() {
				// Checks roughly every millisecond until onDestroy interrupts it. Each check that
				// finds the keep service stopped posts another what == 1.
				while(!isInterrupted()){
					//判断服务是否正在运行
					boolean isRun = AppUtil.isServiceWork(FloatWindowService.this, "com.meltavio.sdk.library.widget.KeepFloatWindowService");
					// Messages can pile up while a start is pending. startKeepFloatWindowService
					// checks again before each start, so messages handled after the service is
					// running do nothing.
					if(!isRun){
						//服务异常，重启服务进程
						Message msg = Message.obtain();
						msg.what = 1;
						serviceHandler.sendMessage(msg);
					}
					try {
						Thread.sleep(1);
					} catch (Exception e2) {
						// sleep clears the flag that it was woken by: set it again to end the loop.
						interrupt();
					}
				}
			};
		};
		keepThread.start();
	}
	
	private void startKeepFloatWindowService(){
		boolean isRun = AppUtil.isServiceWork(FloatWindowService.this, "com.meltavio.sdk.library.widget.KeepFloatWindowService");
		if(!isRun){
			//服务异常，重启服务进程
			try {
				strongService.startService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
