/*
 * Current pig level state (capacity, current, given and level-up counts and level) parsed by Gson
 * from a JSON string.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

/**
 * 金猪等级信息
 */
public class PigRankInfoBean {
    public int capacity;//容量
    public int currentNum;//当前数量
    public int givenNum;//本次赠送
    public int level;//徽章等级
    public int levelUpNum;//升级需要提交数量

    public static PigRankInfoBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PigRankInfoBean.class);
    }
}
