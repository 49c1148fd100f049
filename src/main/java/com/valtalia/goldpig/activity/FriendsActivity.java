/*
 * Invitation screen: it lists the user's friends with an action button per row, shows the user's
 * invite code with a copy button, and shares an invite link to WeChat. initListener fires three
 * independent requests (invite link, invite code, friend list), and their replies may arrive in
 * any order. The code and list replies reach the UI through the handler, while the link is only
 * stored in inviteUrl. One ArrayList is shared by the field, the adapter and the list request,
 * which clears and refills it before asking the handler to redraw. Claiming a friend's bonus
 * reloads the list, shows a popup and posts an EventBus event.
 */
package com.valtalia.goldpig.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.adapter.FriendListAdapter;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.util.WeChatApi;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.support.bean.AchieveFriendCouponBean;
import com.valtalia.goldpig.support.bean.FriendItemBean;
import com.valtalia.goldpig.support.bean.FriendListBean;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.SwitchBean;
import com.valtalia.goldpig.support.bean.WebShareInfoBean;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.support.popup.AchieveCouponPopup;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 邀请好友页面
 * </p>
 */
public class FriendsActivity extends BaseActivity {

    private TextView inviteCodeView;
    private TextView friendCountView;
    private TextView couponCountView;
    private FriendListAdapter friendsAdapter;
    private RelativeLayout inviteContainer;
    private LinearLayout inviteLayout;

    /**
     * Set by loadInviteCode; it stays null until that request succeeds, which is why
     * copyInviteCode checks it before copying.
     */
    private String inviteCode;
    /**
     * Written directly from the HTTP callback rather than through the handler, and read by
     * shareToWechat. Until it is set, a tap on the invite area does nothing.
     */
    private String inviteUrl;

