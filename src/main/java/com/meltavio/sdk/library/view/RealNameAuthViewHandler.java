/*
 * Runs the real-name check for the current user from a single shared instance. auth asks the
 * server whether the user is already verified and reports age and adult status through the
 * callback, while show opens a dialog where the user enters a name and ID number. Submit validates
 * both fields and calls doSendRequest_realnameauth, which shows a wait dialog, starts a ten-second
 * watchdog and posts to the server; a success reports the same age and status bundle and closes
 * the dialog. The dialog, its widgets, its Activity and the latest callback are shared fields, so
 * show must run before any submit.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.storage.CacheHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.sdk.library.utils.LogUtil;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.widget.ProgressDialog;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameAuthViewHandler {
    private String TAG = "RealNameAuthViewHandler";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private volatile static RealNameAuthViewHandler instance = null;

    /**
     * Built by show and reused while calls keep coming from the same Activity.
     */
    private Dialog authDialog;
    private View authView;


    /**
     * Filled by initView from authView; initEvent and the request code read them.
     */
    private ImageView page_realname_auth_iv_close;
    private EditText page_realname_auth_et_realname;
    private EditText page_realname_auth_et_idcardnum;
    private Button page_realname_auth_iv_submit;


    /**
     * The Activity the current dialog belongs to, compared by identity in show; it also hosts
     * toasts and UI-thread work for submits.
     */
    private Activity authViewActivity;

    // 联网时显示的等待框
    private ProgressDialog waitDialog;
    /**
     * Replaced on every show call, so the dialog's handlers report to the most recent caller.
     */
    private SdkResultCallBack sdkResultCallBack;

    private RealNameAuthViewHandler() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static RealNameAuthViewHandler getInstance() {
        if (instance == null) {
            synchronized (RealNameAuthViewHandler.class) {
                if (instance == null) {
                    instance = new RealNameAuthViewHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Posts app id, channel, SDK version and user id to judgeRealNameAuth and answers on the
     * Handler; a code-1 response calls the callback directly, so callers pass a non-null one.
     */
    public void auth(final Activity activity, final SdkResultCallBack sdkResultCallBack){
        RequestParams logparams = new RequestParams();
        logparams.put("appId", "" + AppUtil.getAppid(activity));
        logparams.put("channelId", AppUtil.getChannelId(activity));
        logparams.put("sysVersion", DeviceConfig.getSdkVersion());
        logparams.put("userId", SdkCache.getInstance().getUserId());
        AppUtil_OuterAccess.doAppHttpClientPost(AppConfig.BASE_URL
                        + "/api/judgeRealNameAuth", logparams,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        LogUtil.i(TAG,
                                "********"
                                        + (TextUtils.isEmpty(msg.toString()) ? ""
                                        : msg.toString()));

                        // -1 is a network failure: a toast, and the callback gets code 0. 1 carries
                        // the response body in msg.obj. Any other value is ignored.
                        if (msg.what == -1) {
                            if(sdkResultCallBack != null){
                                LogUtil.i(TAG,"网络异常，请稍候再试");
                                Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                                sdkResultCallBack.onFailture(0, "网络异常，请稍候再试");				}
                        } else if (msg.what == 1) {

                            // Any exception here, including bad JSON, is logged and answered with
                            // code 0.
                            try {
                                JSONObject jsonObj = new JSONObject(msg.obj.toString());
                                Integer errCode = jsonObj.optInt("errCode");
                                Integer realnameauth = jsonObj.optInt("realNameAuth");
                                // A missing age falls back to -1 and means no verified age. For
                                // example {"age":17} gives status 0 and age 17, {"age":18} gives
                                // status 1, {"realNameAuth":2} gives onFailture(2, ""), and an
                                // empty object gives onFailture(0, "") since optInt defaults to 0.
                                Integer age = jsonObj.optInt("age",-1);
                                if(age!=-1){
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("status", (age<18?0:1));
                                    bundle.putInt("age", age);
                                    sdkResultCallBack.onSuccess(bundle);
                                }else{
                                    sdkResultCallBack.onFailture(realnameauth,"");
                                }
                            } catch (Exception e) {
                                LogUtil.i(TAG,"exception:" + e.getMessage());
                                e.printStackTrace();
                                sdkResultCallBack.onFailture(0, "请求出错，请重试");
                            }

                        }
                    }
                });
    }

    /**
     * The dialog is built on the first call and again whenever another Activity asks, so it never
     * outlives its window. Later calls replace the callback, so results go to the latest caller.
     */
    public void show(Activity _activity,SdkResultCallBack _sdkResultCallBack){
        sdkResultCallBack = _sdkResultCallBack;
        if (authDialog == null || authViewActivity != _activity) {
            authViewActivity = _activity;
            authDialog = new Dialog(authViewActivity, AppUtil.getIdByName("hand_WaitProgressDialog", "style", authViewActivity.getPackageName(), authViewActivity));

            LayoutInflater inflater = LayoutInflater.from(authViewActivity);
            // Portrait uses the port layout; landscape picks one of two land layouts by
            // CacheHandler's getMegnQu flag.
            String realname_auth_layout = AppUtil.getIsDoPortrait(authViewActivity) == 1?"hand_layout_view_realname_auth_port":(CacheHandler.getInstance().getMegnQu()?"hand_mqyy_layout_view_realname_auth_land":"hand_layout_view_realname_auth_land");
            authView = inflater.inflate(AppUtil.getIdByName(realname_auth_layout, "layout", authViewActivity.getPackageName(), authViewActivity), null);

            authDialog.setContentView(authView);

            // Not cancelable, so back presses and outside taps leave it open; only the close
            // button or a successful submit dismisses it.
            authDialog.setCancelable(false);

            // Dismiss runs the pause then stop hooks and show runs start then resume, the order an
            // Activity would use.
            authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loginDialogOnPause();
                    loginDialogOnStop();
                }
            });
            authDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    loginDialogOnStart();
                    loginDialogOnResume();
                }
            });
            Window dialogWindow = authDialog.getWindow();
            dialogWindow.setWindowAnimations(AppUtil.getIdByName("hand_settingview_dialogAnimation", "style", authViewActivity.getPackageName(), authViewActivity));
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            authViewActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;
            // Portrait fills the screen; landscape takes 60% by 82%, so a 1920 by 1080 display
            // gives a 1152 by 885 window once the int casts truncate 885.6.
            if (AppUtil.getIsDoPortrait(authViewActivity) == 1) {
                lp.width = screenWidth;
                lp.height = screenHeigh;
            } else {
                lp.width = (int) (screenWidth * 0.60); // 宽度
                lp.height = (int) (screenHeigh * 0.82); // 高度
            }
            dialogWindow.setAttributes(lp);
            // Runs only when a dialog is built, so click listeners are attached once per dialog
            // and not stacked on repeat shows.
            loginDialogOnCreate(authView);
        }
        // A reused dialog keeps whatever text the fields held when the close button last dismissed
        // it.
        authDialog.show();
    }

    private void loginDialogOnCreate(View view) {
        // One wait dialog per built auth dialog; initView must run before initEvent because the
        // listeners read the widget fields it sets.
        waitDialog = new ProgressDialog(authViewActivity, 0, false, 0);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
    }

    private void initEvent() {

        page_realname_auth_iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing reports code 0 with a closing message before dismissing.
                sdkResultCallBack.onFailture(0,"关闭页面");
                authDialog.dismiss();
            }
        });

        page_realname_auth_iv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the check and before sending, so input of only
                // spaces counts as empty; the name is checked first.
                if(TextUtils.isEmpty(page_realname_auth_et_realname.getText().toString().trim())){
                    Toast.makeText(authViewActivity,"姓名不能为空哦",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(page_realname_auth_et_idcardnum.getText().toString().trim())){
                    Toast.makeText(authViewActivity,"身份证号码不能为空哦",Toast.LENGTH_SHORT).show();
                    return;
                }
                doSendRequest_realnameauth(page_realname_auth_et_realname.getText().toString().trim(),page_realname_auth_et_idcardnum.getText().toString().trim());
            }
        });

    }

    private void initView() {
        // Each id must resolve to a view of the cast type in the chosen layout, or the cast fails.
        page_realname_auth_iv_close =  (ImageView)authView.findViewById(AppUtil.getIdByName("id_layout_view_realname_auth_iv_close", "id", authViewActivity.getPackageName(), authViewActivity));
        page_realname_auth_et_realname =  (EditText)authView.findViewById(AppUtil.getIdByName("id_layout_view_realname_auth_et_realname", "id", authViewActivity.getPackageName(), authViewActivity));
        page_realname_auth_et_idcardnum =  (EditText)authView.findViewById(AppUtil.getIdByName("id_layout_view_realname_auth_et_idcardnum", "id", authViewActivity.getPackageName(), authViewActivity));
        page_realname_auth_iv_submit =  (Button)authView.findViewById(AppUtil.getIdByName("id_layout_view_realname_auth_iv_submit", "id", authViewActivity.getPackageName(), authViewActivity));
    }

    private void loginDialogOnStart() {
    }

    private void loginDialogOnResume() {
    }

    private void loginDialogOnPause() {

    }

    private void loginDialogOnStop() {
    }

    private void doSendRequest_realnameauth(final String realname,final String idcardno) {

        // Shown only if not already up, so a second submit while one is pending does not stack
        // wait dialogs.
        if (waitDialog != null && (!waitDialog.isShowing())) {
            waitDialog.show();
        }
        //超过10秒没有返回，自动关闭
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The watchdog sleeps ten seconds and then, if the wait dialog is still up, closes
                // it and toasts a busy message; it does not cancel the request, whose later
                // response is still handled.
                try {
                    sleep(10000);// 超过10秒没有返回，自动关闭
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    authViewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(sdkResultCallBack != null){
                                LogUtil.i(TAG,"系统繁忙，请稍后再试");
                                Toast.makeText(authViewActivity, "系统繁忙，请重试", Toast.LENGTH_LONG).show();				}
                        }
                    });

                }

            }
        }.start();

        RequestParams logparams = new RequestParams();
        logparams.put("appId", "" + AppUtil.getAppid(authViewActivity));
        logparams.put("channelId", AppUtil.getChannelId(authViewActivity));
        logparams.put("sysVersion", DeviceConfig.getSdkVersion());
        logparams.put("idCard", idcardno);
        logparams.put("name", realname);
        logparams.put("userId", SdkCache.getInstance().getUserId());
        AppUtil_OuterAccess.doAppHttpClientPost(AppConfig.BASE_URL
                        + "/api/realNameNew", logparams,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        LogUtil.i(TAG,
                                "********"
                                        + (TextUtils.isEmpty(msg.toString()) ? ""
                                        : msg.toString()));
                        // Dismissing here first means a watchdog that wakes afterwards finds the
                        // dialog hidden and does nothing.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }

                        // A network failure only toasts; the callback is not told and the auth
                        // dialog stays open for another try.
                        if (msg.what == -1) {
                            if(sdkResultCallBack != null){
                                LogUtil.i(TAG,"网络异常，请稍候再试");
                                Toast.makeText(authViewActivity, "网络异常，请重试", Toast.LENGTH_LONG).show();				}
                        } else if (msg.what == 1) {

                            try {
                                JSONObject jsonObj = new JSONObject(msg.obj.toString());
                                Integer errCode = jsonObj.optInt("errCode");
                                String errmsg = jsonObj.optString("msg");
                                // A missing age reads as 0, so a success without one reports
                                // status 0.
                                Integer age = jsonObj.optInt("age");
                                // errCode 1 is success and sends the same status and age bundle as
                                // auth, so age 20 gives status 1. Any other code shows the
                                // server's msg and leaves the dialog open.
                                if(errCode ==1){
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("status", (age<18?0:1));
                                    bundle.putInt("age", age);
                                    sdkResultCallBack.onSuccess(bundle);
                                    // Clearing both fields before dismissing makes the next show
                                    // of this dialog start blank; the dismissal also runs the
                                    // pause and stop hooks.
                                    authViewActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            page_realname_auth_et_realname.setText("");
                                            page_realname_auth_et_idcardnum.setText("");
                                            authDialog.dismiss();
                                        }
                                    });
                                }else{
                                    Toast.makeText(authViewActivity, errmsg, Toast.LENGTH_LONG).show();
                                }



                            } catch (Exception e) {
                                // Bad JSON or any other failure in this branch only toasts; the
                                // callback is not called.
                                LogUtil.i(TAG,"exceptiion:" + e.getMessage());
                                e.printStackTrace();
                                Toast.makeText(authViewActivity, "请求出错，请重试", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
    }
}
