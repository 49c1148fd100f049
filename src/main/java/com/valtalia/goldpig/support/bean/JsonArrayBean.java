/*
 * Generic response envelope with code, msg and url whose data stays as a list of raw Gson
 * JsonArray nodes, the type that the getBeans(JsonArray) helpers of the specific beans accept.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;

/**
 * <br>========================================================
 * <p>
 * <br>Description: data为JsonArray对象的Bean实体类
 * <br>========================================================
 */
public class JsonArrayBean {
    public String code;
    public String msg;
    public String url;
    public ArrayList<JsonArray> data;

    public static JsonArrayBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, JsonArrayBean.class);
    }
}
