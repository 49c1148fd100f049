/*
 * Checks the exchange center end to end against StubServer: signing up for a level, switching
 * level tabs, a refused signup, the present popup and buying with a ticket. Each test stores a
 * login token, opens ExchangeCenterActivity with 150000 gold and waits for the page's texts and
 * list rows before clicking. Most tests then confirm the outcome in the server's state.
 * openWithTicket first restarts the server with a ticket, so the page opens on the attended list
 * instead of the signup page.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtalia.goldpig.activity.ExchangeCenterActivity;
import com.valtalia.goldpig.fragment.ExchangeAttendFragment;

import org.junit.Test;

public class ExchangeTest extends AppTestBase {

    /** Opens the exchange center as home does, with the user's gold. */
    private ExchangeCenterActivity open() throws Exception {
        // The token must be stored before launch, because HttpClient.post reads it as each of the
        // page's requests is built.
        storeToken();
        return launch(new Intent(app, ExchangeCenterActivity.class).putExtra("gold", 150000));
    }

    private ExchangeCenterActivity openWithTicket(int type) throws Exception {
        // The ticket's type selects the level; type 1 opens the 中级 list.
        serve(data -> data.add("ticket", JsonParser.parseString("{\"rightsId\":7,\"type\":" + type + "}")));
        return open();
    }

    /** The rendered row of the list that shows the text (the header is row 0). */
    private View row(ExchangeCenterActivity center, int list, String text) {
        // waitFor returns only true or false, so the row is looked up once more for the return
        // value.
        waitFor("a row with " + text, () -> rowOf(center, list, text) != null);
        return onMain(() -> rowOf(center, list, text));
    }

    private static View rowOf(ExchangeCenterActivity center, int list, String text) {
        RecyclerView rows = center.findViewById(list);
        // Starting at 1 skips the header, and only rows laid out on screen are searched; a missing
        // list gives null, which waitFor treats as not yet.
        for (int i = 1; rows != null && i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text + "\n")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private int rowCount(ExchangeCenterActivity center, int list) {
        // The count includes the header row, so 3 means the header plus two goods.
        return onMain(() -> ((RecyclerView) center.findViewById(list)).getAdapter().getItemCount());
    }

    private void buy(ExchangeCenterActivity center, String goods) {
        // The buy view is found inside the matching row, so that row must be on screen.
        click(row(center, R.id.rv_exchange_center_attend, goods).findViewById(R.id.tv_item_exchange_attend_buy));
    }

    private JsonObject account() {
        return state().getAsJsonObject("account");
    }

    @Test
    public void signingUpTakesTheFeeAndShowsTheAttendedPage() throws Exception {
        ExchangeCenterActivity center = open();
        // The signup count in the head tag shows that the page's data has arrived, and the checks
        // that follow rely on it.
        waitForText(center, R.id.tv_exchange_center_attend_not_head_tag, "已有12人报名");
        assertEquals("150000", text(center, R.id.tv_exchange_center_attend_not_gold));
        assertEquals("初级兑换场", text(center, R.id.tv_exchange_center_attend_not_head_title_1));
        row(center, R.id.rv_exchange_center_attend_not, "10元话费");
        row(center, R.id.rv_exchange_center_attend_not, "电动牙刷");
        assertEquals(3, rowCount(center, R.id.rv_exchange_center_attend_not));

        click(center, R.id.rl_exchange_center_attend_not_attend);
        // The popup names the 初级 fee of 10万, and its confirm button sends the signup.
        click(waitForPopup("确认用10万金币报名初级场吗？ 报名后金币无法退还").getContentView()
                .findViewById(R.id.tv_pop_attend_exchange_confirm));

        // After signing up, the page swaps its fragment in the container, and the count rises from
        // 12 to 13.
        waitFor("the attended page", () -> center.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ExchangeAttendFragment);
        waitForText(center, R.id.tv_exchange_center_attend_head_title, "初级兑换场");
        waitForText(center, R.id.tv_exchange_center_attend_head_tag, "已有13人报名");
        assertEquals(0, state().getAsJsonObject("ticket").get("type").getAsInt());
        // Paying the 100000 fee out of 150000 leaves 50000, and the new ticket's type 0 is the
        // first level.
        assertEquals(50000, account().get("validGold").getAsInt());
    }

    @Test
    public void theLevelTabsSwitchTitlesCountsAndGoods() throws Exception {
        ExchangeCenterActivity center = open();
        waitForText(center, R.id.tv_exchange_center_attend_not_head_tag, "已有12人报名");
        // The first level's goods arrive first, so they cannot overwrite the next level's.
        row(center, R.id.rv_exchange_center_attend_not, "10元话费");
        // The title and count change as soon as the tab is clicked and are read right away, while
        // the goods load and are waited for.
        click(center, R.id.ll_exchange_center_attend_not_top_bar_2);
        assertEquals("中级兑换场", text(center, R.id.tv_exchange_center_attend_not_head_title_1));
        assertEquals("已有5人报名", text(center, R.id.tv_exchange_center_attend_not_head_tag));
        row(center, R.id.rv_exchange_center_attend_not, "蓝牙耳机");
        click(center, R.id.ll_exchange_center_attend_not_top_bar_3);
        assertEquals("高级兑换场", text(center, R.id.tv_exchange_center_attend_not_head_title_1));
        assertEquals("已有1人报名", text(center, R.id.tv_exchange_center_attend_not_head_tag));
        row(center, R.id.rv_exchange_center_attend_not, "智能手机");
    }

    @Test
    public void withTooLittleGoldTheSignupIsRefused() throws Exception {
        ExchangeCenterActivity center = open();
        waitForText(center, R.id.tv_exchange_center_attend_not_head_tag, "已有12人报名");
        click(center, R.id.ll_exchange_center_attend_not_top_bar_2);
        click(center, R.id.rl_exchange_center_attend_not_attend);
        // The 中级 fee of 100万 exceeds the 150000 gold, so the server refuses: no ticket exists
        // afterwards and the balance is unchanged.
        click(waitForPopup("确认用100万金币报名中级场吗？ 报名后金币无法退还").getContentView()
                .findViewById(R.id.tv_pop_attend_exchange_confirm));
        waitForPopup("您的金币不足入场");
        assertTrue(state().get("ticket").isJsonNull());
        assertEquals(150000, account().get("validGold").getAsInt());
    }

    @Test
    public void myPresentShowsNoneThenTheServersPresent() throws Exception {
        ExchangeCenterActivity center = open();
        waitForText(center, R.id.tv_exchange_center_attend_not_head_tag, "已有12人报名");
        click(center, R.id.tv_exchange_center_attend_not_my_present);
        waitForPopup("暂无奖品信息");

        // The server restarts with a present, and open() logs in against it again before a second
        // page opens.
        serve(data -> data.add("present", JsonParser.parseString("{\"goodsId\":102,\"goodsName\":\"电动牙刷\",\"num\":1}")));
        ExchangeCenterActivity again = open();
        waitForText(again, R.id.tv_exchange_center_attend_not_head_tag, "已有12人报名");
        row(again, R.id.rv_exchange_center_attend_not, "电动牙刷");
        click(again, R.id.tv_exchange_center_attend_not_my_present);
        waitForPopup("恭喜你获得电动牙刷");
    }

    @Test
    public void withATicketBuyingShowsTheServersAnswer() throws Exception {
        ExchangeCenterActivity center = openWithTicket(1);
        waitForText(center, R.id.tv_exchange_center_attend_head_title, "中级兑换场");
        waitForText(center, R.id.tv_exchange_center_attend_head_tag, "已有5人报名");
        View row = row(center, R.id.rv_exchange_center_attend, "蓝牙耳机");
        // 剩余5件 is the stock before buying; after one purchase the server holds 4.
        assertTrue(texts(row).contains("剩余5件\n"));
        row(center, R.id.rv_exchange_center_attend, "电饭煲");
        assertEquals(3, rowCount(center, R.id.rv_exchange_center_attend));

        buy(center, "蓝牙耳机");
        waitForPopup("抢购成功");
        // goods holds one array per level: index 1 is 中级, and its first element is 蓝牙耳机.
        JsonObject stock = state().getAsJsonArray("goods").get(1).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(4, stock.getAsJsonObject("repertory").get("num").getAsInt());
        assertEquals("蓝牙耳机", state().getAsJsonObject("present").get("goodsName").getAsString());
    }

    @Test
    public void theLastPieceCanBeBoughtOnlyOnceAndAFailedBuySaysSo() throws Exception {
        ExchangeCenterActivity center = openWithTicket(1);
        buy(center, "电饭煲");
        waitForPopup("抢购成功");
        // The second purchase of 电饭煲 must find it sold out, so its stock starts at 1.
        buy(center, "电饭煲");
        waitForPopup("已抢光");
        // The third purchase goes to a closed port, and the page shows
        // HttpClient.NETWORK_ERROR_TEXT.
        networkDown();
        buy(center, "电饭煲");
        waitForPopup("网络异常，请稍后重试");
    }
}
