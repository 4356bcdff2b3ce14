/*
 * ImModel record of four String fields, each with a getter and a one-String setter.
 */
package com.example.ytds_yiti.bean;

/**
 * Every declared field has a matching setX(String), so SetGetJson.getjson and getListjson fill all
 * four; a missing JSON key becomes the empty string through optString.
 */
public class ZijinData implements ImModel {
    public String zhanghao;
    public String shijian;
    public String zijintype;
    public String zijin_money;

    public String getZhanghao() {
        return zhanghao;
    }

    public void setZhanghao(String zhanghao) {
        this.zhanghao = zhanghao;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getZijintype() {
        return zijintype;
    }

    public void setZijintype(String zijintype) {
        this.zijintype = zijintype;
    }

    public String getZijin_money() {
        return zijin_money;
    }

    public void setZijin_money(String zijin_money) {
        this.zijin_money = zijin_money;
    }
}
