/*
 * Login screen offering WeChat or visitor login, both gated on the agreement checkbox. On start it
 * fetches the switch config and caches it on the application. Through the handler, it then shows
 * the invite code field when switch_money is 1. WeChat login sends an auth request through the
 * WeChat SDK, and the resulting code returns as EventBus event 10001, which triggers the token
 * request. Both paths send productId, the machine id and any typed invite code. On success they
 * save the token, open home and finish; errors go to the handler as message 0.
 */
package com.valtalia.goldpig.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.ActivityNavigator;
import com.valtalia.goldpig.util.DeviceUtils;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.util.PreferenceHelper;
import com.valtalia.goldpig.util.WeChatApi;
import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.base.BaseApplication;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.LoginBean;
import com.valtalia.goldpig.support.bean.SwitchBean;
import com.valtalia.goldpig.support.popup.LoadingPopup;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 登录页面
 * </p>
 */
public class LoginActivity extends BaseActivity {

    private CheckBox agreementCheckBox;
    /**
     * Created only when WeChat login starts. It is dismissed on auth failure, when WeChat is
     * missing, on a failed token request and by handler message 0, and stays null if only visitor
     * login was used.
     */
    private LoadingPopup loadingDialog;
    private EditText inviteCodeInput;
    /**
     * Assigned only in loadSwitchConfig, just before message 110 is sent, so showInviteCodeInput
     * always sees it set.
     */
    private SwitchBean switchConfig;


    /**
     * what 0 dismisses the loading popup and shows the server message, or the network error, in
     * obj. what 110 means the switch config has arrived.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    Toast.makeText(activity, "网络错误: " + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 110:
                    showInviteCodeInput();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so auth events 10001 and 10002 are
        // received for the whole life of the activity.
        EventBus.getDefault().register(this);
        LinearLayout loginWeChat = findViewById(R.id.ll_login_wechat);
        LinearLayout loginVisitor = findViewById(R.id.ll_login_visitor);
        inviteCodeInput = findViewById(R.id.edt_login_invite_code);
        agreementCheckBox = findViewById(R.id.cb_login_agreement);
        TextView agreement = findViewById(R.id.tv_login_agreement);

        loginWeChat.setOnClickListener(this);
        loginVisitor.setOnClickListener(this);
        agreement.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        loadSwitchConfig();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_wechat:
                if (isAgreementChecked()) {
                    // The popup is created before the WeChat install check; startWechatLogin
                    // dismisses it again when WeChat is missing.
                    loadingDialog = new LoadingPopup(activity);
                    startWechatLogin();
                }
                break;
            case R.id.ll_login_visitor:
                if (isAgreementChecked()) {
                    loginAsVisitor();
                }
                break;
            case R.id.tv_login_agreement:
                ActivityNavigator.startActivity(activity, AgreementActivity.class);
                break;
        }
    }

    @Subscribe
    public void onBaseEvent(EventMessage event) {
        switch (event.code) {
            case 10001: // 微信授权返回的code
                loginWithWechatCode((String) event.data);
                break;
            case 10002: // 微信授权失败
                if (loadingDialog != null) loadingDialog.dismiss();
                break;
        }
    }

    /**
     * 显示邀请码输入框
     */
    private void showInviteCodeInput() {
        // Unless switch_money is 1, the invite input keeps its layout visibility; both login
        // requests still read its text either way.
        if (switchConfig.switch_money == 1) {
            inviteCodeInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载开关设置
     */
    private void loadSwitchConfig() {
        // A plain GET with no body. On failure nothing is sent to the handler, so the invite field
        // keeps its default visibility.
        HttpClient.getInstance(activity).get("https://api.app.example/app/switch/config", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                if (jsonObjectBean.code.equals("1")) {
                    switchConfig = SwitchBean.getBean(jsonObjectBean.data.get(0));

                    // 缓存开关配置
                    ((BaseApplication) getApplication()).setSwitchBean(switchConfig);
                    // Storing the config on the application is what lets FriendsActivity read it
                    // later through getSwitchBean.
                    Message message = new Message();
                    message.what = 110;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 游客登录
     */
    private void loginAsVisitor() {
        JSONObject body = new JSONObject();
        try {
            body.put("productId", "77");
            body.put("machineId", DeviceUtils.getMachineId(activity));
            // The inviteCode key is added only when the field has text, so an empty input sends no
            // key rather than an empty string.
            if (!TextUtils.isEmpty(inviteCodeInput.getText().toString())) {
                body.put("inviteCode", inviteCodeInput.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postNoAuth is used for both login requests, since they run before any token has been
        // saved.
        HttpClient.getInstance(activity).postNoAuth("https://api.app.example/app/token/noAuth", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                if (jsonObjectBean.code.equals("1")) {
                    LoginBean loginBean = LoginBean.getBean(jsonObjectBean.data.get(0));

                    // 缓存token
                    PreferenceHelper.putString(activity, PreferenceHelper.KEY_TOKEN, loginBean.token);
                    // Home is opened and this activity finished, so going back from home does not
                    // return to the login screen.
                    ActivityNavigator.startHome(activity);
                    finish();
                } else {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = jsonObjectBean.msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException message becomes obj, so the handler's toast shows the network
                // error text.
                Message message = new Message();
                message.what = 0;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 微信登录
     */
    private void loginWithWechatCode(String code) {
        JSONObject body = new JSONObject();
        try {
            body.put("productId", "77");
            body.put("machineId", DeviceUtils.getMachineId(activity));
            body.put("code", code);
            if (!TextUtils.isEmpty(inviteCodeInput.getText().toString())) {
                body.put("inviteCode", inviteCodeInput.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(activity).postNoAuth("https://api.app.example/app/token/wxAuth", body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String json) {
                // The reply is first read as a generic JsonObject, so code and msg can be taken
                // from it directly. Only on code "1" is it parsed again into JsonObjectBean to
                // reach the token.
                JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
                if (jsonObject.get("code").getAsString().equals("1")) {
                    JsonObjectBean jsonObjectBean = JsonObjectBean.getBean(json);
                    if (jsonObjectBean.code.equals("1")) {
                        LoginBean loginBean = LoginBean.getBean(jsonObjectBean.data.get(0));

                        // 缓存token
                        PreferenceHelper.putString(activity, PreferenceHelper.KEY_TOKEN, loginBean.token);
                        ActivityNavigator.startHome(activity);
                        finish();
                    }
                } else {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = jsonObject.get("msg").getAsString();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed WeChat token request only closes the popup; unlike visitor login, it
                // shows no toast.
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * 打开微信登录
     */
    private void startWechatLogin() {
        // The SDK auth request needs WeChat installed. Otherwise a toast is shown and the popup
        // closed, so the screen can be used again.
        if (WeChatApi.getApi(activity).isWXAppInstalled()) {
            sendWechatAuthRequest();
        } else {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) loadingDialog.dismiss();
        }
    }

    /**
     * 是否选中协议
     */
    private boolean isAgreementChecked() {
        // Both login buttons call this first. An unchecked box shows a toast and returns false, so
        // no request is made.
        if (!agreementCheckBox.isChecked()) {
            Toast.makeText(activity, "未阅读协议", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 调用微信登录api
     */
    private void sendWechatAuthRequest() {
        // snsapi_userinfo asks WeChat for an authorization covering the user's profile. The answer
        // is not handled here; it arrives later as event 10001 or 10002.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        WeChatApi.getApi(activity).sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // Matches the register in initView; without it EventBus would keep a reference to the
        // destroyed activity and still deliver auth events to it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
