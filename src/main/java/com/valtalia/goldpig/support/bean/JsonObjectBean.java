/*
 * Generic response envelope with code, msg and url whose data is kept as a list of raw Gson
 * JsonObject nodes, the type that the getBean(JsonObject) helpers of the specific beans take.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * <br>========================================================
 * <p>
 * <br>Description: data为JsonObject对象的Bean实体类
 * <br>========================================================
 */
public class JsonObjectBean {
    public String code;
    public String msg;
    public String url;
    public ArrayList<JsonObject> data;

    public static JsonObjectBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, JsonObjectBean.class);
    }
}
