/*
 * Checks handsdk_pay and the forwarding of MainActivity's lifecycle into the SDK. pay() sends one
 * fixed order with a chosen pay type, waits for the expected Unity callback and asserts the
 * opposite callback did not also arrive. Paid outcomes are switched by server.setPaid and by
 * static setPaid switches on the WeChat and Alipay bridge classes. Those static switches outlive a
 * test, so they are reset in finally blocks. Every pay test logs in with type 13 first, using
 * InitLoginTest's helpers.
 */
package com.fensaria.handsdk;

import static com.fensaria.handsdk.InitLoginTest.await;
import static com.fensaria.handsdk.InitLoginTest.find;
import static com.fensaria.handsdk.InitLoginTest.login;
import static com.fensaria.handsdk.InitLoginTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meltavio.sdk.library.app.SdkHandler;
import com.meltavio.sdk.library.utils.c;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.view.TXLivePlayerView;
import com.meltavio.standin.SdkServer;
import com.shouxin.hwby.mi.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Jobs 5 (pay) and 15 (lifecycle forwarding). */
@RunWith(RobolectricTestRunner.class)
public class PayLifecycleTest {
    private SdkServer server;

    @Before
    public void setUp() {
        // A new server per test also clears the paid flag set by earlier tests.
        server = TestSupport.fresh();
    }

    /** Job 5: handsdk_pay's parameters make the SDK's order; unpaid fails, paid succeeds. */
    @Test
    public void payFailsUntilPaid() throws Exception {
        startGame();
        login(13);
        assertEquals("支付未完成", pay(0, "SXPayPurchaseFailCallback"));
        // The order's parameters come one-to-one from handsdk_pay's arguments: 6.0 arrives as
        // "6.0", the fifth and sixth arguments as callBackUrl and sign, and the last argument as
        // noLogin.
        Map<String, String> order = server.lastParams("/api/pay");
        assertEquals("gem", order.get("productName"));
        assertEquals("6.0", order.get("money"));
        assertEquals("gems", order.get("extrasParams"));
        assertEquals("tip", order.get("callBackUrl"));
        assertEquals("acc", order.get("sign"));
        assertEquals("0", order.get("noLogin"));
        // Only the server's paid flag differs between the two calls, so it alone decides between
        // the fail and success callbacks.
        server.setPaid(true);
        assertTrue(new JSONObject(pay(0, "SXPayPurchaseSuccessCallback")).has("orderNo"));
    }

    /** Job 5's client pays: 22 goes to the WeChat bridge, 21 to Alipay (whose success is queried), each unpaid or paid. */
    @Test
    public void clientPayTypesUseTheirBridges() throws Exception {
        startGame();
        login(13);
        try {
            assertEquals("微信支付未完成", pay(22, "SXPayPurchaseFailCallback"));
            // Pay type 22 asks /api/getPayParams for payType 1; type 21 below asks for payType 2.
            assertEquals("1", server.lastParams("/api/getPayParams").get("payType"));
            com.meltavio.sdk.library.v.a_2.setPaid(true);
            String payData = new JSONObject(pay(22, "SXPayPurchaseSuccessCallback")).getString("payData");
            assertTrue(payData, payData.contains("proName=gem"));

            assertEquals("支付宝支付未完成", pay(21, "SXPayPurchaseFailCallback"));
            assertEquals("2", server.lastParams("/api/getPayParams").get("payType"));
            com.meltavio.sdk.library.alipay.e.setPaid(true);
            String tradeNo = new JSONObject(pay(21, "SXPayPurchaseSuccessCallback")).getString("trade_no");
            // Alipay success is followed by a background trade query, so the test idles until
            // /alipay/tradeQuery carries the same trade number; for example, trade_no "T55" needs
            // outTradeNo "55".
            assertTrue("no trade query for " + tradeNo, TestSupport.idleUntil(() -> {
                Map<String, String> query = server.lastParams("/alipay/tradeQuery");
                return query != null && tradeNo.equals(query.get("tradeNo")) && tradeNo.equals("T" + query.get("outTradeNo"));
            }));
        } finally {
            // Reset even when an assertion fails, because these flags are static and would make
            // later tests in the same run see a paid bridge.
            com.meltavio.sdk.library.v.a_2.setPaid(false);
            com.meltavio.sdk.library.alipay.e.setPaid(false);
        }
    }

