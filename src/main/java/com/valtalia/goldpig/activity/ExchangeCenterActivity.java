/*
 * Shows one of two fragments in the exchange centre container, depending on the ticket the server
 * reports for the user. loadTicketInfo runs from initListener and posts an empty JSON body. Its
 * callback turns the reply into a handler message, and the handler does the fragment replace. The
 * gold amount from the launching intent is kept in a field and returned by getGoldCount.
 */
package com.valtalia.goldpig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.fragment.ExchangeAttendFragment;
import com.valtalia.goldpig.fragment.ExchangeNotAttendFragment;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.bean.ExchangeTicketBean;
import com.valtalia.goldpig.support.bean.ObjectBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 * Description: 兑换中心页面
 * </p>
 */
public class ExchangeCenterActivity extends BaseActivity {

    /**
     * Gold amount passed in with the "gold" extra; it is 0 when the intent carries none.
     */
    private int goldCount;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity, which is the main thread. HTTP callbacks post here instead of touching
     * fragments themselves: what 1 shows the not-attended fragment, and what 2 shows the attended
     * one built from the ExchangeTicketBean in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // commitAllowingStateLoss lets the replace go through even when the reply
                    // lands after the activity has saved its state, where commit would throw. The
                    // cost is that this change may be dropped when state is restored.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ExchangeNotAttendFragment.newInstance())
                            .commitAllowingStateLoss();
                    break;
                case 2:
                    ExchangeTicketBean ticket = (ExchangeTicketBean) msg.obj;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, ExchangeAttendFragment.newInstance(ticket.type))
                            .commitAllowingStateLoss();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_center;
    }

    @Override
    protected void initView() {
        RelativeLayout back = findViewById(R.id.rl_back);
        back.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        loadTicketInfo();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        goldCount = intent.getIntExtra("gold", 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void loadTicketInfo() {
            JSONObject body = new JSONObject();
            HttpClient.getInstance(activity).post("https://api.app.example/app/api/io62/searchTicket/YOUR_WECHAT_APP_ID/v=1.0.3_YOUR_OPEN_ID", body, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Call call, Response response, String json) {
                    ObjectBean objectBean = ObjectBean.getBean(json);
                    // A code other than "1", or a network failure, sends no message, so the
                    // container keeps whatever the layout puts there.
                    if (objectBean.code.equals("1")) {
                        if (objectBean.data.get(0) == null) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            // The first data element is serialized back to a JSON string because
                            // ExchangeTicketBean.getBean parses from a string. The bean's type
                            // field then selects what the attended fragment shows.
                            Gson gson = new Gson();
                            String data = gson.toJson(objectBean.data.get(0));

                            Message message = new Message();
                            message.what = 2;
                            message.obj = ExchangeTicketBean.getBean(data);
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });


    }
}
