package com.valtalia.goldpig.support.bean;

/**
 * <br>========================================================
 * <p>
 * <br>Description: 晒图页图片类
 * <br>========================================================
 */

public class PhotoBean {
    /**
     * Has no parser and is filled by hand; isFirst defaults to false.
     */
    public boolean isFirst;
    public String image;//本地绝对路径
}
