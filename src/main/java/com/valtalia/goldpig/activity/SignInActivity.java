/*
 * Shows the user's consecutive sign-in streak over seven days and lets them submit today's
 * sign-in. handleIntent takes the starting SignInBean from the launching Intent, and refreshDays
 * draws it as one visible day icon, a progress value and the day count. Submitting posts a JSON
 * body through HttpClient. The callbacks do not touch views; they send Messages to the handler,
 * which either calls onSignInSuccess or shows an error popup. onSignInSuccess replaces the shared
 * signInBean, redraws through refreshDays, shows the reward popup and notifies other screens
 * through EventBus.
 */
package com.valtalia.goldpig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.SignInBean;
import com.valtalia.goldpig.support.popup.AchieveGoldPopup;
import com.valtalia.goldpig.support.popup.TipsPopup;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {


    /**
     * refreshDays shows at most one of these, the icon matching the current streak day.
     */
    private ImageView day1Icon, day2Icon, day3Icon, day4Icon, day5Icon, day6Icon, day7Icon;
    private ProgressBar progressBar;
    private TextView dayText;
    /**
     * Current streak state. It is first set from the Intent and then replaced after each
     * successful sign-in. refreshDays reads it, so it must be non-null before that method runs.
     */
    private SignInBean signInBean;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }


    @Override
    protected void initView() {
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        day1Icon = findViewById(R.id.iv_sign_in_1);
        day2Icon = findViewById(R.id.iv_sign_in_2);
        day3Icon = findViewById(R.id.iv_sign_in_3);
        day4Icon = findViewById(R.id.iv_sign_in_4);
        day5Icon = findViewById(R.id.iv_sign_in_5);
        day6Icon = findViewById(R.id.iv_sign_in_6);
        day7Icon = findViewById(R.id.iv_sign_in_7);
        progressBar = findViewById(R.id.pb_sign_in);
        dayText = findViewById(R.id.tv_sign_in_day);
        TextView submit = findViewById(R.id.tv_sign_in_submit);
        // Both views send clicks to this activity's onClick, which tells them apart by view id.
        rlBack.setOnClickListener(this);
        submit.setOnClickListener(this);
    }


    @Override
    protected void initListener() {

    }


    @Override
    protected void initData() {

    }


    @Override
    protected void handleIntent(Intent intent) {

        // The caller must put a SignInBean under "bean". refreshDays reads it straight away, so a
        // missing extra leaves the field null when the screen is first drawn.
        signInBean = (SignInBean) intent.getSerializableExtra("bean");
        refreshDays();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_sign_in_submit:
                submitSignIn();
                break;
        }
    }


    private void refreshDays() {
        // Appending "" turns the int into a String. TextView.setText(int) would treat the number
        // as a resource id instead.
        dayText.setText(signInBean.serialSignDay + "");
        // Every icon is hidden first, so only one stays visible after a redraw. For example, going
        // from day 2 to day 3 hides day2Icon before day3Icon is shown.
        day1Icon.setVisibility(View.GONE);
        day2Icon.setVisibility(View.GONE);
        day3Icon.setVisibility(View.GONE);
        day4Icon.setVisibility(View.GONE);
        day5Icon.setVisibility(View.GONE);
        day6Icon.setVisibility(View.GONE);
        day7Icon.setVisibility(View.GONE);
        // Progress grows by 10 per day, so day 3 gives 30. A value outside 0 to 7 matches no case,
        // which leaves all icons hidden and the progress value unchanged.
        switch (signInBean.serialSignDay) {
            case 0:
                progressBar.setProgress(0);
                break;
            case 1:
                day1Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(10);
                break;
            case 2:
                day2Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(20);
                break;
            case 3:
                day3Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(30);
                break;
            case 4:
                day4Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(40);
                break;
            case 5:
                day5Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(50);
                break;
            case 6:
                day6Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(60);
                break;
            case 7:
                day7Icon.setVisibility(View.VISIBLE);
                progressBar.setProgress(70);
                break;
        }
    }


    // what 0: sign-in succeeded, obj is the new SignInBean; what 1: obj is the error message or
    // the network failure
    private Handler handler = new Handler() {
        // Runs on the thread that created the activity, so popups and views can be touched here,
        // whatever thread the HttpClient callbacks run on.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onSignInSuccess((SignInBean) msg.obj);
                    break;
                case 1:
                    // The error text is shown as the popup's title at size 16.
                    TipsPopup tipsPopup = new TipsPopup(activity);
                    tipsPopup.setTitle((String) msg.obj);
                    tipsPopup.setTitleSize(16);
                    break;
            }
        }
    };


    private void submitSignIn() {
        // The body maps keys "1" to "7" to fixed values. If a put fails, only a stack trace is
        // printed, and the request still goes out with whatever keys were already added.
        JSONObject object = new JSONObject();
        try {
            object.put("1", 985);
            object.put("2", 986);
            object.put("3", 987);
            object.put("4", 988);
            object.put("5", 989);
            object.put("6", 990);
            object.put("7", 991);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(activity).post("https://api.server.example/app/api/sign/serialSign/YOUR_MP_APP_ID/v=1.0.3_YOUR_OPEN_ID", object, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String body) {
                // Code "1" counts as success, and the first element of data is parsed into the new
                // SignInBean. Any other code sends the server's msg down the error path.
                JsonObjectBean bean = JsonObjectBean.getBean(body);
                if (bean.code.equals("1")) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = SignInBean.getBean(bean.data.get(0));
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bean.msg;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reuses the what 1 path with HttpClient's fixed error text, so
                // it shows the same popup as a server error.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = HttpClient.NETWORK_ERROR_TEXT;
                handler.sendMessage(msg);
            }
        });
    }


    private void onSignInSuccess(SignInBean signInBean) {
        // The field is replaced before refreshDays, because refreshDays draws from the field and
        // not from the parameter.
        this.signInBean = signInBean;
        refreshDays();
        AchieveGoldPopup popup = new AchieveGoldPopup(activity);
        popup.setTitle("签到成功");
        // The reward amount comes from the bean the server returned, not from the bean the screen
        // started with.
        popup.setContent("恭喜获得" + signInBean.amount + "金币");
        // Subscribers elsewhere receive an EventMessage carrying 10000 after each successful
        // sign-in.
        EventBus.getDefault().post(new EventMessage(10000));
    }

}
