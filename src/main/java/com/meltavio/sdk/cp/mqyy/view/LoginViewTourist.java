/*
 * Shows a full-screen tourist-login dialog with image buttons for binding a phone and for closing.
 * Tapping bind dismisses this dialog and opens BindViewPhone, forwarding its results unchanged to
 * the same caller callback. Tapping close reports failure code 0 and dismisses. The dialog is not
 * made non-cancelable, so it can also be dismissed in ways that call neither callback method.
 * State sits on one eagerly created instance and is replaced on each show.
 */
package com.meltavio.sdk.cp.mqyy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.rule.IView;
import com.meltavio.sdk.library.utils.AppUtil;

public class LoginViewTourist implements IView {

    private static String TAG = "LoginViewTourist";
    private static LoginViewTourist INSTANCE = new LoginViewTourist();

    public static LoginViewTourist getInstance() {
        return INSTANCE;
    }

    private LoginViewTourist() {

    }

    /**
     * Overwritten by every show call and read by the click handlers in initView, so they always
     * act on the latest dialog and callback.
     */
    private Dialog dialog;
    private Activity activity;
    private SdkResultCallBack sdkResultCallBack;
    private View dialogView;

    @Override
    public void show(final Activity activity, final SdkResultCallBack sdkResultCallBack) {

        this.activity = activity;
        this.sdkResultCallBack = sdkResultCallBack;
        // Uses the same style, animation and full-screen sizing as BindViewPhone, looked up by
        // resource name in the host package.
        dialog = new Dialog(activity, AppUtil.getIdByName("hand_WaitProgressDialog", "style", activity.getPackageName(), activity));
        dialogView = LayoutInflater.from(activity).inflate(
                AppUtil.getIdByName("hand_mqyy_layout_view_login_tourist_land", "layout", activity.getPackageName(), activity), null);
        initView();
        dialog.setContentView(dialogView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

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

        // The window takes the display's full pixel width and height, for example 1080 by 1920.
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
        final ImageView id_layout_textview_bindphone = (ImageView) dialogView.findViewById(AppUtil.getIdByName("id_layout_textview_bindphone", "id", activity.getPackageName(), activity));
        id_layout_textview_bindphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already runs on the main thread, where runOnUiThread runs its runnable
                // at once. So this dialog is dismissed and the bind dialog is shown in the same
                // pass.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // BindViewPhone.init is not called here, so the bind dialog uses
                                // whatever binding type was last stored in that singleton.
                                BindViewPhone.getInstance().show(activity, new SdkResultCallBack() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        sdkResultCallBack.onSuccess(bundle);
                                    }

                                    @Override
                                    public void onFailture(int code, String msg) {
                                        sdkResultCallBack.onFailture(code, msg);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        final ImageView id_layout_textview_jryx = (ImageView) dialogView.findViewById(AppUtil.getIdByName("id_layout_textview_jryx", "id", activity.getPackageName(), activity));
        id_layout_textview_jryx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final ImageView id_iv_close = (ImageView) dialogView.findViewById(AppUtil.getIdByName("id_iv_close", "id", activity.getPackageName(), activity));
        id_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports code 0 with an "exit binding" message before dismissing; nothing else is
                // sent to the caller.
                sdkResultCallBack.onFailture(0, "退出绑定");
                dialog.dismiss();
            }
        });
    }


}
