/*
 * Tests XiaoMISdk against the MiCommplatform singleton, whose account and paid flag the tests set,
 * and the local SdkServer. setUp resets state, stores app id and key, builds the adapter and
 * checks gameInit's immediate answer. The login helper sets a Mi account, calls gameLogin and
 * awaits the result; the server's /api/check/user sees the uid and session. pay and realName wrap
 * gamePay and goToUserIdCardInputDialog. tearDown resets MiCommplatform because fresh does not.
 */
package com.meltavio.mutisdk.library.api.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.fensaria.handsdk.TestSupport;
import com.fensaria.handsdk.TestSupport.Answer;
import com.meltavio.mutisdk.library.game.SdkUrls;
import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.standin.SdkServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

/** Job 21: the Xiaomi adapter. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiSdkTest {
    private SdkServer server;
    private Activity activity;
    private XiaoMISdk sdk;

    @Before
    public void setUp() {
        server = TestSupport.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the dispatcher's gameInit does
        AppUtil_OuterAccess.setHmAppid(activity, "10001");
        AppUtil_OuterAccess.setHmAppKey(activity, "key");
        sdk = new XiaoMISdk(activity);
        Answer init = new Answer();
        sdk.gameInit(init);
        // The bundle is asserted without awaiting, so gameInit answers before it returns.
        assertNotNull(init.bundle);
    }

    @After
    public void tearDown() {
        // MiCommplatform is not among the statics that TestSupport.fresh clears, so a stored
        // account or paid flag would otherwise carry into the next test.
        MiCommplatform.getInstance().setAccount(null);
        MiCommplatform.getInstance().setPaid(false);
    }

    /** Job 21: Mi sign-in, then the server's user check: token stored, user id answered; unverified age means status -1. */
    @Test
    public void loginVerifiesTheMiUser() {
        Answer login = login("mi-1");
        // lastParams returns the parameters of the most recent request to that path; "sess" is the
        // session the login helper sets.
        var check = server.lastParams("/api/check/user");
        assertEquals("mi-1 sess", check.get("uid") + " " + check.get("session"));
        assertEquals(AppUtil_OuterAccess.getToken(activity), login.bundle.getString("token"));
        assertFalse(login.bundle.getString("token").isEmpty() || login.bundle.getString("userid").isEmpty());
        assertEquals("10001", login.bundle.getString("appid"));
        assertEquals("mi-1", login.bundle.getString("username"));
        Bundle realName = realName();
        assertEquals(-1, realName.getInt("status"));
        // With no verified age kept yet, the answer has status -1 and no age key at all.
        assertFalse(realName.containsKey("age"));
    }

    /** No Mi account (-102), a rejected check and an unreachable server each fail the login. */
    @Test
    public void loginFailures() {
        // No Mi account is set, since tearDown cleared it, and the adapter answers code 101.
        Answer noAccount = new Answer();
        sdk.gameLogin(activity, 0, noAccount);
        noAccount.await();
        assertEquals(Integer.valueOf(101), noAccount.code);
        assertEquals("登录失败", noAccount.msg);

        // An empty session makes the server's user check reject the login.
        MiCommplatform.getInstance().setAccount(new MiAccountInfo("mi-2", "", "nick"));
        Answer rejected = new Answer();
        sdk.gameLogin(activity, 0, rejected);
        assertEquals("登录验证失败", rejected.await().msg);

        MiCommplatform.getInstance().setAccount(new MiAccountInfo("mi-2", "sess", "nick"));
        // Nothing listens on loopback port 1, so the request errors out; the next fresh restores
        // BASE_URL. After the error the token is still empty.
        SdkUrls.BASE_URL = "http://127.0.0.1:1";
        Answer offline = new Answer();
        sdk.gameLogin(activity, 0, offline);
        assertEquals("登录验证出错", offline.await().msg);
        assertTrue(AppUtil_OuterAccess.getToken(activity).isEmpty());
    }

    /** payType 0 pays through Mi (server order id, amount truncated), others through SdkInit; exit answers; change account logs out, so pay is refused. */
    @Test
    public void payByPayTypeExitAndChangeAccount() {
        login("mi-3");
        // Mi reports the purchase as unpaid, so this pay fails. The server order was already
        // created, which is why its sign can be checked next.
        assertEquals("取消购买", pay(0).msg);
        assertEquals(server.lastParams("/api/pay/order").get("sign"),
                AppUtil_OuterAccess.Md5("key_" + AppUtil_OuterAccess.getToken(activity)));
        String orderNo = MiCommplatform.getInstance().getLastBuyInfo().getCpOrderId();
        assertFalse(orderNo.isEmpty());
        // The 6.9 passed to gamePay reaches Mi as 6, because the fraction is dropped.
        assertEquals(6, MiCommplatform.getInstance().getLastBuyInfo().getAmount());
        MiCommplatform.getInstance().setPaid(true);
        assertNotNull(pay(0).bundle);
        // paths() lists every path requested; the Mi route never calls /api/pay.
        assertFalse(server.paths().contains("/api/pay"));

        // payType 2 goes through /api/pay, which fails until the server is set to paid.
        assertEquals("支付失败", pay(2).msg);
        assertEquals("gem", server.lastParams("/api/pay").get("productName"));
        server.setPaid(true);
        assertNotNull(pay(2).bundle);

        Answer exit = new Answer();
        sdk.showExitDialog(activity, exit);
        assertNotNull(exit.bundle);
        Answer change = new Answer();
        sdk.changeAccount(activity, change);
        assertNotNull(change.bundle);
        assertTrue(AppUtil_OuterAccess.getToken(activity).isEmpty());
        // changeAccount cleared the token, so payType 0 now fails with a different message than
        // the unpaid case above.
        assertEquals("预支付失败", pay(0).msg);
    }

    /** The age kept from the check decides the real-name answer: 18 is status 1, 17 status 0, each with the age. */
    @Test
    public void realNameByKeptAge() throws Exception {
        // Born exactly 18 years ago means age 18 today; born one day later means age 17, one day
        // short.
        LocalDate eighteen = LocalDate.now().minusYears(18);
        verify("mi-adult", idCard(eighteen));
        Bundle adult = realName();
        assertEquals("1 18", adult.getInt("status") + " " + adult.getInt("age"));
        verify("mi-minor", idCard(eighteen.plusDays(1)));
        Bundle minor = realName();
        assertEquals("0 17", minor.getInt("status") + " " + minor.getInt("age"));
    }

    private static String idCard(LocalDate birth) {
        // The result is 18 characters: a fixed six-digit prefix, the birth date as yyyyMMdd,
        // "001", then a check character.
        String id = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        // The weighted sum of the first 17 digits, taken mod 11, indexes the table; for example, a
        // remainder of 2 gives 'X'.
        return id + "10X98765432".charAt(sum % 11);
    }

    /** A real-name record on the server, then a new login so the check answers the age. */
    private void verify(String uid, String idCard) throws Exception {
        RequestParams params = new RequestParams();
        // The server keys the real-name record on the userid from this login.
        params.put("userId", login(uid).bundle.getString("userid"));
        params.put("name", "张三");
        params.put("idCard", idCard);
        assertEquals(1, new JSONObject(AppHttpClient.post(SdkUrls.BASE_URL + "/api/realNameNew", params)).getInt("errCode"));
        // A second login is needed so that the user check returns the age and the adapter keeps
        // it.
        login(uid);
    }

    private Answer login(String uid) {
        MiCommplatform.getInstance().setAccount(new MiAccountInfo(uid, "sess", "nick"));
        Answer login = new Answer();
        sdk.gameLogin(activity, 0, login);
        assertNotNull(login.await().bundle);
        return login;
    }

    private Answer pay(int payType) {
        Answer pay = new Answer();
        // Every argument is fixed except payType, which picks the route; the amount 6.9 is what
        // the truncation check relies on.
        sdk.gamePay(activity, "g1", "gem", 6.9, "obj", "s1", "server", payType, 0, pay);
        return pay.await();
    }

    private Bundle realName() {
        Answer answer = new Answer();
        sdk.goToUserIdCardInputDialog(activity, new HashMap<>(), answer);
        // The answer is read without awaiting, so the real-name query answers synchronously,
        // always with type 1.
        assertEquals(1, answer.bundle.getInt("type"));
        return answer.bundle;
    }
}
