/*
 * Tests the withdraw page opened with 2500000 as the cash extra, as home opens it. openWithdraw
 * first waits until the user id U8888 has loaded. The tests cover choosing an amount on the popup
 * wheel, the default amount, the server's refusal for too little money, a failed request and the
 * feedback link.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valtalia.goldpig.activity.AdviceActivity;
import com.valtalia.goldpig.activity.WithdrawActivity;

import org.junit.Test;

public class WithdrawTest extends AppTestBase {

    /** The withdraw page as home opens it, with the account's cash. */
    private WithdrawActivity openWithdraw() throws Exception {
        storeToken();
        // The page shows cash divided by 10000, so 2500000 appears as 250.0.
        WithdrawActivity withdraw = launch(new Intent(app, WithdrawActivity.class).putExtra("cash", 2500000));
        waitForText(withdraw, R.id.tv_withdraw_id, "U8888");
        return withdraw;
    }

    @Test
    public void withdrawingTheChosenAmountShowsTheServersAnswer() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        assertEquals("250.0", text(withdraw, R.id.tv_withdraw_cash));
        click(withdraw, R.id.rl_withdraw_pop);
        PopupWindow wheel = waitForPopup("选择提现金额");
        // Wheel entry 1 stands for 150. With no choice made, the amount is 100, as the next test
        // shows.
        onMain(() -> ((NumberPicker) wheel.getContentView().findViewById(R.id.wp_pop_withdraw_choose)).setValue(1));
        click(wheel.getContentView().findViewById(R.id.tv_pop_withdraw_choose_confirm));
        assertEquals("￥ 150", text(withdraw, R.id.tv_withdraw_amount));
        click(withdraw, R.id.rl_withdraw_submit);
        waitForPopup("提现申请已提交");
        JsonObject state = state();
        assertEquals(150, state.getAsJsonArray("withdrawals").get(0).getAsJsonObject().get("amount").getAsInt());
        // The server deducts amount × 10000, so 2500000 − 150 × 10000 leaves 1000000.
        assertEquals(1000000, state.getAsJsonObject("account").get("validMoney").getAsInt());
    }

    @Test
    public void withoutChoosingAHundredIsWithdrawn() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        click(withdraw, R.id.rl_withdraw_submit);
        waitForPopup("提现申请已提交");
        assertEquals(100, state().getAsJsonArray("withdrawals").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        // 500000 is less than the 100 × 10000 that the default amount needs, so the server
        // refuses.
        serve(data -> data.getAsJsonObject("account").addProperty("validMoney", 500000));
        WithdrawActivity withdraw = openWithdraw();
        click(withdraw, R.id.rl_withdraw_submit);
        waitForPopup("余额不足");
        assertEquals(0, state().getAsJsonArray("withdrawals").size());
    }

    @Test
    public void aFailedRequestSaysSo() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        // The network goes down only after the page has loaded, so only the submit request fails.
        networkDown();
        click(withdraw, R.id.rl_withdraw_submit);
        waitForPopup("网络异常，请稍后重试");
    }

    @Test
    public void theAdviceLinkOpensFeedback() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        click(withdraw, R.id.tv_withdraw_advice);
        assertEquals(AdviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