    /** Job 5 in the mode that re-checks unfinished orders at start: the order is kept until its answer comes. */
    @Test
    public void orderIsKeptUntilAnswered() throws Exception {
        MainActivity game = startGame().get();
        login(13);
        // Setting c.d to 1 turns on the mode this test is about; it is put back to 0 in finally
        // for the same reason as the bridge flags.
        c.d = 1;
        try {
            int from = UnityPlayer.messages.size();
            handsdkPlugin.getInst().handsdk_pay("1001", "gem", 6.0, "gems", "tip", "acc", 0, 0);
            // The request id is written to the payRequestId preferences during handsdk_pay itself,
            // before any answer, and set back to "" once the fail answer arrives.
            assertEquals("1001", game.getSharedPreferences("payRequestId", 0).getString("requestId", ""));
            await(from, "SXPayPurchaseFailCallback");
            assertEquals("", game.getSharedPreferences("payRequestId", 0).getString("requestId", ""));
        } finally {
            c.d = 0;
        }
    }

    /** Job 5's CheckIsInPay: a resume after an answered pay says nothing; a resume before the answer cancels. */
    @Test
    public void resumeCancelsOnlyAnUnansweredPay() throws Exception {
        ActivityController<MainActivity> game = startGame();
        login(13);
        int from = UnityPlayer.messages.size();
        pay(0, "SXPayPurchaseFailCallback");
        game.pause().resume();
        // Only the pay answer was added, so a resume after an answered pay sends nothing more.
        assertEquals(from + 1, UnityPlayer.messages.size());

        game.pause();
        from = UnityPlayer.messages.size();
        handsdkPlugin.getInst().handsdk_pay("1001", "gem", 6.0, "gems", "tip", "acc", 0, 0);
        game.resume(); // onResume waits on the main thread, before the answer can come in
        // find, not await: the cancel must already be there straight after resume, with no idling
        // that could let the server's answer arrive first.
        assertEquals("OnResume Pay Cancel", find(from, "SXPayPurchaseFailCallback"));
    }

    /** Job 15: MainActivity's lifecycle reaches SdkInit: it keeps the resumed activity, and destroy reaches the live player. */
    @Test
    public void lifecycleReachesTheLivePlayer() {
        ActivityController<MainActivity> game = startGame();
        MainActivity activity = game.get();
        // Resume leaves the activity in SdkCache.
        assertSame(activity, SdkCache.getInstance().getActivity());
        SdkHandler.getInstance().gameLivePlayer(activity, 0, "", null);
        TXLivePlayerView player = TXLivePlayerView.getInstance();
        // The player's private mPlayerView, read by reflection, must be this activity's
        // video_view.
        assertSame(activity.findViewById(R.id.video_view), ReflectionHelpers.getField(player, "mPlayerView"));
        game.pause().stop().destroy();
        // Destroy reaches the player and clears that field.
        assertNull(ReflectionHelpers.getField(player, "mPlayerView"));
    }

    private static String pay(int payType, String answer) {
        int from = UnityPlayer.messages.size();
        handsdkPlugin.getInst().handsdk_pay("1001", "gem", 6.0, "gems", "tip", "acc", payType, 0);
        String msg = await(from, answer);
        // Picks the callback opposite to the awaited one, so a fail answer must come alone and a
        // success answer must too.
        assertNull("also " + answer, find(from, answer.contains("Fail") ? "SXPayPurchaseSuccessCallback" : "SXPayPurchaseFailCallback"));
        return msg;
    }
}
