/*
 * Robolectric tests of the login screen, covering visitor login, WeChat login, the agreement
 * checkbox that gates both, the invite field tied to the money switch, and the agreement link.
 * Each test opens LoginActivity through openLogin, usually ticks the agreement, clicks a button,
 * then checks the activity started next, the toast and the login records in the server state. The
 * WeChat tests go through startWeChatLogin, which captures the auth request in weChatRequests, and
 * answer, which feeds a SendAuth.Resp back through WXEntryActivity as WeChat would.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valtalia.goldpig.activity.AgreementActivity;
import com.valtalia.goldpig.activity.LoginActivity;
import com.valtalia.goldpig.activity.MainActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.util.PreferenceHelper;
import com.valtalia.goldpig.wxapi.WXEntryActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    private LoginActivity openLogin() {
        LoginActivity login = launch(LoginActivity.class);
        // The screen's switch-driven views, such as the invite field, depend on this config.
        // Waiting for it means no test asserts on them before it has arrived.
        waitFor("the switch config", () -> ((BaseApplication) app).getSwitchBean() != null);
        return login;
    }

    private void tickAgreement(LoginActivity login) {
        onMain(() -> ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true));
    }

    private JsonObject lastLogin() {
        // Index 0 is the one login a test makes: the list starts empty, as the zero-size checks in
        // other tests show.
        return state().getAsJsonArray("logins").get(0).getAsJsonObject();
    }

    @Test
    public void visitorLoginSendsTheInviteCodeStoresTheTokenAndOpensHome() {
        // The device id set here comes back as the login request's machineId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        LoginActivity login = openLogin();
        EditText invite = login.findViewById(R.id.edt_login_invite_code);
        // With the served switches left unchanged, the invite field is shown.
        assertEquals(View.VISIBLE, (int) onMain(invite::getVisibility));
        onMain(() -> invite.setText("GP1234"));
        tickAgreement(login);
        click(login, R.id.ll_login_visitor);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject body = lastLogin();
        assertEquals("app/token/noAuth", body.get("path").getAsString());
        assertEquals("77", body.get("productId").getAsString());
        assertEquals("GP1234", body.get("inviteCode").getAsString());
        assertEquals("a1b2c3", body.get("machineId").getAsString());
        // The token the server issued, which is recorded alongside the login, must be the one kept
        // in preferences.
        assertEquals(body.get("token").getAsString(), PreferenceHelper.getString(app, PreferenceHelper.KEY_TOKEN));
    }

    @Test
    public void withoutTheAgreementNeitherLoginStarts() throws Exception {
        recordWeChat(true);
        LoginActivity login = openLogin();
        click(login, R.id.ll_login_visitor);
        assertEquals("未阅读协议", toast());
        // WeChat counts as present here, yet no auth request is recorded without the agreement.
        click(login, R.id.ll_login_wechat);
        assertTrue(weChatRequests.isEmpty());
        // The pause gives any login call made in the background time to reach the server before
        // the test checks that none arrived.
        Thread.sleep(300);
        assertEquals(0, state().getAsJsonArray("logins").size());
    }

    @Test
    public void withTheMoneySwitchOffTheInviteFieldStaysHiddenAndNoCodeIsSent() throws Exception {
        // Served data is changed before the screen opens, so the switch config it loads already
        // has switch_money at 0.
        serve(data -> data.getAsJsonObject("switches").addProperty("switch_money", 0));
        LoginActivity login = openLogin();
        assertEquals(View.GONE, (int) onMain(() -> login.findViewById(R.id.edt_login_invite_code).getVisibility()));
        tickAgreement(login);
        click(login, R.id.ll_login_visitor);
        // Waiting for home to start means the login is done before its record is read.
        nextStarted();
        assertFalse(lastLogin().has("inviteCode"));
    }

    @Test
    public void theAgreementLinkOpensThePrivacyPageAndBackClosesIt() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_agreement);
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is launched by hand.
        AgreementActivity agreement = launch(nextStarted());
        WebView page = agreement.findViewById(R.id.wv_agreement);
        assertEquals("http://www.service.example/appPrivacy.html", onMain(() -> shadowOf(page).getLastLoadedUrl()));
        click(agreement, R.id.rl_back);
        assertTrue(agreement.isFinishing());
    }

    /** Ticks the agreement and taps WeChat login, with WeChat there; returns the auth request. */
    private SendAuth.Req startWeChatLogin() throws Exception {
        recordWeChat(true);
        LoginActivity login = openLogin();
        tickAgreement(login);
        click(login, R.id.ll_login_wechat);
        // The tap must produce exactly this SendAuth request as the first one recorded.
        return (SendAuth.Req) weChatRequests.get(0);
    }

    /** WeChat answers the auth request with errCode and code; returns the entry screen. */
    private WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return launch(weChatAnswer(resp));
    }

    @Test
    public void weChatLoginSendsAnAuthRequestAndLogsInWithWeChatsCode() throws Exception {
        assertEquals("snsapi_userinfo", startWeChatLogin().scope);
        // The entry screen finishes once it has passed WeChat's answer on.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "wx-code-1").isFinishing());

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("wx-code-1", lastLogin().get("code").getAsString());
        assertEquals("app/token/wxAuth", lastLogin().get("path").getAsString());
    }

    @Test
    public void aRefusedWeChatCodeShowsTheServersMessage() throws Exception {
        startWeChatLogin();
        // The server's wxAuth refuses the code "bad" with 微信授权失败, and the app shows that message
        // after its 网络错误 prefix.
        answer(BaseResp.ErrCode.ERR_OK, "bad");
        // The toast appears only after the asynchronous reply, so the test waits for it.
        waitFor("the refusal", () -> "网络错误: 微信授权失败".equals(toast()));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aDeniedAuthSendsNoLogin() throws Exception {
        startWeChatLogin();
        // A denied auth carries no code. The entry screen still closes, but no login is sent and
        // home does not open.
        assertTrue(answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        Thread.sleep(300);
        assertEquals(0, state().getAsJsonArray("logins").size());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void withoutWeChatTheLoginSaysSo() {
        // Without recordWeChat(true), the screen treats WeChat as not installed.
        LoginActivity login = openLogin();
        tickAgreement(login);
        click(login, R.id.ll_login_wechat);
        assertEquals("未安装微信", toast());
    }
}
