/*
 * Home-page user data: keys, avatar, open IDs, product and name, built by Gson from a JsonObject;
 * BaseApplication keeps the current one for the process.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 首页用户数据
 * */

public class UserInfoBean {
    public String customKey;
    public String headImg;
    public String openId;
    public int productId;
    public String productName;
    public String userName;
    public String wxOpenId;

    public static UserInfoBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserInfoBean.class);
    }
}