    /**
     * Created during field initialisation, so it runs on the main thread. Case 0 redraws from
     * friendList, case 1 reacts to a claimed bonus, and case 2 shows the invite code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 刷新好友列表数据
                    friendsAdapter.setNewData(friendList);
                    // Only friends with status 1 are counted. For statuses 1, 2, 1, 3 the count is
                    // 2, giving "今日已邀请好友:2人" and "财神 x 2"; an empty list shows 0 in both.
                    int count = 0;
                    for (int i = 0; i < friendList.size(); i++) {
                        if (friendList.get(i).status == 1) {
                            count += 1;
                        }
                    }
                    friendCountView.setText("今日已邀请好友:" + count + "人");
                    couponCountView.setText("财神 x " + count);
                    break;
                case 1: // 领取成功后刷新列表并弹窗
                    loadFriendList();
                    // The AchieveFriendCouponBean sent in obj is not read here; the popup is built
                    // from the activity alone. Reloading the list brings in each friend's status
                    // after the claim.
                    new AchieveCouponPopup(activity);
                    break;
                case 2: // 设置邀请码文本
                    inviteCodeView.setText("我的邀请码: " + inviteCode);
                    break;
            }
        }
    };

    /**
     * Declared after the handler, but the handler only reads it when a message arrives, and by
     * then every field initialiser has run.
     */
    private List<FriendItemBean> friendList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friends;
    }

    @Override
    protected void initView() {
        RelativeLayout back = findViewById(R.id.rl_back);
        RecyclerView rvFriends = findViewById(R.id.rv_friends);
        rvFriends.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter gets this same list instance, so the in-place changes made by loadFriendList
        // are what setNewData later displays.
        friendsAdapter = new FriendListAdapter(R.layout.item_friends_list, friendList);
        rvFriends.setAdapter(friendsAdapter);
        RelativeLayout inviteContent = findViewById(R.id.rl_friends_invite);
        friendCountView = findViewById(R.id.tv_friends_friend_count);
        couponCountView = findViewById(R.id.tv_friends_coupon_count);
        inviteCodeView = findViewById(R.id.tv_friends_my_invite);
        TextView copyCode = findViewById(R.id.tv_friends_my_invite_copy);
        inviteContainer = findViewById(R.id.rl_friends_invite_container);
        inviteLayout = findViewById(R.id.ll_friends_invite);

        back.setOnClickListener(this);
        inviteContent.setOnClickListener(this);
        copyCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Only taps on the button view inside a row are acted on; taps elsewhere in the row are
        // not handled here.
        friendsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.rl_item_friends_list_button) {
                    onFriendButtonClick(position);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The three requests run in parallel, and nothing below depends on which one completes
        // first.
        loadInviteUrl();
        loadInviteCode();
        loadFriendList();

        // 根据后台开关配置显示邀请区域
        SwitchBean switchBean = ((BaseApplication) getApplication()).getSwitchBean();
        if (switchBean != null && switchBean.switch_invite == 1) {
            inviteContainer.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_friends_invite:
                // Skips sharing until loadInviteUrl has succeeded; before that the tap is silently
                // dropped.
                if (!TextUtils.isEmpty(inviteUrl)) {
                    shareToWechat();
                }
                break;
            case R.id.tv_friends_my_invite_copy:
                copyInviteCode();
                break;
        }
    }

    /**
     * 加载好友列表
     */
    private void loadFriendList() {
        JSONObject body = new JSONObject();
        HttpClient.getInstance(activity).post("https://api.app.example/app/api/io62/canReceivesFromFriend/YOUR_WECHAT_APP_ID/v=1.0.3_YOUR_OPEN_ID", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                FriendListBean friendListBean = FriendListBean.getBean(json);
                if (friendListBean.code.equals("1")) {
                    // The list is cleared and refilled in place rather than replaced, because the
                    // adapter and the handler both hold this same instance.
                    friendList.clear();
                    friendList.addAll(friendListBean.data);
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    /**
     * 加载自己的邀请码
     */
    private void loadInviteCode() {
        JSONObject body = new JSONObject();
        HttpClient.getInstance(activity).post("https://api.app.example/app/api/share/getInviteCode/YOUR_WECHAT_APP_ID/v=1.0.3_YOUR_OPEN_ID", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                if (jsonObjectBean.code.equals("1")) {
                    // inviteCode comes from the first data element. It is assigned before the
                    // message is sent, so the handler's case 2 shows the new value.
                    inviteCode = jsonObjectBean.data.get(0).get("inviteCode").getAsString();
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 加载邀请链接
     */
    private void loadInviteUrl() {
        JSONObject body = new JSONObject();
        HttpClient.getInstance(activity).post("https://api.app.example/app/api/share/appDownload/YOUR_WECHAT_APP_ID/v=1.0.3_YOUR_OPEN_ID", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                if (jsonObjectBean.code.equals("1")) {
                    // Unlike the other loads, this one sends nothing to the handler; the URL only
                    // matters once the user taps a share button.
                    WebShareInfoBean webShareInfoBean = WebShareInfoBean.getBean(jsonObjectBean.data.get(0));
                    inviteUrl = webShareInfoBean.url;
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 领取好友奖励
     */
    private void receiveFriendBonus(String key) {
        JSONObject body = new JSONObject();
        try {
            // friendCustomKey tells the server whose bonus to claim; bonusesTypeId is always sent
            // as 999.
            body.put("friendCustomKey", key);
            body.put("bonusesTypeId", 999);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://api.app.example/app/api/io62/getBonusesNumFromFriend/YOUR_WECHAT_APP_ID/v=1.0.3_YOUR_OPEN_ID", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                if (jsonObjectBean.code.equals("1")) {
                    // On code "1" the handler reloads the list so the claimed row's button
                    // changes, and event 10003 goes to any other EventBus subscribers. Any other
                    // code, or a failure, leaves the list as it was.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = AchieveFriendCouponBean.getBean(jsonObjectBean.data.get(0));
                    handler.sendMessage(message);

                    // 发送领取成功事件
                    EventBus.getDefault().post(new EventMessage(10003));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 分享链接到微信好友
     */
    private void shareToWechat() {
        // Builds a web-page share from these parts: the link is inviteUrl, the thumbnail is the
        // app logo turned into bytes by WeChatApi.bitmapToBytes, and the transaction tag comes
        // from WeChatApi.buildTransaction("webpage").
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = inviteUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "金猪生大钱 ";
        msg.description = "拜托帮我点一下，点一下就能赚钱了哦~感谢感谢!";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.thumbData = WeChatApi.bitmapToBytes(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeChatApi.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the link to a single chat picked in WeChat rather than to the
        // timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 当前用户的微信openId
        req.userOpenId = ((BaseApplication) getApplication()).getUserInfo().wxOpenId;
        WeChatApi.getApi(activity).sendReq(req);
    }

    /**
     * 点击好友列表item上的按钮
     */
    private void onFriendButtonClick(int position) {
        // Status 2 claims that friend's bonus and status 3 opens a WeChat share. Status 1, counted
        // as invited by the handler, and any other value do nothing.
        FriendItemBean friendItemBean = friendsAdapter.getItem(position);
        switch (friendItemBean.status) {
            case 2: // 领取好友奖励
                receiveFriendBonus(friendItemBean.friendCustomKey);
                break;
            case 3: // 打开微信分享好友
                shareToWechat();
                break;
        }
    }

    /**
     * 复制邀请码
     */
    private void copyInviteCode() {
        // Returns early until loadInviteCode has filled inviteCode, so an empty code is never
        // copied. The clip is plain text labelled "Label", and the toast confirms the copy.
        if (TextUtils.isEmpty(inviteCode)) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", inviteCode);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
