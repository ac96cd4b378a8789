/*
 * Shows a full-screen, non-cancelable dialog that binds a phone number and reports the outcome
 * through the caller's SdkResultCallBack. init stores the prompt variant and show builds the
 * dialog, so init is expected to run first. Requesting a code writes the number to ServerParams
 * and queues a ServerGetPhoneCodeTask. If that succeeds, a 60-second countdown replaces the
 * request button. Binding writes number and code to ServerParams and queues a ServerBindPhoneTask.
 * All dialog state lives on one shared instance and is replaced on each show.
 */
package com.meltavio.sdk.cp.mqyy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.mutisdk.library.game.SdkGameParam;
import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.server.ServerBindPhoneTask;
import com.meltavio.sdk.library.server.ServerGetPhoneCodeTask;
import com.meltavio.sdk.library.server.ServerParams;
import com.meltavio.sdk.library.server.ServerWorker;
import com.meltavio.sdk.library.utils.AppUtil;

public class BindViewPhone {

    private static String TAG = "BindViewPhone";
    /**
     * Created eagerly and never replaced, so a second show overwrites the dialog, activity and
     * callback that the first show used.
     */
    private static BindViewPhone INSTANCE = new BindViewPhone();

    public static BindViewPhone getInstance() {
        return INSTANCE;
    }

    /**
     * Compared in initView against the SdkGameParam constants to pick the prompt text and whether
     * the close button shows.
     */
    private Integer bindingPhoneType;

    /**
     * Created only after a code request succeeds and cancelled when the dialog is dismissed, so it
     * is null until the first successful request.
     */
    private GetVerCodeTimeCount getVerCodeTimeCount_bindingphone;

    private BindViewPhone() {

    }

    /**
     * Returns the same singleton so that calls can chain as init(type).show(activity, callback).
     */
    public BindViewPhone init(Integer bindingPhoneType) {
        this.bindingPhoneType = bindingPhoneType;
        return INSTANCE;
    }

    private Dialog dialog;
    private Activity activity;
    private SdkResultCallBack sdkResultCallBack;

    private TextView id_tv_request_code;
    private EditText id_et_phone;
    private EditText id_et_phone_code;
    private TextView id_tv_request_time;
    private View dialogView;

    public void show(final Activity activity, final SdkResultCallBack sdkResultCallBack) {

        this.activity = activity;
        this.sdkResultCallBack = sdkResultCallBack;
        // Style, layout and view ids are looked up by name in the host activity's package at
        // runtime, not through generated R fields.
        dialog = new Dialog(activity, AppUtil.getIdByName("hand_WaitProgressDialog", "style", activity.getPackageName(), activity));
        dialogView = LayoutInflater.from(activity).inflate(
                AppUtil.getIdByName("hand_mqyy_layout_view_bind_phone_land", "layout", activity.getPackageName(), activity), null);
        initView();
        dialog.setContentView(dialogView);
        // Only the close button (where shown) or a bind closes it, so the caller always gets a result.
        dialog.setCancelable(false);

        // Stopping the countdown here keeps its ticks from updating views of a dialog that is
        // already gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getVerCodeTimeCount_bindingphone != null) {
                    getVerCodeTimeCount_bindingphone.cancel();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        Window window = dialog.getWindow();
        window.setWindowAnimations(AppUtil.getIdByName("hand_settingview_dialogAnimation", "style", activity.getPackageName(), activity));
        window.setGravity(Gravity.CENTER);

        // The window is sized to the full display in pixels; for example, a 1080 by 1920 display
        // gives a 1080 by 1920 dialog window.
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels;// 手机屏幕的宽
        int screenHeigh = dm.heightPixels;// 手机屏幕的高
        lp.width = screenWidth;
        lp.height = screenHeigh;

        window.setAttributes(lp);
        dialog.show();
    }

