/*
 * An exchangeable item with product, status, type and an embedded Repertory stock record; getBean
 * reads one JsonObject and getBeans a JsonArray, both by Gson matching JSON keys to field names.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ExchangeItemBean {

    public long createTime;
    public String description;
    public int id;
    public String img;
    public String name;
    public int productId;
    public String productName;
    public Repertory repertory;
    public int status;
    public int type;
    public int bonusesType;

    public static ExchangeItemBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ExchangeItemBean.class);
    }

    public static ArrayList<ExchangeItemBean> getBeans(JsonArray json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<ExchangeItemBean>>() {
        }.getType());
    }

    /**
     * Stock record nested under the repertory key: goods ID and name, quantity and start time.
     */
    public class Repertory {
        public int goodsId;
        public String goodsName;
        public int num;
        public long startTime;
    }

}
