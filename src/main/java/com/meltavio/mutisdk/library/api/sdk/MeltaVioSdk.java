/*
 * Adapts an underlying game SDK to the MultiSdkInterface contract: most public methods wrap a
 * caller's SdkResultCallBack in the library's own callback type and forward to the SdkHandler
 * singleton, while real-name checks and client payments post HTTP requests directly and parse the
 * JSON replies. Replies arrive through android.os.Handler instances, so callbacks run on the
 * looper of the thread that made the call. Pending pay orders are kept in the "payRequestId"
 * SharedPreferences file: gamePay writes them, setSwitchAccountListener reads them back and starts
 * handCheckPay, and a confirmed or completed payment clears them. Whenever c.d == 1, login, pay
 * and switch-account take their alternate branches.
 */
package com.meltavio.mutisdk.library.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.game.ICode;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.app.SdkHandler;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.sdk.library.utils.a.a.g;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.DebugController;
import com.meltavio.sdk.library.utils.LogUtil;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.utils.c;
import com.meltavio.sdk.library.utils.j;
import com.meltavio.sdk.library.view.RealNameAuthViewHandler;
import com.meltavio.sdk.library.widget.FloatWindowManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeltaVioSdk implements MultiSdkInterface {
	private static final String TAG = "MeltaVioSdk";
	/**
	 * Activity captured at construction; it backs every SharedPreferences access, gameInit and the
	 * forced gameLogin re-call, whatever activity a later method receives.
	 */
	private Activity initActivity = null;
	private static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";
	/**
	 * Order id and good id loaded from preferences by setSwitchAccountListener; an empty string
	 * means nothing is pending.
	 */
	private String unCheckPayRequestId = null;
	private String unCheckPayGoodId = null;


	public MeltaVioSdk(Activity activity) {
		initActivity = activity;

	}

	/**
	 * 保存支付订单号到本地
	 *
	 * @param orderId
	 */
	private void addRequestIdToCache(String orderId, String goodId) {
		MultiLogUtil.i(TAG, "保存订单到本地：" + orderId + " goodId" + goodId);
		// Mode 0 is Context.MODE_PRIVATE. The same file name is read in setSwitchAccountListener
		// and cleared in removeCacheRequestId, so all three must agree on it.
		SharedPreferences preferences = initActivity.getSharedPreferences("payRequestId", 0);
		SharedPreferences.Editor edit = preferences.edit();
		// A null argument leaves any earlier value for that key in place rather than erasing it.
		if (orderId != null) {
			edit.putString("requestId", orderId);
		}
		if (goodId != null) {
			edit.putString("goodId", goodId);
		}
		// commit() writes synchronously, so the ids are on disk before gamePay goes on to start
		// the payment.
		edit.commit();
	}

	private Activity exitActivity = null;

	/**
	 * Decides which of the timeout thread and the HTTP reply reports the real-name result;
	 * whichever wins compareAndSet(false, true) delivers, and the other gives up.
	 */
	private final AtomicBoolean requestSuccess = new AtomicBoolean(false);
	private boolean requestSuccess2 = false;
	/**
	 * Holds the Handler and Runnable of the latest delayed handCheckPay retry; each retry replaces
	 * them.
	 */
	Handler handler;
	Runnable runnable;

	/**
	 * 进行实名认证
	 *
	 * @param activity
	 * @param swSdkResultCallBack
	 */
	private void doSendRequest_realnameauth(final Activity activity, String userName, String idCard,
											final SdkResultCallBack swSdkResultCallBack) {
		// Reset before each request so that a finished earlier request cannot block this one's
		// result.
		requestSuccess.set(false);
		new Thread() {
			public void run() {
				super.run();
				// This thread is never cancelled. If the reply comes first, the thread wakes after
				// 10 s (10 * 1000 ms), finds the flag already true and does nothing.
				int time = 10; // 设置请求超时为10秒钟
				try {
					sleep(time * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (requestSuccess.compareAndSet(false, true)) {
					// The failure callback and toast are posted to the UI thread because this code
					// runs on the background timer thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (swSdkResultCallBack != null) {
								LogUtil.i(TAG, "系统繁忙，请稍后再试");
								swSdkResultCallBack.onFailture(0, "系统繁忙，请稍后再试");
								Toast.makeText(activity, "系统繁忙，请重试", Toast.LENGTH_LONG).show();
							}

						}
					});
				}
			};
		}.start();

		RequestParams params = new RequestParams();
		params.put("appId", AppUtil.getAppid(activity) + "");
		params.put("channelId", AppUtil.getChannelId(activity));
		params.put("sysVersion", DeviceConfig.getSdkVersion());
		params.put("idCard", idCard);
		params.put("name", userName);
		params.put("userId", SdkCache.getInstance().getUserId());

		AppUtil_OuterAccess.doAppHttpClientPost(AppConfig.BASE_URL + "/api/realNameNew", params, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.i(TAG,
						"********" + (TextUtils.isEmpty(msg.toString()) ? "" : msg.toString()));
				// A reply that comes after the 10 s timeout has fired is logged and then dropped.
				if (!requestSuccess.compareAndSet(false, true)) {
					return;
				}
				if (msg.what == -1) {
					if (swSdkResultCallBack != null) {
						LogUtil.i(TAG, "网络异常，请稍候再试");
						swSdkResultCallBack.onFailture(0, "网络异常，请稍候再试");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
							}
						});

					}
				} else if (msg.what == 1)
				{
					try {
						JSONObject resultObj = new JSONObject(msg.obj.toString());
						Integer errCode = resultObj.optInt("errCode");
						String errMsg = resultObj.optString("msg");
						Integer age = resultObj.optInt("age");

						// errCode 1 means the ID was accepted. The status is derived from the age:
						// for example age 20 gives status 1 and age 16 gives status 0.
						if(errCode ==1) {
							Bundle bundle = new Bundle();
							bundle.putInt("status", age >= 18 ? 1 : 0);
							bundle.putInt("age", age);
							swSdkResultCallBack.onSuccess(bundle);
						}else
						{
							swSdkResultCallBack.onFailture(0, errMsg);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, errMsg + "", Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (Exception e) {
						LogUtil.i(TAG, "exceptiion:" + e.getMessage());
						e.printStackTrace();
						// A malformed body or a null msg.obj ends up here as a generic failure.
						swSdkResultCallBack.onFailture(0, "请求出错，请重试");
					}

				}
			};
		});

	}

	/**
	 * Counts handCheckPay attempts for the current order. It starts at 1 and is reset to 1 by
	 * setSwitchAccountListener before each check.
	 */
	private int check = 1;

	/**
	 * 查询未完成的订单
	 *
	 * @param orderId
	 * @param goodId
	 * @param swSdkResultCallBack
	 */
	final void handCheckPay(String orderId, String goodId, SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "查询未完成的订单");
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		// The token is taken from initActivity, not from any activity passed in elsewhere.
		params.put("token", AppUtil_OuterAccess.getToken(initActivity));
		MultiLogUtil.i(TAG, "handCheckPay参数: order_id=" + orderId);
		AppUtil_OuterAccess.doAppHttpClientPost("https://sdk.paygate.example/api/singleQueryPay", params,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == -1) {
							MultiLogUtil.i(TAG, "dispatchMessage: 网络错误，请稍后重试");
							swSdkResultCallBack.onFailture(0, "网络错误, 请稍后重试");
						} else if (msg.what == 1) {
							try {
								JSONObject object = new JSONObject(msg.obj.toString());
								MultiLogUtil.i(TAG, "查询订单: " + msg.obj.toString());
								// getInt throws when errCode is missing, so the catch below
								// reports "请求出错".
								int error = object.getInt("errCode");
								switch (error) {
									case -1:
										// At most one retry. The first errCode -1 (check 1)
										// schedules a new query in 5000 ms and raises check to 2;
										// a second -1 reports "支付失败".
										if (check != 2) {
											// Created inside handleMessage, so the retry is posted
											// to the same looper as this reply.
											handler = new Handler();
											// The arguments are copied into finals so the Runnable
											// can call handCheckPay again with the same order.
											final String pendingOrderId = orderId;
											final String pendingGoodId = goodId;
											final SdkResultCallBack callBack = swSdkResultCallBack;
											runnable = new Runnable() {
												@Override
												public void run() {
													MultiLogUtil.i(TAG, "延迟五秒查询" + check);
													handCheckPay(pendingOrderId, pendingGoodId, callBack);
												}
											};
											handler.postDelayed(runnable, 5000);
											check += 1;

										} else {
											swSdkResultCallBack.onFailture(0, "支付失败");
										}
										break;

									case 1: // 成功
										MultiLogUtil.i(TAG, "swSdkResultCallBack : " + swSdkResultCallBack);
										MultiLogUtil.i(TAG, "成功" + goodId);
										Bundle bundle = new Bundle();
										bundle.putString("goodId", goodId);
										swSdkResultCallBack.onSuccess(bundle);
										// The cached order is cleared only after a confirmed
										// success; a failure leaves it for the next check.
										removeCacheRequestId();
										break;

									default:
										swSdkResultCallBack.onFailture(0, "支付失败");
										break;
								}
							} catch (Exception exception) {
								exception.printStackTrace();
								swSdkResultCallBack.onFailture(0, "请求出错，请重试");
							}
						}
					}
				});

	}

	/**
	 * 移除缓存的支付单号
	 */
	final void removeCacheRequestId() {
		// clear() removes both requestId and goodId, and any other key in the "payRequestId" file.
		SharedPreferences sp = initActivity.getSharedPreferences("payRequestId", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Asks the server whether the current user has already been verified, with no name or ID
	 * number sent.
	 */
	public void auth(Activity activity,final SdkResultCallBack swSdkResultCallBack) {
		RequestParams params = new RequestParams();
		params.put("appId", AppUtil.getAppid(activity) + "");
		params.put("channelId", AppUtil.getChannelId(activity));
		params.put("sysVersion", DeviceConfig.getSdkVersion());
		params.put("userId", SdkCache.getInstance().getUserId());

		AppUtil_OuterAccess.doAppHttpClientPost(AppConfig.BASE_URL + "/api/judgeRealNameAuth", params, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.i(TAG,
						"********" + (TextUtils.isEmpty(msg.toString()) ? "" : msg.toString()));
				if (msg.what == -1) {
					if (swSdkResultCallBack != null) {
						LogUtil.i(TAG, "网络异常，请稍候再试");
						swSdkResultCallBack.onFailture(0, "网络异常，请稍候再试");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
							}
						});

					}
				} else if (msg.what == 1)
				{
					try {
						JSONObject resultObj = new JSONObject(msg.obj.toString());
						Integer errCode = resultObj.optInt("errCode");
						Integer realNameAuth = resultObj.optInt("realNameAuth");
						// -1 is the default when the reply has no age. An age of 17 gives status
						// 0; an age of 18 or more gives status 1.
						Integer age = resultObj.optInt("age",-1);
						if(age !=-1) {
							Bundle bundle = new Bundle();
							bundle.putInt("status", age >= 18 ? 1 : 0);
							bundle.putInt("age", age);
							swSdkResultCallBack.onSuccess(bundle);

						}else
						{
							// Without an age, realNameAuth == 1 still counts as verified, and
							// status and age are both reported as -1.
							if(1 ==realNameAuth) {
								Bundle bundle = new Bundle();
								bundle.putInt("status", -1);
								bundle.putInt("age", -1);
								swSdkResultCallBack.onSuccess(bundle);
							}else {
								// Every other case ends in failure, carrying the server's msg
								// text.
								swSdkResultCallBack.onFailture(0, resultObj.optString("msg") + "");
								return;
							}
						}
					} catch (Exception e) {
						LogUtil.i(TAG, "exception:" + e.getMessage());
						e.printStackTrace();
						swSdkResultCallBack.onFailture(0, "请求出错，请重试");
					}

				}
			};
		});

	}

	@Override
	public void changeAccount(Activity activity, SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------changeAccount---------");
		// Passes the underlying SDK's result straight through, converting between the two callback
		// types.
		SdkHandler.getInstance().changeAcount(activity, new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(final Bundle bundle) {
				LogUtil.i(TAG, "补填身份证：" + "********" + (TextUtils.isEmpty(bundle.toString()) ? "" : bundle.toString()));
				swSdkResultCallBack.onSuccess(bundle);
			}

			@Override
			public void onFailture(int error, final String msg) {
				LogUtil.i(TAG, "补填身份证：+error" +  error + "msg：" + msg);
				swSdkResultCallBack.onFailture(error, msg);

			}
		});
	}

	@Override
	public void gameInit(SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------gameInit---------");

		// Always initialises with initActivity and the app id and key from AppUtil_OuterAccess; no
		// caller values are passed in.
		SdkHandler.getInstance().gameInit(initActivity, AppUtil_OuterAccess.getHmAppid(initActivity), AppUtil_OuterAccess.getHmAppKey(initActivity), new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(final Bundle bundle) {
				LogUtil.i(TAG, "gameInit：" + "********" + (TextUtils.isEmpty(bundle.toString()) ? "" : bundle.toString()));
				swSdkResultCallBack.onSuccess(bundle);
			}

			@Override
			public void onFailture(int error, final String msg) {
				LogUtil.i(TAG, "gameInit：+error" +  error + "msg：" + msg);
				swSdkResultCallBack.onFailture(error, msg);

			}
		});
	}

	@Override
	public void gameLogin(Activity activity, int selectType, SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------gameLogin-------selectType1--" + selectType + "--" + swSdkResultCallBack);

		// In this mode every login goes through type 13. Any other type re-enters with
		// initActivity and 13, so the caller's activity is not used.
		if (c.d == 1) {
			if (selectType != 13) {
				gameLogin(initActivity, 13, swSdkResultCallBack);
				return;
			}
		}
		// With a null callback the method does nothing at all, and no login is started.
		if (swSdkResultCallBack != null)
		{
			// Auto-login off plus type 0 means the stored login type is used; if none is stored
			// (still 0), error 1001 sends the caller back to the login page.
			if (AppUtil.getAutoLoginSwitch(activity) == 0 && selectType == 0)
			{
				selectType = AppUtil.getLoginType(activity);
				if (DebugController.verboseLog) {
					MultiLogUtil.i(TAG, "selectType:" + selectType);
				}
				if (selectType == 0)
				{
					swSdkResultCallBack.onFailture(1001, "回到登录页面");
					return;
				}
			}
			SdkHandler.getInstance().gameLogin(activity, selectType, new com.meltavio.sdk.library.app.SdkResultCallBack() {
				@Override
				public void onSuccess(final Bundle bundle) {
					LogUtil.i(TAG, "gameLogin: onSuccess:" + bundle.toString());
					swSdkResultCallBack.onSuccess(bundle);
				}

				@Override
				public void onFailture(int error, final String msg) {
					LogUtil.i(TAG, "gameLogin: onFailture:" + msg);
					swSdkResultCallBack.onFailture(error, msg);

				}
			});
		}
	}

	@Override
	public void gamePay(final Activity activity, String billno, String productName, final double money, String extrasParams,
			final String callBackUrl, String sign, int payType, int noLogin, final SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------gamePay---------");
		if (c.d == 1) {
			// billno is stored as both the request id and the good id, so a later handCheckPay
			// reports billno as goodId.
			addRequestIdToCache(billno, billno);
		}

		// Payment type 22 goes to useClientPay as type 1. On return, j.a().a(0, …) is called with
		// 1 for success or 0 for failure.
		if (payType == 22) {
			final SdkResultCallBack resultCallBack1 = new SdkResultCallBack() {
				@Override
				public void onSuccess(Bundle bundle) {
					swSdkResultCallBack.onSuccess(bundle);
					j.a().a(0, 1, 1);

				}

				@Override
				public void onFailture(int error, String msg) {
					swSdkResultCallBack.onFailture(error, msg);
					j.a().a(0, 0, 1);

				}
			};
			useClientPay(activity, billno, productName, money,
					extrasParams, callBackUrl, sign, 1, noLogin,resultCallBack1);
			return;
		}

		// Payment type 21 goes to useClientPay as type 2, and j.a().a(1, …) records the outcome
		// the same way. Both client-pay branches return before the cache-clearing code below.
		if (payType == 21)
		{
			final SdkResultCallBack resultCallBack1 = new SdkResultCallBack() {
				@Override
				public void onSuccess(Bundle bundle) {
					swSdkResultCallBack.onSuccess(bundle);
					j.a().a(1, 1, 1);

				}

				@Override
				public void onFailture(int error, String msg) {
					swSdkResultCallBack.onFailture(error, msg);
					j.a().a(1, 0, 1);

				}
			};
			useClientPay(activity, billno, productName, money,
					extrasParams, callBackUrl, sign, 2, noLogin,resultCallBack1);
			return;
		}


		// Any other payType goes to SdkHandler.gamePay. billno is not passed on there, and in c.d
		// == 1 mode the cached order is cleared on either outcome.
		SdkHandler.getInstance().gamePay(activity,productName,money,extrasParams,callBackUrl,sign,noLogin,new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(Bundle bundle) {
				swSdkResultCallBack.onSuccess(bundle);
				if (c.d == 1) {
					removeCacheRequestId();
				}
			}

			@Override
			public void onFailture(int error, String msg) {
				swSdkResultCallBack.onFailture(error, msg);
				if (c.d == 1) {
					removeCacheRequestId();
				}
			}
		});

	}


	/**
	 * Fetches payment parameters from the server, then gives the returned payData to a payment
	 * client chosen by payType: 1 uses v.a_2 and 2 uses the class in the alipay package. Other
	 * values get no callback after a successful reply.
	 */
	private void useClientPay(final Activity activity, String gooId, String productName, double money, String object,
							  final String callBackUrl, String sign, final int payType, int noLogin, final SdkResultCallBack swSdkResultCallBack) {

		RequestParams params = new RequestParams();
		params.put("appId",AppUtil.getAppid(activity));
		params.put("deviceId",AppUtil.getDeviceId(activity));
		params.put("token",AppUtil.getToken(activity));
		params.put("sversion",DeviceConfig.getSdkVersion());
		// The caller's callBackUrl is sent under the key "sid", and money is sent as its decimal
		// string, for example 6.0 becomes "6.0".
		params.put("sid", callBackUrl);
		params.put("money", money + "");
		params.put("noLogin", noLogin + "");
		params.put("channelId",AppUtil.getChannelId(activity));
		params.put("proName", productName);
		params.put("payType", payType+"");
		params.put("object", object);
		// The sign sent here is built from the app key and app id joined by "_" and passed through
		// Md5, not taken from the sign argument.
		params.put("sign",AppUtil_OuterAccess.Md5(AppUtil_OuterAccess.getHmAppKey(activity)+"_"+AppUtil_OuterAccess.getHmAppid(activity)));

		AppUtil_OuterAccess.doAppHttpClientPost(AppConfig.BASE_URL + "/api/getPayParams", params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.i("MeltaVioSdk", "==" + msg);
				if (msg.what == -1) {
					LogUtil.i("MeltaVioSdk", "--" + msg);
					swSdkResultCallBack.onFailture(0, "请求失败，请重试");

				} else if (msg.what == 1) {

					try {
						if (payType == 1) {

							JSONObject resultJson = new JSONObject(msg.obj.toString());
							// optJSONObject returns null when "data" is missing. The resulting
							// NullPointerException is caught below and reported as "请求出错".
							JSONObject dataObj = resultJson.optJSONObject("data");

							String params= dataObj.optString("payData");
							com.meltavio.sdk.library.v.a_2.a().a(activity, params, false, new com.meltavio.sdk.library.app.SdkResultCallBack() {
								@Override
								public void onFailture(int errorCode, String errorMsg) {
									swSdkResultCallBack.onFailture(errorCode,errorMsg);
								}
								@Override
								public void onSuccess(Bundle bundle) {
									swSdkResultCallBack.onSuccess(bundle);
								}
							});

						} else if (payType == 2) {
							JSONObject resultJson = new JSONObject(msg.obj.toString());
							JSONObject dataObj = resultJson.optJSONObject("data");
							String data = dataObj.optString("payData");
							// Stored in the shared orderNo field, so the tradeQuery after success
							// sends whatever order number the most recent reply stored.
							orderNo = dataObj.optString("orderNo");
							com.meltavio.sdk.library.alipay.e.a().a(activity, new com.meltavio.sdk.library.app.SdkResultCallBack() {
								@Override
								public void onFailture(int errorCode, String errorMsg) {
									swSdkResultCallBack.onFailture(errorCode, errorMsg);
								}

								@Override
								public void onSuccess(Bundle bundle) {
									// The caller is told of success before the trade query is
									// sent. A missing "trade_no" is sent as an empty string, and
									// errors from the query are only logged.
									swSdkResultCallBack.onSuccess(bundle);
									try {
										RequestParams params = new RequestParams();
										params.put("appId", AppUtil.getAppid(activity));
										params.put("outTradeNo", orderNo);
										String result = bundle.getString("trade_no", "");
										params.put("tradeNo", result);
										g.a().b(AppConfig.BASE_URL
												+ "/alipay/tradeQuery", params, 4);
									} catch (Exception e) {
										MultiLogUtil.i("MeltaVioSdk", "---" + e.getMessage());
										e.printStackTrace();
									}
								}
							}, data, false).b();
						}

					} catch (Exception e) {
						swSdkResultCallBack.onFailture(0, "请求出错，请重试");
						e.printStackTrace();
					}

				}
			}
		});
	}





	/**
	 * Order number from the latest type-2 getPayParams reply, read later by that payment's success
	 * callback.
	 */
	String orderNo;

	@Override
	public void gameShare(int screenOrientation, int gameWidth, int gameHeight,
						  Activity activity, String shareTitle, String shareDesc, String shareType,
						  String shareUrl, String extraStr, final SdkResultCallBack swSdkResultCallBack) {
		// Only converts between the two callback types; all sharing work is done by SdkHandler.
		com.meltavio.sdk.library.app.SdkResultCallBack swSdkResultCallBack2 = new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(Bundle bundle) {
				swSdkResultCallBack.onSuccess(bundle);
			}

			@Override
			public void onFailture(int i, String s) {
				swSdkResultCallBack.onFailture(i,s);
			}
		};
		SdkHandler.getInstance().gameShare(screenOrientation, gameWidth, gameHeight, activity, shareTitle, shareDesc, shareType, shareUrl, extraStr, swSdkResultCallBack2);


	}


	@Override
	public void onActivityResult(Activity activity, int requestCode,
								 int resultCode, Intent data) {
		// This lifecycle method and the ones below only log and forward to SdkHandler; the host
		// must call each from the matching Activity callback.
		MultiLogUtil.i(TAG, "-------onActivityResult---------");
		SdkHandler.getInstance().onActivityResult( activity,requestCode, resultCode,data);
	}

	@Override
	public void onDestroy(Activity activity) {
		MultiLogUtil.i(TAG, "-------onDestroy---------");
		SdkHandler.getInstance().onDestroy( activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		MultiLogUtil.i(TAG, "-------onNewIntent---------");
		SdkHandler.getInstance().onNewIntent(activity,intent);
	}

	@Override
	public void onPause(Activity activity) {
		MultiLogUtil.i(TAG, "-------onPause---------");
		SdkHandler.getInstance().onPause( activity);
	}

	@Override
	public void onRestart(Activity activity) {
		MultiLogUtil.i(TAG, "-------onRestart---------");
		SdkHandler.getInstance().onRestart( activity);
	}

	@Override
	public void onResume(Activity activity) {
		MultiLogUtil.i(TAG, "-------onResume---------");
		SdkHandler.getInstance().onResume( activity);
	}

	@Override
	public void onStart(Activity activity) {
		MultiLogUtil.i(TAG, "-------onStart---------");
		SdkHandler.getInstance().onStart( activity);
	}

	@Override
	public void onStop(Activity activity) {
		MultiLogUtil.i(TAG, "-------onStop---------");
		SdkHandler.getInstance().onStop( activity);
	}

	@Override
	public void setBackToGameLoginListener(Activity activity,
										   final SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------setBackToGameLoginListener---------");
		//设置快速游客切换账号点击的返回登录
		SdkHandler.getInstance().setBackToGameLoginListener(new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(Bundle bundle) {
				// The caller is notified before the log line, so an exception thrown by the
				// callback skips the log.
				swSdkResultCallBack.onSuccess(bundle);
				MultiLogUtil.i(TAG, "setBackToGameLoginListener:swSdkResultCallBack onSuccess");
			}

			@Override
			public void onFailture(int i, String s) {
				swSdkResultCallBack.onFailture(i,s);
			}
		});
	}

	@Override
	public void setSwitchAccountListener(Activity activity,
										 final SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------setSwitchAccountListener---------");
		// In this mode the method registers no switch-account listener. It only re-checks a cached
		// unfinished order with the given callback, which is called only if an order id is stored.
		if (c.d == 1) {
			SharedPreferences sharedPreferences = initActivity.getSharedPreferences("payRequestId", 0);
			unCheckPayRequestId = sharedPreferences.getString("requestId", "");
			unCheckPayGoodId = sharedPreferences.getString("goodId", "");
			MultiLogUtil.i(TAG, "------检查初始化是否有订单参数--" + unCheckPayRequestId + " goodId:" + unCheckPayGoodId);
			if (!unCheckPayRequestId.isEmpty()) {
				check = 1;
				handCheckPay(unCheckPayRequestId, unCheckPayGoodId, swSdkResultCallBack);
			}
			return;
		}

		SdkHandler.getInstance().setSwitchAccountListener(new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(Bundle bundle) {
				MultiLogUtil.i(TAG, "setSwitchAccountListener:swSdkResultCallBack onSuccess");
				swSdkResultCallBack.onSuccess(bundle);
			}

			@Override
			public void onFailture(int error, final String msg) {
				swSdkResultCallBack.onFailture(error,msg);
			}
		});

	}

	@Override
	public void showExitDialog(Activity activity, final SdkResultCallBack swSdkResultCallBack) {
		MultiLogUtil.i(TAG, "-------showExitDialog---------");
		// The SDK's bundle is discarded; the caller always gets a new one with dokillprocess set
		// to false.
		SdkHandler.getInstance().showExitDialog(activity, new com.meltavio.sdk.library.app.SdkResultCallBack() {
			@Override
			public void onSuccess(final Bundle bundle) {
				Bundle bundle2 = new Bundle();
				bundle2.putBoolean("dokillprocess", false);
				MultiLogUtil.i(TAG, "**********退出成功");
				swSdkResultCallBack.onSuccess(bundle2);
			}

			@Override
			public void onFailture(int error, final String msg) {
				swSdkResultCallBack.onFailture(error, msg);
			}
		});



	}


	@Override
	public void setUserIdCardListener(Activity activity,
									  final SdkResultCallBack swSdkResultCallBack) {
	}

	/**
	 * Role data is logged by name only and not forwarded; the same applies to the overload below.
	 */
	@Override
	public void submitRoleInfo(HashMap map) {
		MultiLogUtil.i(TAG, "-------submitRoleInfo---------");

	}

	@Override
	public void submitRoleInfo(String roleId, String roleName, long level,
							   long fightPower, String serverID, String serverName) {
		MultiLogUtil.i(TAG, "-------submitRoleInfo2---------");

	}



	@Override
	public void goToUserIdCardInputDialog(final Activity activity, HashMap<String, String> map,
										  final SdkResultCallBack swSdkResultCallBack) {

		// A non-empty map chooses between a server-side status check (when both idName and idCard
		// are empty) and submitting the given name and ID number (when either is present).
		if (map != null && map.size() > 0)
		{
			String name = map.get("idName");
			String idCard = map.get("idCard");
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idCard))
			{
				auth(activity,new SdkResultCallBack() {
					@Override
					public void onFailture(int error, String msg) {
						// Status-check failures are reported as ICode._1002 and successes are
						// tagged type 1; the submit path below uses _1003 and type 2.
						swSdkResultCallBack.onFailture(ICode._1002,msg);
					}

					@Override
					public void onSuccess(Bundle bundle) {
						bundle.putInt("type",1);
						swSdkResultCallBack.onSuccess(bundle);
					}
				});
			}else
			{
				doSendRequest_realnameauth(activity, name, idCard, new SdkResultCallBack() {
					@Override
					public void onFailture(int error, String msg) {
						swSdkResultCallBack.onFailture(ICode._1003,msg);

					}

					@Override
					public void onSuccess(Bundle bundle) {
						bundle.putInt("type",2);
						swSdkResultCallBack.onSuccess(bundle);
					}
				});
			}
			return;
		}else if (!TextUtils.isEmpty(SdkCache.getInstance().getUserId())) {
			RealNameAuthViewHandler.getInstance().auth(activity, new com.meltavio.sdk.library.app.SdkResultCallBack() {
				@Override
				public void onSuccess(Bundle bundle) {
					swSdkResultCallBack.onSuccess(bundle);
				}

				@Override
				public void onFailture(final int error, final String msg) {
					// Only error 1 opens the input view, on the UI thread; any other error is
					// passed on with code 0.
					if (error != 1) {
						swSdkResultCallBack.onFailture(0, msg);
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							RealNameAuthViewHandler.getInstance().show(activity, new com.meltavio.sdk.library.app.SdkResultCallBack() {
								@Override
								public void onSuccess(Bundle bundle) {
									swSdkResultCallBack.onSuccess(bundle);
								}

								@Override
								public void onFailture(int error, String msg) {
									swSdkResultCallBack.onFailture(error, msg);
								}
							});
						}
					});
				}
			});

			return;
		}

	}

	@Override
	public void goToForum(Activity activity, HashMap<String, String> map, SdkResultCallBack swSdkResultCallBack) {
		// Success is reported as soon as the forum window is requested, with an empty bundle,
		// without waiting for the user.
		FloatWindowManager.showBbs(activity);
		swSdkResultCallBack.onSuccess(new Bundle());
	}

}
