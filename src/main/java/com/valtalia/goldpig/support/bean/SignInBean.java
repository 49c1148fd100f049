/*
 * Sign-in record with amount, today's sign flag, user key, first and last sign times, streak days
 * and sign data; Serializable so it can travel in an Intent or Bundle.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 签到信息
 * */

public class SignInBean implements Serializable {
    public int amount;
    public int currentIsSign;
    public String customKey;
    public long firstSignTime;
    public int id;
    public long lastSignTime;
    public int productId;
    public int serialSignDay;
    public String signData;

    public static SignInBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SignInBean.class);
    }
}
