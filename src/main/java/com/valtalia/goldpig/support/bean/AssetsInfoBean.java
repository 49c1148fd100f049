/*
 * Available gold and money counts parsed by Gson from a JsonObject whose keys match the field
 * names.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 资产信息成功信息
 * */

public class AssetsInfoBean {
    public int validGold;//可用衡量
    public int validMoney;//可用证金

    public static AssetsInfoBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AssetsInfoBean.class);
    }
}
