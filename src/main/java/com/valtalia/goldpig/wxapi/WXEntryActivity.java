/*
 * Receives the WeChat SDK's callbacks for this app and turns each result into an EventBus message.
 * It posts 10002 when the user refuses or cancels, and 10001 carrying the authorization code when
 * a login succeeds. The activity exists only to receive responses and finishes after each onResp.
 */
package com.valtalia.goldpig.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtalia.goldpig.support.event.EventMessage;
import com.valtalia.goldpig.util.Logger;
import com.valtalia.goldpig.util.WeChatApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, and replaced with a new instance on every onCreate; onNewIntent reuses whichever
     * instance is current.
     */
    public static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WeChatApi.createApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent before that intent is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Error codes other than these three post nothing, but the activity still finishes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
                Logger.log("用户拒绝授权");

                EventBus.getDefault().post(new EventMessage(10002));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://取消授权
                Logger.log("用户取消");

                EventBus.getDefault().post(new EventMessage(10002));
                break;
            case BaseResp.ErrCode.ERR_OK://成功
                Logger.log("用户同意");
                // Only a login's answer carries a code; a share's answer posts nothing.
                if (baseResp instanceof SendAuth.Resp) {
                    EventMessage msg = new EventMessage(10001);
                    msg.setData(((SendAuth.Resp) baseResp).code);//将code回传
                    EventBus.getDefault().post(msg);
                }
                break;
            default:
                break;
        }

        finish();
    }
}
