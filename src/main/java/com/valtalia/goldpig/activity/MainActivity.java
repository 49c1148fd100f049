/*
 * Drives a home screen that shows a pig's level, the gold, coupon and cash balances, two claim
 * countdowns and four timed slots, all loaded from the server. Every request is asynchronous, and
 * the callbacks wrap each result in a Message whose what code picks the matching update in
 * messageHandler, so view changes run on the thread that created that handler. Several results
 * chain further requests: the slot data from loadCaiShen triggers loadPigInfo, whose rendering
 * reads the slot count stored just before it, and claims or coupon use reload assets, slots or
 * countdowns. CountDownTimers tick down the red-pocket and coupon claim waits and each occupied
 * slot's two-hour cooldown, and onDestroy cancels them along with the EventBus registration.
 */
package com.valtalia.goldpig.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.adapter.PigPagerAdapter;
import com.valtalia.goldpig.util.ActivityNavigator;
import com.valtalia.goldpig.util.AppUtils;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.util.WeChatApi;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.support.bean.AchieveGoldBean;
import com.valtalia.goldpig.support.bean.AssetsInfoBean;
import com.valtalia.goldpig.support.bean.CountDownInfoBean;
import com.valtalia.goldpig.support.bean.JsonArrayBean;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.JsonStringBean;
import com.valtalia.goldpig.support.bean.NewUserGiftBean;
import com.valtalia.goldpig.support.bean.ObjectBean;
import com.valtalia.goldpig.support.bean.PigListInfoBean;
import com.valtalia.goldpig.support.bean.PigRankInfoBean;
import com.valtalia.goldpig.support.bean.RankUpBean;
import com.valtalia.goldpig.support.bean.SignInBean;
import com.valtalia.goldpig.support.bean.SwitchBean;
import com.valtalia.goldpig.support.bean.ThreeTimeBean;
import com.valtalia.goldpig.support.bean.UserInfoBean;
import com.valtalia.goldpig.support.bean.WebShareInfoBean;
import com.valtalia.goldpig.support.popup.AchieveCouponPopup;
import com.valtalia.goldpig.support.popup.AchieveGoldPopup;
import com.valtalia.goldpig.support.popup.CouponNotEnoughPopup;
import com.valtalia.goldpig.support.popup.GoldTaskPopup;
import com.valtalia.goldpig.support.popup.LoadingPopup;
import com.valtalia.goldpig.support.popup.NewUserGiftPopup;
import com.valtalia.goldpig.support.popup.RankUpGiftPopup;
import com.valtalia.goldpig.support.popup.RedPocketAchievePopup;
import com.valtalia.goldpig.support.popup.TipsPopup;
import com.valtalia.goldpig.support.popup.UseCouponPopup;
import com.valtalia.goldpig.support.view.CircleBar;
import com.valtalia.goldpig.support.view.EXEProgressBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that network callbacks write and that click handlers and handler
 * cases read, so each reader must cope with a field that is still null or at its default.
 */
public class MainActivity extends BaseActivity {
    private TextView rankLevelText;
    private EXEProgressBar rankProgressBar;
    private TextView rankPercentText;
    private TextView goldCountText;
    private TextView couponCountText;
    private TextView cashCountText;
    private TextView exchangeText;
    private ViewPager pigPager;
    private PigPagerAdapter pigAdapter;
    private CircleBar couponBar1;
    private CircleBar couponBar2;
    private CircleBar couponBar3;
    private CircleBar couponBar4;

    private TextView couponAchieveText;
    private TextView redPocketAchieveText;
    private ImageView couponImage1;
    private ImageView couponImage2;
    private ImageView couponImage3;
    private ImageView couponImage4;
    private TextView inviteText1;
    private TextView inviteText2;
    private TextView inviteText3;
    private TextView inviteText4;
    private TextView couponCountDownText1;
    private TextView couponCountDownText2;
    private TextView couponCountDownText3;
    private TextView couponCountDownText4;
    private TextView earnSpeedText;

    private LoadingPopup loadingDialog;
    /**
     * Stays 0 until the first slot response arrives, and is passed to the pager adapter with each
     * pig response.
     */
    private int occupiedSlotCount;
    /**
     * Null until loadSignInQuery succeeds, so onClick ignores sign-in and gold-task taps until
     * then.
     */
    private SignInBean signInInfo;

    private ImageView avatarImage;
    private TextView nicknameText;

    /**
     * Null until loadSwitchConfig gets an answer; every reader except applySwitchVisibility checks
     * it for null, and applySwitchVisibility runs only from the message sent after the field is
     * set.
     */
    private SwitchBean switchInfo;
    private UserInfoBean userInfo;

    private String shareUrl;
    /**
     * A value of 1 marks a share the user asked for before shareUrl was known; loadShareInfo
     * completes it when the link arrives, and shareWebpage resets it to 0.
     */
    private int shareMode;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private long lastBackPressTime;

    private LinearLayout mineGoldAddLayout;
    private LinearLayout couponGoldAddLayout1;
    private LinearLayout couponGoldAddLayout2;
    private LinearLayout couponGoldAddLayout3;
    private LinearLayout couponGoldAddLayout4;

    CountDownTimer countDownTimer992;
    CountDownTimer countDownTimer998;
    /**
     * Second counters for the two claim timers; each tick lowers them by one and formats them,
     * without using the timer's own remaining milliseconds.
     */
    int countDown992Seconds;
    int countDown998Seconds;

    /**
     * Remaining cooldown of each slot in milliseconds, lowered by 1000 per tick and turned into
     * text by formatCountDown.
     */
    long slotRemainingTime1;
    long slotRemainingTime2;
    long slotRemainingTime3;
    long slotRemainingTime4;

    CountDownTimer slotTimer1;
    CountDownTimer slotTimer2;
    CountDownTimer slotTimer3;
    CountDownTimer slotTimer4;

    /**
     * couponCount decides which popup onUseCouponClick opens, and validGold and validMoney are
     * handed to the exchange and withdraw screens; all three stay 0 until their responses arrive.
     */
    private int couponCount;
    private int validGold;
    private int validMoney;

