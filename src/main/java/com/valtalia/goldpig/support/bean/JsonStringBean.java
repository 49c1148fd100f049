/*
 * Response envelope with code, msg and url whose data is parsed by Gson as a list of strings.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

public class JsonStringBean {
    public String code;
    public String msg;
    public String url;
    public ArrayList<String> data;

    public static JsonStringBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, JsonStringBean.class);
    }
}
