/*
 * One present application record with time, user key, goods ID and name, quantity and status,
 * parsed by Gson from a JSON string.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

public class PresentItemBean {

    public long createTime;//	申请时间
    public String customKey;
    public int goodsId;//	B2C商品Id
    public String goodsName;//	B2C商品名称
    public int id;
    public int num;//	数量
    public int status;//	处理状态


    public static PresentItemBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PresentItemBean.class);
    }

    /**
     * Stock record with goods ID and name, quantity and start time.
     */
    public class Repertory {
        public int goodsId;
        public String goodsName;
        public int num;
        public long startTime;
    }
}
