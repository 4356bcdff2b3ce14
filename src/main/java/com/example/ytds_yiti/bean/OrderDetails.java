/*
 * String-only record of one order line: count, unit price, volume, brand name, type name, brand
 * logo and money, each with a getter and a setter.
 */
package com.example.ytds_yiti.bean;

/**
 * Not an ImModel, so SetGetJson's builders cannot take it as a model, though its one-String
 * setters match what SetGetJson.setter looks up.
 */
public class OrderDetails {
    public String deal_number;
    public String item_price;
    public String standard_volume;
    public String brand_name;
    public String type_name;
    public String brand_logo;
    public String money;

    public String getDeal_number() {
        return deal_number;
    }

    /**
     * This is what SetGetJson.setter finds for field deal_number, after toUpperCaseFirstOne turns
     * the name into Deal_number.
     */
    public void setDeal_number(String deal_number) {
        this.deal_number = deal_number;
    }

    public String getItem_price() {
        return item_price;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public String getStandard_volume() {
        return standard_volume;
    }

    public void setStandard_volume(String standard_volume) {
        this.standard_volume = standard_volume;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }


}
