/*
 * One referred friend's record: reward amount, order time, both users' keys, avatar, last login
 * text, product, status and remaining seconds. getBean reads one JsonObject and getBeans a
 * JsonArray, by Gson field-name matching.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FriendItemBean {

    public int amount;//	推荐好友获得的金额
    public long createTime;//	下单时间
    public String customKey;//	用户customKey
    public String friendCustomKey;
    public String headImg;
    public int id;
    public String lastLoginTimeStr;
    public int productId;//		产品Id
    public String productName;//		产品名称
    public int remainSeconds;
    public int status;//		处理状态
    public String userName;// 用户真实名称


    public static FriendItemBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FriendItemBean.class);
    }

    public static ArrayList<FriendItemBean> getBeans(JsonArray json) {
        Gson gson = new Gson();
        // The TypeToken subclass carries the element type so each array entry becomes a
        // FriendItemBean.
        return gson.fromJson(json, new TypeToken<ArrayList<FriendItemBean>>() {
        }.getType());
    }
}
