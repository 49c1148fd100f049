/*
 * Holds the level-up result with capacity, current and given counts and level data; getBean maps a
 * JsonObject onto it by field name with Gson.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 升级获得金猪成功信息
 */
public class AchieveGoldBean {
    public int bonusesId;
    public int capacity;//容量
    public int currentNum;//当前数量
    public int givenNum;//本次赠送
    public int level;//徽章等级
    public String levelName;//徽章名称
    public int levelUpNum;//升级需要提交数量

    public static AchieveGoldBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AchieveGoldBean.class);
    }
}
