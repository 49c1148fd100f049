/*
 * Checks the friends page under Robolectric on a 360 by 720 dp screen. open stores a token, fills
 * BaseApplication's switch and user beans from state(), launches FriendsActivity and waits until
 * the third row's claim button exists. The other helpers read a row's button, its text or a view's
 * visibility on the main thread. Tests change the served data with serve before open, then check
 * the claim states, copying the invite code, claiming a bonus and WeChat shares recorded by
 * recordWeChat.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valtalia.goldpig.activity.FriendsActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.support.bean.SwitchBean;
import com.valtalia.goldpig.support.bean.UserInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** A phone tall enough to show the three friends under the invite area. */
@Config(qualifiers = "w360dp-h720dp")
public class FriendsTest extends AppTestBase {
    /** Opens the friends page with the switches and user info that login and home leave in the app. */
    private FriendsActivity open() throws Exception {
        // Both beans are built from state() before launch, so any serve edit must be made before
        // open is called.
        storeToken();
        ((BaseApplication) app).setSwitchBean(SwitchBean.getBean(state().getAsJsonObject("switches")));
        ((BaseApplication) app).setUserInfo(UserInfoBean.getBean(state().getAsJsonObject("user")));
        FriendsActivity friends = launch(FriendsActivity.class);
        // Row 2 is the last of the three friends, so once its button exists all three rows are
        // rendered.
        waitFor("the friend list", () -> button(friends, 2) != null);
        return friends;
    }

    /** The claim button of the rendered friend row. */
    private static View button(FriendsActivity friends, int row) {
        RecyclerView rows = friends.findViewById(R.id.rv_friends);
        // Gives null for a row not yet laid out, rather than throwing, so waitFor can keep polling
        // it.
        return row < rows.getChildCount() ? rows.getChildAt(row).findViewById(R.id.rl_item_friends_list_button) : null;
    }

    private String buttonText(FriendsActivity friends, int row) {
        // trim removes the line breaks texts adds around the label, so the text compares equal to
        // the plain label.
        return onMain(() -> texts(button(friends, row)).trim());
    }

    private int visibility(FriendsActivity friends, int id) {
        return onMain(() -> friends.findViewById(id).getVisibility());
    }

    @Test
    public void theListShowsClaimStatesAndTodaysCount() throws Exception {
        FriendsActivity friends = open();
        assertEquals("已领取", buttonText(friends, 0));
        assertEquals("可领取", buttonText(friends, 1));
        assertEquals("去邀请", buttonText(friends, 2));
        // texts ends each text with a line break, so one row's name and login time appear as
        // consecutive lines.
        assertTrue(onMain(() -> texts(friends.findViewById(R.id.rv_friends))).contains("小红\n今天 09:15 登录\n"));
        assertEquals("今日已邀请好友:1人", text(friends, R.id.tv_friends_friend_count));
        assertEquals("财神 x 1", text(friends, R.id.tv_friends_coupon_count));
        assertEquals(View.VISIBLE, visibility(friends, R.id.rl_friends_invite_container));
        assertEquals(View.VISIBLE, visibility(friends, R.id.ll_friends_invite));
    }

    @Test
    public void theInviteCodeCanBeCopied() throws Exception {
        FriendsActivity friends = open();
        waitForText(friends, R.id.tv_friends_my_invite, "我的邀请码: GP8888");
        click(friends, R.id.tv_friends_my_invite_copy);
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GP8888", onMain(() -> clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void withTheInviteSwitchOffTheInviteAreaStaysHidden() throws Exception {
        // switch_invite set to 0 must hide both invite views that
        // theListShowsClaimStatesAndTodaysCount sees as visible.
        serve(data -> data.getAsJsonObject("switches").addProperty("switch_invite", 0));
        FriendsActivity friends = open();
        assertEquals(View.GONE, visibility(friends, R.id.rl_friends_invite_container));
        assertEquals(View.GONE, visibility(friends, R.id.ll_friends_invite));
    }

    @Test
    public void claimingAFriendsBonusAddsACouponAndTellsHome() throws Exception {
        // Registered so the claim's event is collected in events; the finally block keeps a failed
        // assertion from leaving this test on the default bus.
        EventBus.getDefault().register(this);
        try {
            FriendsActivity friends = open();
            click(button(friends, 1));
            waitForPopup("恭喜获得财神券 x1");
            // The list reloads after the popup, so row 1's text is polled until it changes rather
            // than read once.
            waitFor("the reloaded list", () -> "已领取".equals(texts(button(friends, 1)).trim()));
            assertEquals("今日已邀请好友:2人", text(friends, R.id.tv_friends_friend_count));
            // The friend's status becomes 1 and the coupon count becomes 3 in state().
            assertEquals(1, state().getAsJsonArray("friends").get(1).getAsJsonObject().get("status").getAsInt());
            assertEquals(3, state().get("couponCount").getAsInt());
            // The claim must have posted event 10003.
            assertTrue(events.contains(10003));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theInviteAreaAndAnInviteRowShareTheLinkToWeChat() throws Exception {
        recordWeChat(true);
        FriendsActivity friends = open();
        // The link arrives with its own request; until then a tap does nothing.
        waitFor("a share", () -> {
            friends.findViewById(R.id.rl_friends_invite).performClick();
            return !weChatRequests.isEmpty();
        });
        // Once the link has arrived, a tap on row 2 shares at once, giving exactly two requests:
        // one from the invite area and one from the row.
        click(button(friends, 2));
        assertEquals(2, weChatRequests.size());
        for (Object request : weChatRequests) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) request;
            // Both requests carry the same invite link, open id, chat scene and a thumbnail.
            assertEquals("https://share.example/invite?code=GP8888", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("oWX8888", req.userOpenId);
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            assertNotNull(req.message.thumbData);
        }
    }
}
