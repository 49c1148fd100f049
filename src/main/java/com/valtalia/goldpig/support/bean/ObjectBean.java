/*
 * Response envelope with code, msg and url whose data list holds whatever Gson's default mapping
 * gives for untyped values: maps, lists, strings, numbers as Double, or booleans.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * <br>========================================================
 * <p>
 * <br>Description: 可装任意对象的BEAN实体类
 * <br>========================================================
 */
public class ObjectBean {
    public String code;
    public String msg;
    public String url;
    public ArrayList<Object> data;

    public static ObjectBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ObjectBean.class);
    }
}
