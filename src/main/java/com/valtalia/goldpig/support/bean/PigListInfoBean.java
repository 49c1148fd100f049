/*
 * One level of the pig level list, with number, name and image; getBean parses one JSON object
 * string, getBeans a JSON array string into a list via a TypeToken.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 金猪等级列表数据
 * */

public class PigListInfoBean {
    public int level;
    public String levelName;
    public String pigImg;

    public static PigListInfoBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PigListInfoBean.class);
    }

    public static ArrayList<PigListInfoBean> getBeans(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, new TypeToken<ArrayList<PigListInfoBean>>() {
        }.getType());
    }
}