    private LinearLayout moneyLayout;
    private RelativeLayout redPocketLayout;
    private RelativeLayout exchangeLayout;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, its main
     * thread. Callbacks post here, and what selects the update: 0 new-user gift, 1 assets, 3 pig
     * data, 4 gold claim, 5 rank-up reward, 6 coupon count, 7 coupon claim code, 8 red pocket, 9
     * claim countdowns, 10 slots, 11 three-meal result, 12 user info, 110 switches.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showNewUserGift((NewUserGiftBean) msg.obj);
                    break;
                case 1:
                    showAssets((AssetsInfoBean) msg.obj);
                    break;
                case 3:
                    showPigRank((ArrayList<Object>) msg.obj);
                    break;
                case 4:
                    handleAchieveGold((AchieveGoldBean) msg.obj);
                    break;
                case 5:
                    showRankUpReward((RankUpBean) msg.obj);
                    break;
                case 6:
                    // The count's string form is parsed as a float and truncated, so "3.0" and "3"
                    // both give 3 and "2.9" gives 2.
                    couponCount = (int) Float.parseFloat(msg.obj.toString());
                    couponCountText.setText("x" + couponCount);
                    break;
                case 7:
                    // The server code string must be numeric here; handleMinuteResult treats 1 as
                    // success and anything else as not yet claimable.
                    handleMinuteResult(Integer.parseInt((String) msg.obj));
                    break;
                case 8:
                    showRedPocketReward((RankUpBean) msg.obj);
                    break;
                case 9:
                    startCountDowns((CountDownInfoBean) msg.obj);
                    break;
                case 10:
                    showCouponSlots((JsonArray) msg.obj);
                    break;
                case 11:
                    showThreeMealsResult((JsonObjectBean) msg.obj);
                    break;
                case 12:
                    showUserInfo();
                    break;
                case 110:
                    applySwitchVisibility();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Registered before anything else so onBaseEvent can receive events from now on; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        rankLevelText = findViewById(R.id.tv_main_rank);
        rankProgressBar = findViewById(R.id.epb_main_rank);
        rankPercentText = findViewById(R.id.tv_main_rank_progress);
        goldCountText = findViewById(R.id.tv_main_gold_count);
        couponCountText = findViewById(R.id.tv_main_coupon_count);
        TextView useCouponText = findViewById(R.id.tv_main_use_coupon);
        TextView withdrawText = findViewById(R.id.tv_main_withdraw);
        cashCountText = findViewById(R.id.tv_main_cash_count);
        ImageView signInImage = findViewById(R.id.iv_main_sign_in);
        RelativeLayout achieveCouponLayout = findViewById(R.id.rl_main_achieve_coupon);
        couponAchieveText = findViewById(R.id.tv_main_coupon_achieve);
        redPocketAchieveText = findViewById(R.id.tv_main_red_pocket_achieve);
        exchangeText = findViewById(R.id.tv_main_exchange);
        moneyLayout = findViewById(R.id.ll_main_money);
        redPocketLayout = findViewById(R.id.rl_main_achieve_red_pocket);
        exchangeLayout = findViewById(R.id.rl_main_exchange);

        pigPager = findViewById(R.id.vp_main_pig);
        pigAdapter = new PigPagerAdapter(activity);
        pigPager.setAdapter(pigAdapter);

        CircleBar userBar = findViewById(R.id.cpb_main_user);
        couponBar1 = findViewById(R.id.cpb_main_coupon_1);
        couponBar2 = findViewById(R.id.cpb_main_coupon_2);
        couponBar3 = findViewById(R.id.cpb_main_coupon_3);
        couponBar4 = findViewById(R.id.cpb_main_coupon_4);

        mineGoldAddLayout = findViewById(R.id.ll_main_coupon_gold_add_mine);
        couponGoldAddLayout1 = findViewById(R.id.ll_main_coupon_gold_add_1);
        couponGoldAddLayout2 = findViewById(R.id.ll_main_coupon_gold_add_2);
        couponGoldAddLayout3 = findViewById(R.id.ll_main_coupon_gold_add_3);
        couponGoldAddLayout4 = findViewById(R.id.ll_main_coupon_gold_add_4);

        // The user's own bar gets -1, where the slot bars get a start time in seconds from
        // startCountDown1 to startCountDown4.
        userBar.playProgressAnimation(-1, mineGoldAddLayout);

        LinearLayout couponLayout1 = findViewById(R.id.ll_main_coupon_1);
        LinearLayout couponLayout2 = findViewById(R.id.ll_main_coupon_2);
        LinearLayout couponLayout3 = findViewById(R.id.ll_main_coupon_3);
        LinearLayout couponLayout4 = findViewById(R.id.ll_main_coupon_4);
        couponImage1 = findViewById(R.id.iv_main_coupon_1);
        couponImage2 = findViewById(R.id.iv_main_coupon_2);
        couponImage3 = findViewById(R.id.iv_main_coupon_3);
        couponImage4 = findViewById(R.id.iv_main_coupon_4);
        inviteText1 = findViewById(R.id.tv_main_invite_1);
        inviteText2 = findViewById(R.id.tv_main_invite_2);
        inviteText3 = findViewById(R.id.tv_main_invite_3);
        inviteText4 = findViewById(R.id.tv_main_invite_4);
        couponCountDownText1 = findViewById(R.id.tv_main_coupon_count_down_1);
        couponCountDownText2 = findViewById(R.id.tv_main_coupon_count_down_2);
        couponCountDownText3 = findViewById(R.id.tv_main_coupon_count_down_3);
        couponCountDownText4 = findViewById(R.id.tv_main_coupon_count_down_4);
        earnSpeedText = findViewById(R.id.tv_main_coupon_speed);

        avatarImage = findViewById(R.id.iv_main_avatar);
        nicknameText = findViewById(R.id.tv_main_nickname);

        ImageView goldTaskImage = findViewById(R.id.iv_main_gold_task);
        ImageView exchangeCenterImage = findViewById(R.id.iv_main_exchange_center);
        ImageView shoppingMallImage = findViewById(R.id.iv_main_shopping_mall);
        ImageView wealthGodImage = findViewById(R.id.iv_main_wealth_god);

