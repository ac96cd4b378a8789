/*
 * Tests the bind-phone dialog BindViewPhone and the tourist prompt LoginViewTourist, driving them
 * by clicking views found by resource name. Dialogs are taken from ShadowDialog.getLatestDialog,
 * and answers are collected in an Answer. The local SdkServer's request log shows which calls were
 * sent, and codeFor returns the code it issued for a phone. Cooldown timing is driven by advancing
 * the main looper's clock. The last test walks each SDK dialog's view tree to check opacity and
 * text contrast.
 */
package com.meltavio.sdk.cp.mqyy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fensaria.handsdk.TestSupport;
import com.fensaria.handsdk.TestSupport.Answer;
import com.meltavio.mutisdk.library.game.SdkGameParam;
import com.meltavio.sdk.library.view.RealNameAuthViewHandler;
import com.meltavio.sdk.library.widget.ProgressDialog;
import com.meltavio.standin.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Job 17: the bind-phone dialog and the tourist prompt that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class BindViewPhoneTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestSupport.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends View> T view(Dialog dialog, String name) {
        // Ids are resolved by name at runtime, so the views need not be known to the test's R
        // class.
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private Dialog show(Integer type, Answer rec) {
        // The dialog shown by this call becomes the latest one recorded by ShadowDialog.
        BindViewPhone.getInstance().init(type).show(activity, rec);
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, String phone, String code) {
        this.<TextView>view(dialog, "id_et_phone").setText(phone);
        this.<TextView>view(dialog, "id_et_phone_code").setText(code);
    }

    /** Requests a code for the phone and waits for the cooldown to show. */
    private void requestCode(Dialog dialog, String phone) {
        type(dialog, phone, "");
        view(dialog, "id_tv_request_code").performClick();
        // The request is asynchronous; the countdown label becoming visible shows the server has
        // answered, and the request button is then hidden.
        assertTrue(TestSupport.idleUntil(() -> view(dialog, "id_tv_request_time").getVisibility() == View.VISIBLE));
        assertEquals(phone, server.lastParams("/api/phone/code").get("phone"));
        assertEquals(View.GONE, view(dialog, "id_tv_request_code").getVisibility());
    }

    /** Job 17: code request, 60 s cooldown, bind with the server's code -> success, dialog gone. */
    @Test
    public void bindsThePhoneWithTheSentCode() {
        Answer rec = new Answer();
        Dialog dialog = show(SdkGameParam.BINDING_PHONE, rec);
        assertTrue(dialog.isShowing());
        requestCode(dialog, "13800000001");
        // The countdown starts at 60 seconds.
        assertEquals("60s", this.<TextView>view(dialog, "id_tv_request_time").getText().toString());

        type(dialog, "13800000001", server.codeFor("13800000001"));
        view(dialog, "id_layout_textview_bindphone").performClick();
        // Both conditions are awaited because the answer and the dismissal may arrive in separate
        // looper passes.
        assertTrue(TestSupport.idleUntil(() -> rec.done() && !dialog.isShowing()));
        assertEquals("13800000001", rec.bundle.getString("phone"));
    }

    /** Empty fields toast and send nothing; the cooldown counts down and ends; a wrong code keeps the dialog; close fails. */
    @Test
    public void emptyFieldsCooldownWrongCodeAndClose() {
        Answer rec = new Answer();
        Dialog dialog = show(SdkGameParam.BINDING_PHONE, rec);
        // The counts are taken as baselines because the server and its request log outlive each
        // test.
        int codes = Collections.frequency(server.paths(), "/api/phone/code");
        int binds = Collections.frequency(server.paths(), "/api/phone/bind");
        view(dialog, "id_tv_request_code").performClick();
        assertEquals("手机号不能为空哦", ShadowToast.getTextOfLatestToast());
        type(dialog, "13800000002", "");
        view(dialog, "id_layout_textview_bindphone").performClick();
        // The second toast comes from binding with a phone but no code, and no bind request is
        // sent.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(dialog, "", "123456");
        view(dialog, "id_layout_textview_bindphone").performClick();
        // A code with no phone gives the same toast again, so only the toast count shows it fired.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(rec.done());

        requestCode(dialog, "13800000002");
        assertEquals(codes + 1, Collections.frequency(server.paths(), "/api/phone/code"));
        // idleFor advances the looper clock, so one second takes the label from 60s to 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", this.<TextView>view(dialog, "id_tv_request_time").getText().toString());
        // Sixty more seconds runs past the end of the countdown, and the request button comes
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, view(dialog, "id_tv_request_code").getVisibility());
        assertEquals(View.GONE, view(dialog, "id_tv_request_time").getVisibility());

        String code = server.codeFor("13800000002");
        // This picks a code that differs from the real one: 111111 if the server issued 000000,
        // otherwise 000000.
        type(dialog, "13800000002", code.equals("000000") ? "111111" : "000000");
        view(dialog, "id_layout_textview_bindphone").performClick();
        assertTrue(TestSupport.idleUntil(rec::done));
        assertEquals(Integer.valueOf(0), rec.code);
        assertEquals("验证码错误", rec.msg);
        assertEquals(binds + 1, Collections.frequency(server.paths(), "/api/phone/bind"));
        // A wrong code still reaches the server once, answers failure with code 0, and leaves the
        // dialog open for another try.
        assertTrue(dialog.isShowing());

        view(dialog, "id_iv_close").performClick();
        assertEquals("关闭弹框", rec.msg);
        assertFalse(dialog.isShowing());
    }

    /** Prompt text by type; the DEL_X types hide the close button; the back key closes none. */
    @Test
    public void promptAndCloseButtonByType() {
        Dialog dialog = show(SdkGameParam.BINDING_PHONE, new Answer());
        // Each type shows its own prompt text; only the start of the text is compared.
        assertTrue(this.<TextView>view(dialog, "id_textview_prompt").getText().toString().startsWith("为保障您的游戏数据安全"));
        assertEquals(View.VISIBLE, view(dialog, "id_iv_close").getVisibility());
        dialog = show(SdkGameParam.BINDING_PHONE_IDCARD, new Answer());
        assertTrue(this.<TextView>view(dialog, "id_textview_prompt").getText().toString().startsWith("根据国家要求"));
        assertEquals(View.VISIBLE, view(dialog, "id_iv_close").getVisibility());
        dialog = show(SdkGameParam.BINDING_PHONE_DEL_X, new Answer());
        assertEquals("请绑定手机号", this.<TextView>view(dialog, "id_textview_prompt").getText().toString());
        assertEquals(View.GONE, view(dialog, "id_iv_close").getVisibility());
        dialog = show(SdkGameParam.BINDING_PHONE_IDCARD_DEL_X, new Answer());
        assertEquals(View.GONE, view(dialog, "id_iv_close").getVisibility());
        // The dialog left here is a DEL_X type, so the user has neither a close button nor the
        // back key to leave it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    /** Tourist prompt: close answers "退出绑定"; bind dismisses it and opens BindViewPhone, whose answers reach its caller. */
    @Test
    public void touristPromptLeadsToBindPhone() {
        Answer quit = new Answer();
        LoginViewTourist.getInstance().show(activity, quit);
        Dialog tourist = ShadowDialog.getLatestDialog();
        view(tourist, "id_iv_close").performClick();
        assertEquals(Integer.valueOf(0), quit.code);
        assertEquals("退出绑定", quit.msg);
        assertFalse(tourist.isShowing());

        Answer rec = new Answer();
        LoginViewTourist.getInstance().show(activity, rec);
        Dialog second = ShadowDialog.getLatestDialog();
        view(second, "id_layout_textview_bindphone").performClick();
        // The bind dialog appears only after the looper runs, so the wait is for the latest dialog
        // to change.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != second));
        Dialog bind = ShadowDialog.getLatestDialog();
        assertFalse(second.isShowing());
        assertTrue(bind.isShowing());
        // The phone field marks the new dialog as BindViewPhone.
        assertTrue(view(bind, "id_et_phone") != null);
        // Closing the bind dialog answers rec, the callback given to the tourist prompt.
        view(bind, "id_iv_close").performClick();
        assertEquals(Integer.valueOf(0), rec.code);
        assertEquals("关闭弹框", rec.msg);
    }

    /** The SDK's dialogs draw their text on their own solid panel, so it reads over any game. */
    @Test
    public void dialogsShowReadableTextOnASolidPanel() {
        show(SdkGameParam.BINDING_PHONE, new Answer());
        assertReadable(ShadowDialog.getLatestDialog());
        LoginViewTourist.getInstance().show(activity, new Answer());
        assertReadable(ShadowDialog.getLatestDialog());
        RealNameAuthViewHandler.getInstance().show(activity, new Answer());
        assertReadable(ShadowDialog.getLatestDialog());
        new ProgressDialog(activity, 0, false).show();
        assertReadable(ShadowDialog.getLatestDialog());
    }

    private static void assertReadable(Dialog dialog) {
        // The first child of the content frame is the dialog's root panel. Its background must be
        // a ColorDrawable, or the cast fails the test.
        View panel = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        int back = ((ColorDrawable) panel.getBackground()).getColor();
        // An alpha of 0xFF means the panel is fully opaque, so nothing behind it shows through.
        assertEquals(0xFF, Color.alpha(back));
        assertTextReads(panel, back);
    }

    /**
     * The check recurses through every ViewGroup. Buttons are not checked, while other TextViews
     * must reach a 4.5 ratio; the hint colour is checked only when a hint is set.
     */
    private static void assertTextReads(View view, int back) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertTextReads(((ViewGroup) view).getChildAt(i), back);
            }
        } else if (view instanceof TextView && !(view instanceof Button)) {
            TextView text = (TextView) view;
            assertTrue(text.getText() + " reads", contrast(text.getCurrentTextColor(), back) >= 4.5);
            assertTrue(text.getHint() == null || contrast(text.getCurrentHintTextColor(), back) >= 4.5);
        }
    }

    private static double contrast(int a, int b) {
        double la = Color.luminance(a), lb = Color.luminance(b);
        // Each luminance gets 0.05 added and the brighter one is divided by the darker one. Black
        // on white gives (1 + 0.05) / (0 + 0.05) = 21, and equal colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }
}