    private void initView() {

        TextView textView = (TextView) dialogView.findViewById(AppUtil.getIdByName("id_textview_prompt", "id", activity.getPackageName(), activity));
        // BINDING_PHONE shows an account-safety prompt, and BINDING_PHONE_IDCARD explains that
        // binding must come before real-name verification. Any other type keeps the layout's own
        // text.
        if (bindingPhoneType == SdkGameParam.BINDING_PHONE) {
            textView.setText("为保障您的游戏数据安全，请尽快绑定一个账号，\n以免因刷新等原因导致游戏数据丢失");
        } else if (bindingPhoneType == SdkGameParam.BINDING_PHONE_IDCARD) {
            textView.setText("根据国家要求，用户需要进行实名认证，鉴于您是游客登录，\n为保障账号安全，请你先绑定手机，在进行实名认证");
        }

        ImageView id_iv_close = (ImageView) dialogView.findViewById(AppUtil.getIdByName("id_iv_close", "id", activity.getPackageName(), activity));
        id_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports code 0 to the caller before dismissing; the dismiss listener
                // then cancels any running countdown.
                sdkResultCallBack.onFailture(0, "关闭弹框");
                dialog.dismiss();
            }
        });
        // The close button starts visible and is hidden for the two DEL_X types. Within this
        // class, a successful bind is then the only way the dialog gets dismissed.
        id_iv_close.setVisibility(View.VISIBLE);
        if (bindingPhoneType == SdkGameParam.BINDING_PHONE_DEL_X || bindingPhoneType == SdkGameParam.BINDING_PHONE_IDCARD_DEL_X) {
            id_iv_close.setVisibility(View.GONE);
        }

        id_et_phone = (EditText) dialogView.findViewById(AppUtil.getIdByName("id_et_phone", "id", activity.getPackageName(), activity));
        id_et_phone_code = (EditText) dialogView.findViewById(AppUtil.getIdByName("id_et_phone_code", "id", activity.getPackageName(), activity));
        id_tv_request_code = (TextView) dialogView.findViewById(AppUtil.getIdByName("id_tv_request_code", "id", activity.getPackageName(), activity));
        id_tv_request_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is written to the shared ServerParams field before the empty check,
                // so an empty entry still overwrites the stored number.
                ServerParams.PHONE_NUM = id_et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(ServerParams.PHONE_NUM)) {
                    Toast.makeText(activity, "手机号不能为空哦", Toast.LENGTH_LONG).show();
                    return;
                }
                ServerGetPhoneCodeTask serverGetPhoneCodeTask = new ServerGetPhoneCodeTask(activity, new SdkResultCallBack() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // runOnUiThread puts the timer's creation and its view updates on the main
                        // thread, whatever thread delivers this callback. A new timer replaces the
                        // field without cancelling an earlier one.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The countdown lasts 60,000 ms and ticks every 1,000 ms.
                                getVerCodeTimeCount_bindingphone = new GetVerCodeTimeCount(60000, 1000);
                                getVerCodeTimeCount_bindingphone.start();
                            }
                        });
                    }

                    @Override
                    public void onFailture(int code, String msg) {

                    }
                });
                // The task is added to the shared ServerWorker queue, and exec then starts
                // processing it.
                ServerWorker.getInstance().interQueue(serverGetPhoneCodeTask).exec();
            }
        });
        id_tv_request_time = (TextView) dialogView.findViewById(AppUtil.getIdByName("id_tv_request_time", "id", activity.getPackageName(), activity));


        final ImageView id_layout_textview_bindphone = (ImageView) dialogView.findViewById(AppUtil.getIdByName("id_layout_textview_bindphone", "id", activity.getPackageName(), activity));
        id_layout_textview_bindphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNUm = id_et_phone.getText().toString().trim();
                String phoneCode = id_et_phone_code.getText().toString().trim();

                // Both fields are trimmed, and ServerParams is updated only when both are
                // non-empty; otherwise a toast is shown and nothing is sent.
                if (!TextUtils.isEmpty(phoneNUm) && !TextUtils.isEmpty(phoneCode)) {
                    ServerParams.PHONE_NUM = phoneNUm;
                    ServerParams.PHONE_CODE = phoneCode;
                    // On success, the bundle goes to the caller and the dialog closes. On failure,
                    // the code and message go to the caller and the dialog stays open for another
                    // try, so one show can report several failures.
                    ServerBindPhoneTask serverBindPhoneTask = new ServerBindPhoneTask(activity, new SdkResultCallBack() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            sdkResultCallBack.onSuccess(bundle);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailture(int code, String msg) {
                            sdkResultCallBack.onFailture(code, msg);
                        }
                    });
                    ServerWorker.getInstance().interQueue(serverBindPhoneTask).exec();
                } else {
                    Toast.makeText(activity, "手机号或验证码不能为空", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * 定义一个倒计时类，防止获取频繁
     */
    class GetVerCodeTimeCount extends CountDownTimer {
        /**
         * An inner class, so its callbacks reach the outer instance's request button and time
         * label directly.
         */
        public GetVerCodeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Brings the request button back and hides the time label, which allows a new code
         * request.
         */
        public void onFinish() {
            id_tv_request_code.setClickable(true);
            id_tv_request_code.setVisibility(View.VISIBLE);
            id_tv_request_time.setVisibility(View.GONE);
        }

        /**
         * Hiding the request button is what blocks repeat requests during the run. Seconds are
         * truncated by integer division; for example, 59,400 ms left shows "59s".
         */
        public void onTick(long millisUntilFinished) {
            id_tv_request_time.setClickable(false);
            id_tv_request_code.setVisibility(View.GONE);
            id_tv_request_time.setVisibility(View.VISIBLE);
            id_tv_request_time.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
