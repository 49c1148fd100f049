/*
 * Amount, bonus type ID and day count returned for a rank-up, mapped by Gson from a JsonObject.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 升级成功信息
 * */

public class RankUpBean {
    public int amount;//本次金额
    public int bonusesTypeId;//证金类型ID
    public int signDay;//递进天数

    public static RankUpBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RankUpBean.class);
    }
}
