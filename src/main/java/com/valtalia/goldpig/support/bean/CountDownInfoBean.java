/*
 * Countdown settings: cycle, number and time for the _992 and _998 withdrawals plus one early-rise
 * cycle, read by Gson from a JsonObject by key name.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 倒计时信息
 * */

public class CountDownInfoBean {
    public int bt_cycle_992;//提请周期
    public int bt_cycle_998;//推荐好友提现周期
    public int bt_num_992;//提现数量
    public int bt_num_998;//推荐好友提现数量
    public int bt_time_992;//提现时间
    public int bt_time_998;//推荐好友提现时间
    public int cs_cycle_77;//早起天数（周期）

    public static CountDownInfoBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CountDownInfoBean.class);
    }
}
