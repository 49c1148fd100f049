/*
 * Response envelope with code, msg and url whose data is already typed as a list of
 * FriendItemBean, parsed in one Gson call.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

public class FriendListBean {

    public String code;
    public String msg;
    public String url;
    public ArrayList<FriendItemBean> data;

    public static FriendListBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, FriendListBean.class);
    }
}