        // Every clickable view shares this activity as its listener, and onClick dispatches on the
        // view id.
        exchangeText.setOnClickListener(this);
        useCouponText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        signInImage.setOnClickListener(this);
        goldTaskImage.setOnClickListener(this);
        exchangeCenterImage.setOnClickListener(this);
        shoppingMallImage.setOnClickListener(this);
        wealthGodImage.setOnClickListener(this);
        achieveCouponLayout.setOnClickListener(this);
        redPocketLayout.setOnClickListener(this);
        couponLayout1.setOnClickListener(this);
        couponLayout2.setOnClickListener(this);
        couponLayout3.setOnClickListener(this);
        couponLayout4.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Tapping a pig claims its gold through loadAchieveGold.
        pigAdapter.setListener(new PigPagerAdapter.OnPigClickListener() {
            @Override
            public void onPigClick() {
                loadAchieveGold();
            }
        });
    }

    @Override
    protected void initListener() {
        // Only starts the first load; the responses update the screen in whatever order they come
        // back.
        loadAllData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_main_sign_in:
                // A tap before the sign-in query has answered does nothing.
                if (signInInfo != null) {
                    ActivityNavigator.toSignIn(activity, signInInfo);
                }
                break;
            case R.id.tv_main_exchange:
            // Three different views open the same exchange screen, each passing the gold balance
            // from the last assets response, or 0 before one has arrived.
            case R.id.iv_main_exchange_center:
            case R.id.iv_main_shopping_mall:
                ActivityNavigator.toExchangeCenter(activity, validGold);
                break;
            case R.id.iv_main_wealth_god:
                ActivityNavigator.toWealthGod(activity);
                break;
            case R.id.tv_main_use_coupon:
                onUseCouponClick();
                break;
            case R.id.tv_main_withdraw:
                // validMoney is passed in the server's raw units, the same value that showAssets
                // divides by 10000 for display.
                ActivityNavigator.toWithdraw(activity, validMoney);
                break;
            case R.id.rl_main_achieve_coupon:
                claimCouponTask();
                break;
            case R.id.rl_main_achieve_red_pocket:
                claimRedPocketTask();
                break;
            case R.id.ll_main_coupon_1:
            case R.id.ll_main_coupon_2:
            case R.id.ll_main_coupon_3:
            // Every slot tap goes to onCouponClick, which shares the download link whichever slot
            // was tapped.
            case R.id.ll_main_coupon_4:
                onCouponClick();
                break;
            case R.id.iv_main_gold_task:
                if (signInInfo != null) {
                    onGoldTaskClick();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onBaseEvent(EventMessage eventMessage) {
        // No thread mode is given, so EventBus delivers on the posting thread; code 10000 reloads
        // the sign-in state, 10003 reloads the coupon count, and other codes are ignored.
        switch (eventMessage.code) {
            case 10000:
                loadSignInQuery();
                break;
            case 10003:
                loadBonusCount();
                break;
        }
    }

    /**
     * 载入全部数据
     */
    private void loadAllData() {
        // Each call only starts a request and nothing here waits, so no step can rely on an
        // earlier one's result; this is why switchInfo and signInInfo are checked for null where
        // they are read.
        loadUserInfo();
        loadSwitchConfig();
        loadNewUserGift();
        loadAssets();
        loadBonusCount();
        loadCountDownInfo();
        loadCaiShen();
        loadSignInQuery();
        loadShareInfo();
    }

    /**
     * 根据开关设置控件可见性
     */
    private void applySwitchVisibility() {
        // Only turns views on; a switch with any value other than 1 leaves the views with the
        // visibility the layout gives them.
        if (switchInfo.switch_money == 1) {
            exchangeText.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
            exchangeLayout.setVisibility(View.VISIBLE);
            redPocketLayout.setVisibility(View.VISIBLE);
        }
        if (switchInfo.switch_invite == 1) {
            inviteText1.setVisibility(View.VISIBLE);
            inviteText2.setVisibility(View.VISIBLE);
            inviteText3.setVisibility(View.VISIBLE);
            inviteText4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取开关状态
     */
    private void loadSwitchConfig() {
        HttpClient.getInstance(activity).get("https://server.example/app/switch/config", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                // Code "1" marks success; on any other code or on failure switchInfo stays null
                // and the switch-controlled views stay as the layout sets them.
                if (jsonInfo.code.equals("1")) {
                    switchInfo = SwitchBean.getBean(jsonInfo.data.get(0));
                    ((BaseApplication) getApplication()).setSwitchBean(switchInfo);
                    // Sent only after switchInfo has been assigned, so applySwitchVisibility sees
                    // a non-null value.
                    Message message = new Message();
                    message.what = 110;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取猪信息
     */
    private void loadPigInfo() {
        // The popup is closed in showPigRank, or by dismissLoading when the request fails or is
        // refused. A popup still open from an earlier request is closed first.
        dismissLoading();
        loadingDialog = new LoadingPopup(activity);

        JSONObject json = new JSONObject();
        HttpClient.getInstance(activity).post("https://server.example/app/api/io62/getPigInfo/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                ObjectBean pigInfo = ObjectBean.getBean(result);
                if (pigInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 3;
                    // The data list holds the rank object first and the pig list second, and
                    // showPigRank reads them by position.
                    message.obj = pigInfo.data;
                    messageHandler.sendMessage(message);
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
            }
        });
    }

    /**
     * 新用户奖励
     */
    private void loadNewUserGift() {
        JSONObject json = new JSONObject();

        try {
            JSONArray rewardArray = new JSONArray();
            // Asks for the new-user reward of bonus type 984 only; on success the first data item
            // fills the popup.
            rewardArray.put(984);

            json.put("bonusesTypeIds", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/task/newUser/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = NewUserGiftBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取资产信息
     */
    private void loadAssets() {
        JSONObject json = new JSONObject();
        // Called again after each gold claim, rank-up, red pocket and three-meal reward, so the
        // balances follow every change.
        HttpClient.getInstance(activity).post("https://server.example/app/api/user/account/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = AssetsInfoBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 领取金币
     */
    private void loadAchieveGold() {
        // 展示loading框
        dismissLoading();
        loadingDialog = new LoadingPopup(activity);

        // The popup is closed in handleAchieveGold, or by dismissLoading when the request fails or
        // is refused.
        JSONObject json = new JSONObject();

        try {
            // The claim names bonus type 996, and the bonusesId in the response decides in
            // handleAchieveGold whether a follow-up consume request is needed.
            json.put("bonusesTypeId", 996);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/io62/getPigGold/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = AchieveGoldBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                } else {
                    // A refused claim only closes the loading popup; no message is shown.
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
            }
        });
    }

    /**
     * Closes the loading popup if one is open. On the main thread this happens at once, so a new
     * popup can follow; from a network callback whose answer shows nothing, it is posted there.
     */
    private void dismissLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 任务类的礼包消耗接口
     */
    private void consumeBonus(int bonusId) {
        // Consumes the bonus id returned by a gold claim; on success the reward reaches
        // showRankUpReward through message 5, and on failure nothing is shown.
        JSONObject json = new JSONObject();

        try {
            JSONArray rewardArray = new JSONArray();
            rewardArray.put(bonusId);

            json.put("bonusesTypeIds", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/task/consume/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = RankUpBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取奖券数量
     */
    private void loadBonusCount() {
        JSONObject json = new JSONObject();

        try {
            // Asks for the count under rightsId 175; the first data item is forwarded unparsed and
            // converted in the message 6 case.
            json.put("rightsId", 175);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/task/getBonusesNum/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                ObjectBean bonusCount = ObjectBean.getBean(result);
                if (bonusCount.code.equals("1")) {
                    Message message = new Message();
                    message.what = 6;
                    message.obj = bonusCount.data.get(0);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 抢奖券
     */
    private void claimCouponTask() {
        JSONObject json = new JSONObject();

        try {
            JSONArray rewardArray = new JSONArray();
            rewardArray.put(998);

            json.put("bonusesTypeIds", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same endpoint as claimRedPocketTask; the two differ only in bonus type, 998
        // here and 992 there.
        HttpClient.getInstance(activity).post("https://server.example/app/api/task/minute/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                // The code is forwarded whatever its value, so handleMinuteResult chooses between
                // the success popup and the wait tip.
                Message message = new Message();
                message.what = 7;
                message.obj = jsonInfo.code;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 抢红包
     */
    private void claimRedPocketTask() {
        JSONObject json = new JSONObject();

        try {
            JSONArray rewardArray = new JSONArray();
            rewardArray.put(992);

            json.put("bonusesTypeIds", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/task/minute/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 8;
                    message.obj = RankUpBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                } else {
                    // Here the refusal tip is built on the main thread directly, without going
                    // through messageHandler.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipsPopup tipsPopup = new TipsPopup(activity);
                            tipsPopup.setTitle("系统提示");
                            tipsPopup.setContent("时间还没到，再等等吧");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 抢红包及奖券的倒计时
     */
    private void loadCountDownInfo() {
        JSONObject json = new JSONObject();

        try {
            JSONArray rewardArray = new JSONArray();
            // Both ids go into one request, so one response carries both waits; in startCountDowns
            // the 992 wait drives the red-pocket label and the 998 wait drives the coupon label.
            rewardArray.put(992);
            rewardArray.put(998);

            json.put("bonusesTypeIds", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/config/queryOfApp/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 9;
                    message.obj = CountDownInfoBean.getBean(jsonInfo.data.get(0));
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 使用奖券
     */
    private void consumeCaiShen() {
        JSONObject json = new JSONObject();

        try {
            json.put("bonusesTypeId", 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/io62/consumeCaiShen/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonStringBean jsonInfo = JsonStringBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    // After a coupon is spent, the count and the slots are reloaded, and the slot
                    // response in turn reloads the pig data.
                    loadBonusCount();
                    loadCaiShen();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取财神格子信息
     */
    private void loadCaiShen() {
        JSONObject json = new JSONObject();

        // Called from the slot timers' onFinish, from coupon use and from reward handlers; each
        // answer rebuilds all slot views through showCouponSlots.
        HttpClient.getInstance(activity).post("https://server.example/app/api/io62/getCaiShen/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonArrayBean jsonInfo = JsonArrayBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    Message message = new Message();
                    message.what = 10;
                    // The first data item is the array of slot start times in epoch milliseconds,
                    // and its length is the number of occupied slots.
                    message.obj = jsonInfo.data.get(0);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 签到信息查询
     */
    private void loadSignInQuery() {
        JSONObject json = new JSONObject();

        try {
            // Sends one entry per day, keyed "1" to "7", each paired with a bonus type id.
            json.put("1", 985);
            json.put("2", 986);
            json.put("3", 987);
            json.put("4", 988);
            json.put("5", 989);
            json.put("6", 990);
            json.put("7", 991);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/sign/serialSignQuery/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    // Stored without a message because nothing is redrawn; taps on the sign-in and
                    // gold-task buttons read it later.
                    signInInfo = SignInBean.getBean(jsonInfo.data.get(0));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 领取三餐金币-入账
     */
    private void loadThreeMeals() {
        JSONObject json = new JSONObject();

        try {
            json.put("bonusesTypeId", 997);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).post("https://server.example/app/api/io62/getThreeMealsGold/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                Message message = new Message();
                message.what = 11;
                // The whole response is forwarded, success or not, so showThreeMealsResult can
                // show the server's msg when the claim is refused.
                message.obj = jsonInfo;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取分享信息
     */
    private void loadShareInfo() {
        JSONObject json = new JSONObject();

        HttpClient.getInstance(activity).post("https://server.example/app/api/share/appDownload/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean shareInfo = JsonObjectBean.getBean(result);
                if (shareInfo.code.equals("1")) {
                    WebShareInfoBean shareData = WebShareInfoBean.getBean(shareInfo.data.get(0));
                    shareUrl = shareData.url;
                    // A share the user asked for while the link was missing is sent as soon as the
                    // link is stored.
                    if (shareMode == 1) {
                        shareWebpage();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        JSONObject json = new JSONObject();

        HttpClient.getInstance(activity).post("https://server.example/app/api/user/getInfo/YOUR_WX_APP_ID/v=1.0.3_YOUR_OPEN_ID", json, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean jsonInfo = JsonObjectBean.getBean(result);
                if (jsonInfo.code.equals("1")) {
                    // userInfo is assigned before message 12 is sent, so showUserInfo always finds
                    // it set.
                    userInfo = UserInfoBean.getBean(jsonInfo.data.get(0));
                    Message message = new Message();
                    message.what = 12;
                    messageHandler.sendMessage(message);

                    ((BaseApplication) getApplication()).setUserInfo(userInfo);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 展示新用户奖励
     */
    private void showNewUserGift(NewUserGiftBean newUserGiftInfo) {
        NewUserGiftPopup newUserPopup = new NewUserGiftPopup(activity);
        newUserPopup.setGoldText(newUserGiftInfo.amount + "金币");
        // The popup's content part shows only when the money switch is on; if the switch response
        // has not arrived yet, it stays hidden.
        if (switchInfo != null && switchInfo.switch_money == 1) {
            newUserPopup.setContentVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示资产信息
     */
    private void showAssets(AssetsInfoBean assetsInfo) {
        validGold = assetsInfo.validGold;
        validMoney = assetsInfo.validMoney;
        goldCountText.setText(AppUtils.formatNumber(assetsInfo.validGold));
        // Money is shown divided by 10000, so 25000 is displayed as "2.5元".
        cashCountText.setText(assetsInfo.validMoney / 10000f + "元");
    }

    /**
     * 展示猪的等级信息
     */
    private void showPigRank(ArrayList<Object> pigData) {
        // Closes the popup that loadPigInfo opened, now that its data has arrived.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Gson gson = new Gson();
        // Each list item is turned back into JSON text and parsed into its bean: the first is the
        // rank and the second is the pig list.
        PigRankInfoBean rankInfo = PigRankInfoBean.getBean(gson.toJson(pigData.get(0)));
        rankLevelText.setText(rankInfo.level + "级");
        // Progress is a percentage: currentNum 30 of levelUpNum 200 gives 15, which the #0.0
        // pattern shows as "15.0%".
        rankProgressBar.setProgress(rankInfo.currentNum / (float) rankInfo.levelUpNum * 100);
        DecimalFormat format = new DecimalFormat("#0.0");
        String percent = format.format(rankInfo.currentNum / (float) rankInfo.levelUpNum * 100);
        rankPercentText.setText(percent + "%");

        ArrayList<PigListInfoBean> pigInfo = PigListInfoBean.getBeans(gson.toJson(pigData.get(1)));
        pigAdapter.setData(rankInfo, pigInfo, occupiedSlotCount);
        // Levels start at 1 and pages at 0, so level 3 selects page 2.
        pigPager.setCurrentItem(rankInfo.level - 1);
    }

    /**
     * 处理领取金币后的结果
     */
    private void handleAchieveGold(AchieveGoldBean achieveGoldInfo) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // A non-zero bonusesId means the claim carries a bonus that must be consumed, and the
        // popup and refresh then come from showRankUpReward; zero means plain gold, so balances
        // and slots are reloaded here and the amount is shown.
        if (achieveGoldInfo.bonusesId != 0) {
            consumeBonus(achieveGoldInfo.bonusesId);
        } else {
            loadAssets();
            loadCaiShen();
            AchieveGoldPopup goldPopup = new AchieveGoldPopup(activity);
            goldPopup.setTitle("收取成功");
            goldPopup.setContent("恭喜获得" + achieveGoldInfo.givenNum + "金币");
        }
    }

    /**
     * 展示升级奖励
     */
    private void showRankUpReward(RankUpBean rankUpBean) {
        loadAssets();
        loadCaiShen();

        RankUpGiftPopup rankUpDialog = new RankUpGiftPopup(activity);
        if (switchInfo != null && switchInfo.switch_money == 1) {
            // The amount is divided by 10000, so 50000 reads "红包5.0元"; without the money switch,
            // the title and cancel button keep their defaults.
            rankUpDialog.setTitle("红包" + rankUpBean.amount / 10000f + "元");
            rankUpDialog.setCancelVisibility(View.VISIBLE);
        }

        // The popup's cancel action shares the download link.
        rankUpDialog.setListener(new RankUpGiftPopup.RankUpGiftListener() {
            @Override
            public void onCancelClick() {
                shareWebpage();
            }
        });
    }

    /**
     * 处理领取奖券响应
     */
    private void handleMinuteResult(int code) {
        // On success the coupon count and both claim countdowns are reloaded, which restarts the
        // wait on the coupon label.
        if (code == 1) {
            loadBonusCount();
            loadCountDownInfo();

            new AchieveCouponPopup(activity);
        } else {
            TipsPopup tipsPopup = new TipsPopup(activity);
            tipsPopup.setTitle("系统提示");
            tipsPopup.setContent("时间还没到，再等等吧");
        }
    }

    /**
     * 展示领取现金奖励
     */
    private void showRedPocketReward(RankUpBean rankUpBean) {
        // Reloading the countdowns restarts the red-pocket wait, and the amount is divided by
        // 10000 like the other money values.
        loadCountDownInfo();
        loadAssets();
        RedPocketAchievePopup redPocketPopup = new RedPocketAchievePopup(activity);
        redPocketPopup.setCount("" + rankUpBean.amount / 10000f);
    }

    /**
     * 启动所有倒计时
     */
    private void startCountDowns(CountDownInfoBean countDownInfo) {
        // Old timers are cancelled first, so a reload does not leave two timers writing to the
        // same label.
        if (countDownTimer992 != null) {
            countDownTimer992.cancel();
        }

        if (countDownTimer998 != null) {
            countDownTimer998.cancel();
        }

        // A wait of 0 means the reward can be claimed now, and no timer is started.
        if (countDownInfo.bt_time_992 == 0) {
            redPocketAchieveText.setText("可领取");
        } else {
            countDown992Seconds = countDownInfo.bt_time_992;
            // The timer runs for the wait in milliseconds and ticks once per second; onFinish
            // restores the claimable text.
            countDownTimer992 = new CountDownTimer(countDownInfo.bt_time_992 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The counter drops by one per tick: 3725 becomes 3724, which gives hour 1,
                    // minute 2, second 4 and the text "01:02:04".
                    countDown992Seconds--;
                    StringBuffer buffer = new StringBuffer();
                    // Hours wrap at 24 and, like minutes and seconds, get a leading "0" below 10.
                    int hour = (countDown992Seconds / 60 / 60) % 24;
                    int minute = (countDown992Seconds / 60) % 60;
                    int second = countDown992Seconds % 60;

                    if (hour < 10) {
                        buffer.append("0");
                    }
                    buffer.append(hour).append(":");
                    if (minute < 10) {
                        // 分钟小于10，补0
                        buffer.append("0").append(minute).append(":");
                    } else {
                        buffer.append(minute).append(":");
                    }
                    if (second < 10) {
                        // 秒小于10，补0
                        buffer.append("0").append(second);
                    } else {
                        buffer.append(second);
                    }
                    redPocketAchieveText.setText(buffer);
                }

                @Override
                public void onFinish() {
                    redPocketAchieveText.setText("可领取");
                }
            }.start();
        }

        if (countDownInfo.bt_time_998 == 0) {
            couponAchieveText.setText("可领取");
        } else {
            countDown998Seconds = countDownInfo.bt_time_998;
            // Uses the same formatting as the red-pocket timer, but writes to the coupon label and
            // its own counter.
            countDownTimer998 = new CountDownTimer(countDownInfo.bt_time_998 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDown998Seconds--;
                    StringBuffer buffer = new StringBuffer();
                    int hour = (countDown998Seconds / 60 / 60) % 24;
                    int minute = (countDown998Seconds / 60) % 60;
                    int second = countDown998Seconds % 60;

                    if (hour < 10) {
                        buffer.append("0");
                    }
                    buffer.append(hour).append(":");
                    if (minute < 10) {
                        // 分钟小于10，补0
                        buffer.append("0").append(minute).append(":");
                    } else {
                        buffer.append(minute).append(":");
                    }
                    if (second < 10) {
                        // 秒小于10，补0
                        buffer.append("0").append(second);
                    } else {
                        buffer.append(second);
                    }
                    couponAchieveText.setText(buffer);
                }

                @Override
                public void onFinish() {
                    couponAchieveText.setText("可领取");
                }
            }.start();
        }
    }

    /**
     * 使用奖券
     */
    private void onUseCouponClick() {
        // couponCount is 0 until the first count response, so an early tap opens the not-enough
        // popup.
        if (couponCount > 0) {
            UseCouponPopup useCouponPopup = new UseCouponPopup(activity);
            useCouponPopup.setListener(new UseCouponPopup.CouponUseListener() {
                @Override
                public void onUseClick() {
                    // Confirming spends a coupon through consumeCaiShen.
                    consumeCaiShen();
                }
            });
        } else {
            CouponNotEnoughPopup notEnoughPopup = new CouponNotEnoughPopup(activity);
            if (switchInfo != null && switchInfo.switch_invite == 1) {
                notEnoughPopup.setContentVisibility(View.VISIBLE);
            }
            notEnoughPopup.setListener(new CouponNotEnoughPopup.InviteListener() {
                @Override
                public void onInvite() {
                    // Inviting shares the download link, the same action as tapping a slot.
                    shareWebpage();
                }
            });
        }
    }

    /**
     * 展示财神格子状态
     */
    private void showCouponSlots(JsonArray slotTimers) {
        // The number of occupied slots is also the rate given to the pager adapter. The pig info
        // request is sent only after that count is known. showPigRank reads occupiedSlotCount when
        // the response arrives.
        occupiedSlotCount = slotTimers.size();
        loadPigInfo();

        // All four images are reset first, so a slot that has come free shows the empty picture
        // again; only the occupied slots get the filled picture below.
        couponImage1.setImageResource(R.mipmap.avatar_wealth_god);
        couponImage2.setImageResource(R.mipmap.avatar_wealth_god);
        couponImage3.setImageResource(R.mipmap.avatar_wealth_god);
        couponImage4.setImageResource(R.mipmap.avatar_wealth_god);

        // With the invite switch on, every invite text is shown here, and the cases below hide it
        // again for each occupied slot.
        if (switchInfo != null && switchInfo.switch_invite == 1) {
            inviteText1.setVisibility(View.VISIBLE);
            inviteText2.setVisibility(View.VISIBLE);
            inviteText3.setVisibility(View.VISIBLE);
            inviteText4.setVisibility(View.VISIBLE);
        }

        // The speed is the slot count plus one, so two occupied slots give "3倍"; a size above 4
        // matches no case, which leaves the speed text and timers as they were.
        switch (slotTimers.size()) {
            case 0:
                earnSpeedText.setText("赚钱速度：1倍");
                break;
            case 1:
                earnSpeedText.setText("赚钱速度：2倍");
                couponImage1.setImageResource(R.mipmap.wealth_god);
                inviteText1.setVisibility(View.INVISIBLE);
                couponCountDownText1.setVisibility(View.VISIBLE);
                startSlotCountDown(slotTimers, 0);
                break;
            case 2:
                earnSpeedText.setText("赚钱速度：3倍");
                couponImage1.setImageResource(R.mipmap.wealth_god);
                couponImage2.setImageResource(R.mipmap.wealth_god);
                inviteText1.setVisibility(View.INVISIBLE);
                inviteText2.setVisibility(View.INVISIBLE);
                startSlotCountDown(slotTimers, 0);
                startSlotCountDown(slotTimers, 1);
                break;
            case 3:
                earnSpeedText.setText("赚钱速度：4倍");
                couponImage1.setImageResource(R.mipmap.wealth_god);
                couponImage2.setImageResource(R.mipmap.wealth_god);
                couponImage3.setImageResource(R.mipmap.wealth_god);
                inviteText1.setVisibility(View.INVISIBLE);
                inviteText2.setVisibility(View.INVISIBLE);
                inviteText3.setVisibility(View.INVISIBLE);
                startSlotCountDown(slotTimers, 0);
                startSlotCountDown(slotTimers, 1);
                startSlotCountDown(slotTimers, 2);
                break;
            case 4:
                earnSpeedText.setText("赚钱速度：5倍");
                couponImage1.setImageResource(R.mipmap.wealth_god);
                couponImage2.setImageResource(R.mipmap.wealth_god);
                couponImage3.setImageResource(R.mipmap.wealth_god);
                couponImage4.setImageResource(R.mipmap.wealth_god);
                inviteText1.setVisibility(View.INVISIBLE);
                inviteText2.setVisibility(View.INVISIBLE);
                inviteText3.setVisibility(View.INVISIBLE);
                inviteText4.setVisibility(View.INVISIBLE);
                startSlotCountDown(slotTimers, 0);
                startSlotCountDown(slotTimers, 1);
                startSlotCountDown(slotTimers, 2);
                startSlotCountDown(slotTimers, 3);
                break;
        }
    }

    /**
     * 启动全部财神格子倒计时
     */
    private void startSlotCountDown(JsonArray slotTimers, int index) {
        // Each call cancels all four slot timers and then starts slots 0 through index again.
        // showCouponSlots calls it for every index up to the last occupied one, so after its final
        // call one timer runs per occupied slot.
        if (slotTimer1 != null) {
            slotTimer1.cancel();
        }
        if (slotTimer2 != null) {
            slotTimer2.cancel();
        }
        if (slotTimer3 != null) {
            slotTimer3.cancel();
        }
        if (slotTimer4 != null) {
            slotTimer4.cancel();
        }

        switch (index) {
            case 0:
                startCountDown1(slotTimers.get(0).getAsLong());
                break;
            case 1:
                startCountDown1(slotTimers.get(0).getAsLong());
                startCountDown2(slotTimers.get(1).getAsLong());
                break;
            case 2:
                startCountDown1(slotTimers.get(0).getAsLong());
                startCountDown2(slotTimers.get(1).getAsLong());
                startCountDown3(slotTimers.get(2).getAsLong());
                break;
            case 3:
                startCountDown1(slotTimers.get(0).getAsLong());
                startCountDown2(slotTimers.get(1).getAsLong());
                startCountDown3(slotTimers.get(2).getAsLong());
                startCountDown4(slotTimers.get(3).getAsLong());
                break;
            default:
                break;
        }
    }

    /**
     * 启动第一个格子的倒计时
     */
    private void startCountDown1(long claimTime) {
        couponBar1.setVisibility(View.VISIBLE);
        couponCountDownText1.setVisibility(View.VISIBLE);
        // The bar receives the start time in whole seconds, together with this slot's gold-add
        // layout.
        couponBar1.playProgressAnimation((int) (claimTime / 1000), couponGoldAddLayout1);
        // The remaining cooldown is measured once from the device clock and then counted down
        // locally.
        slotRemainingTime1 = computeRemainingTime(claimTime);
        couponCountDownText1.setText(formatCountDown(slotRemainingTime1));
        // Each tick removes one second from slotRemainingTime1, and formatCountDown turns the
        // value into text, which is empty once it reaches 0 or below.
        slotTimer1 = new CountDownTimer(slotRemainingTime1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                slotRemainingTime1 = slotRemainingTime1 - 1000;
                couponCountDownText1.setText(formatCountDown(slotRemainingTime1));
            }

            @Override
            public void onFinish() {
                // When the cooldown ends, the slot's bar and text are hidden, the invite text
                // returns if that switch is on, and loadCaiShen fetches the new slot state, which
                // also reloads the pig data.
                if (switchInfo != null && switchInfo.switch_invite == 1) {
                    inviteText1.setVisibility(View.VISIBLE);
                }
                couponCountDownText1.setVisibility(View.INVISIBLE);
                couponBar1.setVisibility(View.INVISIBLE);
                loadCaiShen();
            }
        }.start();
    }

    /**
     * 启动第二个格子的倒计时
     */
    private void startCountDown2(long claimTime) {
        couponBar2.setVisibility(View.VISIBLE);
        couponCountDownText2.setVisibility(View.VISIBLE);
        // Same steps as startCountDown1, applied to the second slot's views, field and timer.
        couponBar2.playProgressAnimation((int) (claimTime / 1000), couponGoldAddLayout2);
        slotRemainingTime2 = computeRemainingTime(claimTime);
        couponCountDownText2.setText(formatCountDown(slotRemainingTime2));
        slotTimer2 = new CountDownTimer(slotRemainingTime2, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                slotRemainingTime2 = slotRemainingTime2 - 1000;
                couponCountDownText2.setText(formatCountDown(slotRemainingTime2));
            }

            @Override
            public void onFinish() {
                if (switchInfo != null && switchInfo.switch_invite == 1) {
                    inviteText2.setVisibility(View.VISIBLE);
                }
                couponCountDownText2.setVisibility(View.INVISIBLE);
                couponBar2.setVisibility(View.INVISIBLE);
                loadCaiShen();
            }
        }.start();
    }

    /**
     * 启动第三个格子的倒计时
     */
    private void startCountDown3(long claimTime) {
        couponBar3.setVisibility(View.VISIBLE);
        couponCountDownText3.setVisibility(View.VISIBLE);
        // Same steps as startCountDown1, applied to the third slot's views, field and timer.
        couponBar3.playProgressAnimation((int) (claimTime / 1000), couponGoldAddLayout3);
        slotRemainingTime3 = computeRemainingTime(claimTime);
        couponCountDownText3.setText(formatCountDown(slotRemainingTime3));
        slotTimer3 = new CountDownTimer(slotRemainingTime3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                slotRemainingTime3 = slotRemainingTime3 - 1000;
                couponCountDownText3.setText(formatCountDown(slotRemainingTime3));
            }

            @Override
            public void onFinish() {
                if (switchInfo != null && switchInfo.switch_invite == 1) {
                    inviteText3.setVisibility(View.VISIBLE);
                }
                couponCountDownText3.setVisibility(View.INVISIBLE);
                couponBar3.setVisibility(View.INVISIBLE);
                loadCaiShen();
            }
        }.start();
    }

    /**
     * 启动第四个格子的倒计时
     */
    private void startCountDown4(long claimTime) {
        couponBar4.setVisibility(View.VISIBLE);
        couponCountDownText4.setVisibility(View.VISIBLE);
        // Same steps as startCountDown1, applied to the fourth slot's views, field and timer.
        couponBar4.playProgressAnimation((int) (claimTime / 1000), couponGoldAddLayout4);
        slotRemainingTime4 = computeRemainingTime(claimTime);
        couponCountDownText4.setText(formatCountDown(slotRemainingTime4));
        slotTimer4 = new CountDownTimer(slotRemainingTime4, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                slotRemainingTime4 = slotRemainingTime4 - 1000;
                couponCountDownText4.setText(formatCountDown(slotRemainingTime4));
            }

            @Override
            public void onFinish() {
                if (switchInfo != null && switchInfo.switch_invite == 1) {
                    inviteText4.setVisibility(View.VISIBLE);
                }
                couponCountDownText4.setVisibility(View.INVISIBLE);
                couponBar4.setVisibility(View.INVISIBLE);
                loadCaiShen();
            }
        }.start();
    }

    /**
     * 计算格子倒计时剩余时间
     */
    private long computeRemainingTime(long claimTime) {
        // 格子领取的时间戳加上2小时，即为格子冷却结束的时间戳
        long endTimeStamp = claimTime + (2 * 60 * 60 * 1000);
        // The argument is the slot's start timestamp in epoch milliseconds. The result is the
        // remaining cooldown in milliseconds. Example: started at T and called at T + 30 min, the
        // result is T + 7,200,000 − (T + 1,800,000) = 5,400,000 ms. Called more than two hours
        // after T, the result is negative.
        long currentTime = System.currentTimeMillis();
        return endTimeStamp - currentTime;
    }

    /**
     * 将剩余毫秒数转换为倒计时文字
     */
    @SuppressLint("SimpleDateFormat")
    private String formatCountDown(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // A fixed UTC+8 zone is used rather than the device zone, and the subtraction below relies
        // on that.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        if (time > 0) {
            // SimpleDateFormat shows the value as a clock time in the formatter's UTC+8 zone.
            // Subtracting 8 hours cancels that offset, so a duration reads as hours, minutes and
            // seconds on any device: 5,400,000 ms gives "01:30:00". Durations of 24 hours or more
            // wrap, because HH is the hour of day.
            return formatter.format(new Date(time - 8 * 60 * 60 * 1000));
        } else {
            // A cooldown that is at or past its end shows as empty text.
            return "";
        }
    }

    /**
     * 点击金币任务按钮
     */
    private void onGoldTaskClick() {
        GoldTaskPopup goldTaskPopup = new GoldTaskPopup(activity);
        // signInInfo is non-null here because onClick checks it before calling this method.
        goldTaskPopup.setDay(signInInfo.serialSignDay);
        goldTaskPopup.setListener(new GoldTaskPopup.GoldTaskListener() {
            @Override
            public void onTask1Click() {
                // The first task opens the sign-in screen, and the second claims the three-meal
                // gold through loadThreeMeals.
                ActivityNavigator.toSignIn(activity, signInInfo);
            }

            @Override
            public void onTask2Click() {
                loadThreeMeals();
            }
        });
    }

    /**
     * 展示三餐领取结果
     */
    private void showThreeMealsResult(JsonObjectBean jsonInfo) {
        // Success reloads the balances and shows the amount; a refusal shows the server's own msg
        // text.
        if (jsonInfo.code.equals("1")) {
            loadAssets();
            ThreeTimeBean threeInfo = ThreeTimeBean.getBean(jsonInfo.data.get(0));
            AchieveGoldPopup goldPopup = new AchieveGoldPopup(activity);
            goldPopup.setTitle("收取成功");
            goldPopup.setContent("恭喜获得" + threeInfo.amount + "金币");

        } else {
            TipsPopup tipsPopup = new TipsPopup(activity);
            tipsPopup.setTitle("系统提示");
            tipsPopup.setContent(jsonInfo.msg);
        }
    }

    /**
     * 点击了财神格子
     */
    private void onCouponClick() {
        // The mode is set first, so a link that is still loading triggers the share when it
        // arrives; with a known link the share happens at once.
        shareMode = 1;

        if (TextUtils.isEmpty(shareUrl)) {
            loadShareInfo();
        } else {
            shareWebpage();
        }
    }

    /**
     * 分享到微信
     */
    private void shareWebpage() {
        // Resetting the mode first keeps a later share-link response from sharing again.
        shareMode = 0;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "金猪生大钱 ";
        msg.description = "拜托帮我点一下，点一下就能赚钱了哦~感谢感谢!";
        // The thumbnail is the app's logo resource, converted to bytes by WeChatApi.
        msg.thumbData = WeChatApi.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeChatApi.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the page to a WeChat chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Before loadUserInfo has set userInfo, the page is shared without the user's openId.
        req.userOpenId = userInfo != null ? userInfo.wxOpenId : null;
        WeChatApi.getApi(activity).sendReq(req);
    }

    /**
     * 展示用户信息
     */
    private void showUserInfo() {
        // A blank field keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(userInfo.headImg)) {
            ImageLoader.loadImage(activity, userInfo.headImg, avatarImage);
        }

        if (!TextUtils.isEmpty(userInfo.userName)) {
            nicknameText.setText(userInfo.userName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so holding back down does not exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitOnDoubleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitOnDoubleBack() {
        // Example: a press at t shows the toast; another at t + 1500 ms finishes and ends the
        // process, while one at t + 2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit ends the whole process, not only this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);

        // Timers still running would tick on dead views and send requests.
        for (CountDownTimer timer : new CountDownTimer[]{countDownTimer992, countDownTimer998,
                slotTimer1, slotTimer2, slotTimer3, slotTimer4}) {
            if (timer != null) {
                timer.cancel();
            }
        }
        pigAdapter.cancelCountDown();
    }
}
