/*
 * User key and URL for sharing a web page, parsed by Gson from a JsonObject by field name.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 网页分享数据
 * */

public class WebShareInfoBean {
    public String customKey;
    public String url;

    public static WebShareInfoBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, WebShareInfoBean.class);
    }
}
