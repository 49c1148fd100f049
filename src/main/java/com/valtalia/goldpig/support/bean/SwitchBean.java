/*
 * Two switches, for the invite and withdraw buttons, read by Gson from a JsonObject;
 * BaseApplication stores one instance.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 开关接口返回信息
 * */

public class SwitchBean {
    public int switch_invite;//邀请按钮
    public int switch_money;//提现按钮

    public static SwitchBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SwitchBean.class);
    }
}
