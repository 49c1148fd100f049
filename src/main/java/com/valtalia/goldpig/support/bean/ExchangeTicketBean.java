/*
 * Pairs the exchanged rights ID with a type, parsed by Gson from a raw JSON string.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;

public class ExchangeTicketBean {
    public int rightsId;//兑换的权益id
    public int type;

    public static ExchangeTicketBean getBean(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ExchangeTicketBean.class);
    }
}
