/*
 * Exercises the home screen, MainActivity, under Robolectric, with the served data changed per
 * test through serve. open stores a token, launches home and waits until the switches, nickname
 * and rank have loaded. windows lists every view attached to the window manager, so waitShown, tap
 * and spinners reach popups as well as the screen itself. Tests tap the pig, coupon, red pocket,
 * gold task and share views and compare screen texts with state(). A rule keeps animations from
 * running for ever so idling can end. The back-key tests use the wall clock and catch System.exit
 * with a SecurityManager.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valtalia.goldpig.activity.MainActivity;
import com.valtalia.goldpig.activity.SignInActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.support.bean.SignInBean;
import com.valtalia.goldpig.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

/**
 * Native graphics make drawing into a Bitmap produce real pixels, which aFullRankBarKeepsItsBorder
 * reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestBase {

    /**
     * Home's rings and floating coins animate for ever, so the host's frames (and clock) never
     * stop and no idle() returns: animator duration scale 0 (the device setting) ends the rings at
     * once, and real view animations only step when drawn, which the host does not do. A rule, so
     * that it holds through the base class's set-up and tear-down too.
     */
    @Rule
    public final ExternalResource animationsOff = new ExternalResource() {
        @Override
        protected void before() {
            ValueAnimator.setDurationScale(0);
            ShadowView.setUseRealViewAnimations(true);
        }

        @Override
        protected void after() {
            // Restores both static defaults so tests that run later in the same JVM animate
            // normally again.
            ValueAnimator.setDurationScale(1);
            ShadowView.setUseRealViewAnimations(false);
        }
    };

    /** Home with its user, switches and pig loaded (the pig comes after the slots). */
    private MainActivity open() throws Exception {
        storeToken();
        MainActivity home = launch(MainActivity.class);
        // Waiting for the switch bean first keeps the visibility checks from reading the screen
        // before the switches apply.
        waitFor("the switches", () -> ((BaseApplication) app).getSwitchBean() != null);
        waitForText(home, R.id.tv_main_nickname, "游客8888");
        waitForText(home, R.id.tv_main_rank, "2级");
        return home;
    }

    private List<View> windows() {
        // The shadow window manager keeps every view added to it, so popup windows appear next to
        // the activity's own window.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Waits until a window (the screen or a popup) shows the text. */
    private void waitShown(String text) {
        // The text must end a line, as texts puts a line break after each text, so a line that
        // only begins with it does not count.
        waitFor(text, () -> windows().stream().anyMatch(w -> texts(w).contains(text + "\n")));
    }

    /** Clicks the shown view with the id, in whichever window it is. */
    private void tap(int id) {
        onMain(() -> {
            // The first shown view with the id wins; hidden copies in other windows are skipped.
            for (View window : windows()) {
                View view = window.findViewById(id);
                if (view != null && view.isShown()) {
                    view.performClick();
                    return;
                }
            }
            // Failing here turns a popup that never opened into an immediate error instead of a
            // later timeout.
            fail("no view " + id);
        });
    }

    private int visibility(MainActivity home, int id) {
        return onMain(() -> home.findViewById(id).getVisibility());
    }

    private void back(MainActivity home) {
        onMain(() -> {
            // onKeyDown is called directly, without dispatching the event through the window.
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        });
    }

    private SendMessageToWX.Req sharedPage() {
        // Shares are recorded in order, so index 0 is the first one made after recordWeChat.
        waitFor("a share", () -> !weChatRequests.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) weChatRequests.get(0);
        assertEquals("https://share.example/invite?code=GP8888", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        return req;
    }

    private void countdown(JsonObject data, String id, int seconds) {
        // Sets one countdown's remaining seconds before open: these tests use 0 for a claim that
        // pays out and 600 for one that is turned down.
        data.getAsJsonObject("countdowns").getAsJsonObject(id).addProperty("remainSeconds", seconds);
    }

    @Test
    public void homeShowsUserSwitchesGiftAssetsCountdownsSlotsAndPig() throws Exception {
        MainActivity home = open();
        waitShown("1000金币");
        waitForText(home, R.id.tv_main_gold_count, "150,000");
        waitForText(home, R.id.tv_main_cash_count, "250.0元");
        waitForText(home, R.id.tv_main_coupon_count, "x2");
        waitForText(home, R.id.tv_main_coupon_achieve, "可领取");
        // With both switches on, the money areas and the second invite text are shown, while the
        // first invite text is INVISIBLE.
        for (int id : new int[]{R.id.tv_main_exchange, R.id.ll_main_money, R.id.rl_main_achieve_red_pocket, R.id.tv_main_invite_2}) {
            assertEquals(View.VISIBLE, visibility(home, id));
        }
        assertEquals(View.INVISIBLE, visibility(home, R.id.tv_main_invite_1));
        assertEquals("赚钱速度：2倍", text(home, R.id.tv_main_coupon_speed));
        // One second of idling lets each countdown tick, so the patterns below accept any seconds
        // value.
        idle(1);
        assertTrue(text(home, R.id.tv_main_red_pocket_achieve).matches("00:59:\\d\\d"));
        assertTrue(text(home, R.id.tv_main_coupon_count_down_1).matches("01:2\\d:\\d\\d"));
        assertEquals("26.7%", text(home, R.id.tv_main_rank_progress));
        ViewPager pager = home.findViewById(R.id.vp_main_pig);
        // The pig pager holds four pages with the current level at index 1, which tapPig relies
        // on.
        assertEquals(4, (int) onMain(() -> pager.getAdapter().getCount()));
        assertEquals(1, (int) onMain(pager::getCurrentItem));
    }

    @Test
    public void withTheSwitchesOffTheMoneyAreasAndInviteTextsStayHidden() throws Exception {
        serve(data -> {
            data.getAsJsonObject("switches").addProperty("switch_money", 0);
            data.getAsJsonObject("switches").addProperty("switch_invite", 0);
        });
        MainActivity home = open();
        for (int id : new int[]{R.id.tv_main_exchange, R.id.ll_main_money, R.id.rl_main_achieve_red_pocket, R.id.rl_main_exchange}) {
            assertEquals(View.GONE, visibility(home, id));
        }
        // The invite text becomes INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, visibility(home, R.id.tv_main_invite_2));
    }

    /** Taps the current level's pig, the only one enabled. */
    private void tapPig(MainActivity home) {
        onMain(() -> {
            ViewPager pager = home.findViewById(R.id.vp_main_pig);
            assertEquals(1, pager.getCurrentItem());
            // The pager also keeps neighbouring pages as children, so the current page is found by
            // its pig name, not by child index.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (((TextView) page.findViewById(R.id.tv_item_pig_name)).getText().toString().equals("银猪")) {
                    View pig = page.findViewById(R.id.iv_item_pig_status);
                    // Only the current level's pig is enabled; an assertion error here means
                    // another page matched the name.
                    assertTrue(pig.isEnabled());
                    pig.performClick();
                }
            }
        });
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aFullRankBarKeepsItsBorder() throws Exception {
        // currentNum 300 fills the rank bar completely.
        serve(data -> data.getAsJsonObject("pigRank").addProperty("currentNum", 300));
        MainActivity home = open();
        int[] pixels = onMain(() -> {
            View bar = home.findViewById(R.id.epb_main_rank);
            Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(bitmap));
            // The 2 dp border is 6 px here: a pixel in it and one inside the track.
            return new int[]{bitmap.getPixel(bar.getWidth() - 4, bar.getHeight() / 2),
                    bitmap.getPixel(bar.getWidth() - 10, bar.getHeight() / 2)};
        });
        assertEquals(app.getResources().getColor(R.color.bg_color_2), pixels[0]);
        assertEquals(app.getResources().getColor(R.color.text_color_2), pixels[1]);
    }

    /** The loading spinners shown. */
    private long spinners() {
        // Counts the windows holding the loading image, whichever window that is.
        return windows().stream().filter(w -> w.findViewById(R.id.iv_pop_loading_image) != null).count();
    }

    @Test
    public void twoSlotsEndingTogetherShowTheirCountdownsAgainAndLeaveNoSpinner() throws Exception {
        serve(data -> {
            JsonArray slots = new JsonArray();
            slots.add(119);
            slots.add(119);
            // Both caiShenMinutesAgo entries are 119, so the two slots end at the same moment,
            // which idle(61) passes.
            data.add("caiShenMinutesAgo", slots);
        });
        MainActivity home = open();
        // Spinners from loading must be gone first, so the later check judges only what the slots'
        // end leaves.
        waitFor("no spinner", () -> spinners() == 0);
        idle(61);
        waitFor("both countdowns and no spinner", () -> spinners() == 0
                && visibility(home, R.id.tv_main_coupon_count_down_1) == View.VISIBLE
                && visibility(home, R.id.tv_main_coupon_count_down_2) == View.VISIBLE);
        // With both slots counting again the speed reads 3 times, one more than the single slot of
        // homeShows.
        assertEquals("赚钱速度：3倍", text(home, R.id.tv_main_coupon_speed));
    }

    @Test
    public void leavingHomeStopsItsCountdowns() throws Exception {
        MainActivity home = open();
        TextView redPocket = home.findViewById(R.id.tv_main_red_pocket_achieve);
        idle(1);
        String shown = onMain(() -> redPocket.getText().toString());
        onMain(() -> {
            home.finish();
            instrumentation.callActivityOnDestroy(home); // as the system does, which the host leaves out
        });
        // Two more seconds pass; an unchanged text shows the countdown stopped with the activity.
        idle(2);
        assertEquals(shown, onMain(() -> redPocket.getText().toString()));
    }

    @Test
    public void aFailedCollectionClosesTheSpinnerOfEachTap() throws Exception {
        MainActivity home = open();
        waitFor("no spinner", () -> spinners() == 0);
        networkDown();
        // Two taps with the network down give two failed collections; the count must go back to 0,
        // not stop at 1.
        tapPig(home);
        tapPig(home);
        waitFor("no spinner", () -> spinners() == 0);
    }

    @Test
    public void tappingThePigCollectsItsGold() throws Exception {
        MainActivity home = open();
        tapPig(home);
        waitShown("恭喜获得120金币");
        // 150,000 gold plus the 120 collected gives 150,120.
        waitForText(home, R.id.tv_main_gold_count, "150,120");
    }

    @Test
    public void reachingTheLevelUpConsumesTheBonusAndShowsTheRankUpPopup() throws Exception {
        // currentNum 200 puts the rank on the edge of a level-up, so one collection triggers it.
        serve(data -> data.getAsJsonObject("pigRank").addProperty("currentNum", 200));
        MainActivity home = open();
        tapPig(home);
        waitShown("红包5.0元");
        // 250.0 plus the 5.0 bonus gives 255.0.
        waitForText(home, R.id.tv_main_cash_count, "255.0元");
        // The bonus is spent: pendingBonus turns into JSON null.
        assertTrue(state().get("pendingBonus").isJsonNull());
    }

    @Test
    public void claimingTheCouponShowsTheRewardAndRaisesTheCount() throws Exception {
        MainActivity home = open();
        waitForText(home, R.id.tv_main_coupon_count, "x2");
        tap(R.id.rl_main_achieve_coupon);
        waitShown("恭喜获得财神券 x1");
        // The claim raises the coupon count from 2 to 3.
        waitForText(home, R.id.tv_main_coupon_count, "x3");
    }

    @Test
    public void claimingTheRedPocketShowsItsAmount() throws Exception {
        serve(data -> countdown(data, "992", 0));
        MainActivity home = open();
        tap(R.id.rl_main_achieve_red_pocket);
        waitShown("0.3");
        // 250.0 plus the 0.3 claimed gives 250.3.
        waitForText(home, R.id.tv_main_cash_count, "250.3元");
    }

    @Test
    public void claimsBeforeTheirTimeShowTheNotYetTips() throws Exception {
        serve(data -> countdown(data, "998", 600));
        open();
        tap(R.id.rl_main_achieve_coupon);
        waitShown("时间还没到，再等等吧");
        // Closing the first tip frees the screen, so the next tap reaches the red pocket.
        tap(R.id.iv_pop_close);
        tap(R.id.rl_main_achieve_red_pocket);
        waitShown("时间还没到，再等等吧");
        // Both values stay at their starting numbers, so neither claim paid anything.
        assertEquals(2, state().get("couponCount").getAsInt());
        assertEquals(2500000, state().getAsJsonObject("account").get("validMoney").getAsInt());
    }

    @Test
    public void usingACouponOccupiesASecondSlot() throws Exception {
        MainActivity home = open();
        waitForText(home, R.id.tv_main_coupon_count, "x2");
        tap(R.id.tv_main_use_coupon);
        // Using a coupon lowers the count from 2 to 1, raises the speed to 3 times and adds a
        // second slot to caiShenSlots.
        tap(R.id.tv_pop_use_coupon_use);
        waitForText(home, R.id.tv_main_coupon_count, "x1");
        waitForText(home, R.id.tv_main_coupon_speed, "赚钱速度：3倍");
        assertEquals(2, state().getAsJsonArray("caiShenSlots").size());
    }

    @Test
    public void withoutCouponsTheNotEnoughPopupsInviteShares() throws Exception {
        serve(data -> data.addProperty("couponCount", 0));
        recordWeChat(true);
        MainActivity home = open();
        // shareUrl is private; reflection lets the test wait until home holds it before tapping
        // invite.
        Field url = MainActivity.class.getDeclaredField("shareUrl");
        url.setAccessible(true);
        waitFor("the share url", () -> url.get(home) != null);
        tap(R.id.tv_main_use_coupon);
        waitShown("邀请好友即可获得财神券");
        tap(R.id.tv_pop_coupon_not_enough_invite);
        sharedPage();
    }

    /** Opens the gold task popup once the sign-in info it needs has arrived. */
    private void goldTask(MainActivity home) {
        waitFor("the gold task popup", () -> {
            // The click is repeated each poll until the popup shows the sign-in day text, as
            // earlier taps may come before the info is there.
            home.findViewById(R.id.iv_main_gold_task).performClick();
            return windows().stream().anyMatch(w -> texts(w).contains("签到领金币 ( 天数2/7 )"));
        });
    }

    @Test
    public void goldTaskOneOpensSignInWithItsInfo() throws Exception {
        MainActivity home = open();
        goldTask(home);
        tap(R.id.rl_pop_gold_task_1);
        Intent started = nextStarted();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        // The bean passed to SignInActivity carries the same day 2 that the popup showed.
        assertEquals(2, ((SignInBean) started.getSerializableExtra("bean")).serialSignDay);
    }

    @Test
    public void goldTaskTwoClaimsTheMealGoldOnce() throws Exception {
        MainActivity home = open();
        goldTask(home);
        tap(R.id.rl_pop_gold_task_2);
        waitShown("恭喜获得500金币");
        waitForText(home, R.id.tv_main_gold_count, "150,500");
        goldTask(home);
        // A second claim in the same period is turned down with the already-claimed tip.
        tap(R.id.rl_pop_gold_task_2);
        waitShown("本时段已领取");
    }

    @Test
    public void aWealthGodSlotSharesTheInvitePageToWeChat() throws Exception {
        recordWeChat(true);
        open();
        tap(R.id.ll_main_coupon_1);
        SendMessageToWX.Req req = sharedPage();
        // The share carries a non-empty thumbnail, the user's open id and the chat scene.
        assertTrue(req.message.thumbData.length > 0);
        assertEquals("oWX8888", req.userOpenId);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        // WeChat's answer to the share closes its entry screen and is no login code.
        EventBus.getDefault().register(this);
        try {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            // The entry screen must be finishing right after launch with the share reply.
            assertTrue(((WXEntryActivity) launch(weChatAnswer(resp))).isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // A share reply must not post event 10001.
        assertFalse(events.contains(10001));
    }

    @Test
    public void aSlotTappedAfterTheUserInfoFailedSharesWithoutOpenId() throws Exception {
        recordWeChat(true);
        storeToken();
        // The network is down before launch, so the user info request fails.
        networkDown();
        launch(MainActivity.class);
        // Points goldpig.server back at the test server so the share link can still be fetched.
        System.setProperty("goldpig.server", server.url());
        tap(R.id.ll_main_coupon_1);
        // The share goes out without an open id, as no user info arrived.
        assertNull(sharedPage().userOpenId);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity home = open();
        back(home);
        assertEquals("再按一次退出", toast());
        int[] status = {-1};
        // Allows every permission but exit: checkExit records the status and throws, so the test
        // JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // Called on this thread, so the exception from checkExit comes straight to the catch
            // below.
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // Reset in finally so later tests run without this manager.
            System.setSecurityManager(null);
        }
        assertTrue(home.isFinishing());
        // The second press within two seconds exits with status 0 after finishing the activity.
        assertEquals(0, status[0]);
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartOnlyToast() throws Exception {
        MainActivity home = open();
        back(home);
        Thread.sleep(2100); // the app times presses by the wall clock, which idle() does not move
        back(home);
        // Each press just toasts, so two toasts are shown and the activity keeps running.
        assertEquals(2, (int) onMain(ShadowToast::shownToastCount));
        assertFalse(home.isFinishing());
    }
}
