/*
 * New-user gift result whose amount, bonus type ID and day count are kept as strings, read by Gson
 * from a JsonObject.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 新手礼包成功信息
 * */

public class NewUserGiftBean {
    public String amount;//本次金额
    public String bonusesTypeId;//证金类型ID
    public String signDay;//递进天数

    public static NewUserGiftBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, NewUserGiftBean.class);
    }
}
