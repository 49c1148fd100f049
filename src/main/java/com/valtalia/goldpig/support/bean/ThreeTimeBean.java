/*
 * Amount, bonus type ID and day count for the three-time popup, parsed by Gson from a JsonObject
 * and Serializable for passing between components.
 */
package com.valtalia.goldpig.support.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**三时弹窗信息*/

public class ThreeTimeBean implements Serializable {
    public int amount;//	本次金额
    public int bonusesTypeId;//	证金类型ID
    public int signDay;//	递进天数

    public static ThreeTimeBean getBean(JsonObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ThreeTimeBean.class);
    }
}
