/*
 * Withdrawal screen: it shows the cash balance passed in the Intent, lets the user choose an
 * amount from a popup, and submits the withdrawal to the server. initListener starts loadUserInfo,
 * whose result later fills idText. submitWithdraw reports the server's message or a network error.
 * Both requests hand their results to the handler as Messages, and the handler updates idText or
 * shows a tips popup. withdrawAmount is shared state: the popup's chooser writes it and
 * submitWithdraw reads it.
 */
package com.valtalia.goldpig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.ActivityNavigator;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.UserInfoBean;
import com.valtalia.goldpig.support.popup.TipsPopup;
import com.valtalia.goldpig.support.popup.WithdrawPopup;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {


    private TextView cashText, idText, amountText;

    /**
     * Raw balance from the Intent. The display divides it by 10000.
     */
    private int cash;
    /**
     * Sent as "amount". It stays 100 until the user picks a value in the popup.
     */
    private int withdrawAmount = 100;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }


    @Override
    protected void initView() {
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        RelativeLayout choose = findViewById(R.id.rl_withdraw_pop);
        cashText = findViewById(R.id.tv_withdraw_cash);
        idText = findViewById(R.id.tv_withdraw_id);
        amountText = findViewById(R.id.tv_withdraw_amount);
        RelativeLayout submit = findViewById(R.id.rl_withdraw_submit);
        TextView service = findViewById(R.id.tv_withdraw_service);
        TextView advice = findViewById(R.id.tv_withdraw_advice);
        rlBack.setOnClickListener(this);
        choose.setOnClickListener(this);
        submit.setOnClickListener(this);
        service.setOnClickListener(this);
        advice.setOnClickListener(this);
    }


    @Override
    protected void initListener() {
        // The request is only started here. idText changes later, when the handler receives what
        // 1.
        loadUserInfo();
    }


    @Override
    protected void initData() {

    }


    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra gives 0. The float division shows, for example, 25000 as "2.5".
        cash = intent.getIntExtra("cash", 0);
        cashText.setText(cash / 10000f + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_withdraw_pop:
                WithdrawPopup popup = new WithdrawPopup(activity);
                popup.setListener(new WithdrawPopup.WithdrawListener() {
                    @Override
                    public void onChoose(String amount) {
                        // The chosen string is parsed as an int, so "30" becomes 30. A non-numeric
                        // choice would throw NumberFormatException here.
                        withdrawAmount = Integer.parseInt(amount);
                        // The label shows the raw chosen string with a ￥ prefix, not the parsed
                        // number.
                        amountText.setText("￥ " + amount);
                    }
                });
                break;
            case R.id.rl_withdraw_submit:
                submitWithdraw();
                break;
            case R.id.tv_withdraw_advice:
                ActivityNavigator.startAdvice(activity);
                break;
        }
    }


    private void submitWithdraw() {
        JSONObject object = new JSONObject();
        try {
            object.put("amount", withdrawAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(activity).post("https://api.server.example/app/api/user/withdrawOfApp/YOUR_MP_APP_ID/v=1.0.3_YOUR_OPEN_ID", object, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String body) {
                // The server's msg is shown whatever its code is, so success and rejection both
                // reach the user through what 0.
                JsonObjectBean objectBean = JsonObjectBean.getBean(body);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = objectBean.msg;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure takes the same what 0 path, showing HttpClient's fixed error
                // text.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = HttpClient.NETWORK_ERROR_TEXT;
                handler.sendMessage(msg);
            }
        });
    }


    private void loadUserInfo() {
        // The request sends an empty JSON object as its body.
        JSONObject object = new JSONObject();
        HttpClient.getInstance(activity).post("https://api.server.example/app/api/user/getInfo/YOUR_MP_APP_ID/v=1.0.3_YOUR_OPEN_ID", object, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String body) {
                JsonObjectBean bean = JsonObjectBean.getBean(body);
                // Only code "1" updates the screen. Any other code, or a network failure, leaves
                // idText with its layout text.
                if (bean.code.equals("1")) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = UserInfoBean.getBean(bean.data.get(0)).customKey;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }


    // what 0: obj is the withdraw result message or the network failure; what 1: obj is the
    // user's custom key
    private Handler handler = new Handler() {
        // Runs on the thread that created the activity, so the views and popups touched here are
        // safe from whatever thread the callbacks use.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showTip((String) msg.obj);
                    break;
                case 1:
                    idText.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Every result message is shown the same way, as a popup title at size 16.
     */
    private void showTip(String tip) {
        TipsPopup tipsPopup = new TipsPopup(activity);
        tipsPopup.setTitle(tip);
        tipsPopup.setTitleSize(16);
    }
}
