/*
 * Holds the amount, bonus type ID and day count of a friend-coupon result, filled by Gson from a
 * JsonObject whose keys match the field names.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 达成好友证金成功信息
 * */

public class AchieveFriendCouponBean {
    public int amount;//本次金额
    public int bonusesTypeId;//证金类型ID
    public int signDay;//递进天数

    public static AchieveFriendCouponBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AchieveFriendCouponBean.class);
    }
}
