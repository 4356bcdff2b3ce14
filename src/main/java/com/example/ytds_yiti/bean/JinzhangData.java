/*
 * String record of one deal, holding price, consignee, order id and time, each with a getter and a
 * String setter.
 */
package com.example.ytds_yiti.bean;

/**
 * Not an ImModel, so SetGetJson's list and object builders cannot take it as their model, though
 * SetGetJson.setter still works on it.
 */
public class JinzhangData {
    /**
     * 金额
     */
    public String deal_price;

    public String deal_consignee;

    public String deal_orderid;

    public String deal_time;


    public String getDeal_price() {
        return deal_price;
    }

    public void setDeal_price(String deal_price) {
        this.deal_price = deal_price;
    }

    public String getDeal_consignee() {
        return deal_consignee;
    }

    public void setDeal_consignee(String deal_consignee) {
        this.deal_consignee = deal_consignee;
    }

    public String getDeal_orderid() {
        return deal_orderid;
    }

    public void setDeal_orderid(String deal_orderid) {
        this.deal_orderid = deal_orderid;
    }

    public String getDeal_time() {
        return deal_time;
    }

    public void setDeal_time(String deal_time) {
        this.deal_time = deal_time;
    }
}
