/*
 * Holds the token from a login result, mapped by Gson from a JsonObject.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 登录成功信息
 * */
public class LoginBean {
    public String token;

    public static LoginBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginBean.class);
    }
}
