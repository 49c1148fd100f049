/*
 * City entry: a name plus child districts with name and code; getBeans turns a JSON array string
 * into a list of them.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <br>========================================================
 * <p>
 * <br>Description: 城市实体类
 * <br>========================================================
 */
public class AddressBean implements Serializable {
    public String name;
    public ArrayList<ChildrenBean> child;

    /**
     * 内子类, 区县
     */
    public class ChildrenBean implements Serializable {
        public String name;
        public String code;
    }

    public static ArrayList<AddressBean> getBeans(String jsonString) {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic ArrayList<AddressBean> type so elements become
        // AddressBean, not maps.
        return gson.fromJson(jsonString, new TypeToken<ArrayList<AddressBean>>() {
        }.getType());
    }
}
