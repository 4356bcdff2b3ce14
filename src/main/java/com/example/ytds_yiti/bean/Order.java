/*
 * Order record filled from JSON: string fields for price, consignee, phone, id, address and time,
 * plus string arrays for per-item brand, count, price, volume and type.
 */
package com.example.ytds_yiti.bean;

/**
 * Implements ImModel so SetGetJson.getListjson, getjson and setjson can take it; those builders
 * call setX(String) for every declared field, which only the String fields have.
 */
public class Order implements ImModel {
    /**
     * Has only an int setter, so SetGetJson.setter's lookup of setDeal_length(String) throws
     * NoSuchMethodException, which it prints and ignores; an Order built from JSON keeps
     * deal_length at 0.
     */
    public int deal_length;

    public String price;
    public String deal_consignee;
    public String deal_phone;
    public String deal_id;
    public String deal_address;
    public String deal_time;
    /**
     * The array fields likewise have no String setter, so Orders built from JSON leave them null;
     * fill them directly or through these setters.
     */
    public String[] brand_name;
    public String[] deal_number;
    public String[] item_price;
    public String[] standard_volume;
    public String[] type_name;

    public int getDeal_length() {
        return deal_length;
    }

    public void setDeal_length(int deal_length) {
        this.deal_length = deal_length;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDeal_consignee() {
        return deal_consignee;
    }

    public void setDeal_consignee(String deal_consignee) {
        this.deal_consignee = deal_consignee;
    }

    public String getDeal_phone() {
        return deal_phone;
    }

    public void setDeal_phone(String deal_phone) {
        this.deal_phone = deal_phone;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public String getDeal_address() {
        return deal_address;
    }

    public void setDeal_address(String deal_address) {
        this.deal_address = deal_address;
    }

    public String getDeal_time() {
        return deal_time;
    }

    public void setDeal_time(String deal_time) {
        this.deal_time = deal_time;
    }

    public String[] getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String[] brand_name) {
        this.brand_name = brand_name;
    }

    public String[] getDeal_number() {
        return deal_number;
    }

    public void setDeal_number(String[] deal_number) {
        this.deal_number = deal_number;
    }

    public String[] getItem_price() {
        return item_price;
    }

    public void setItem_price(String[] item_price) {
        this.item_price = item_price;
    }

    public String[] getStandard_volume() {
        return standard_volume;
    }

    public void setStandard_volume(String[] standard_volume) {
        this.standard_volume = standard_volume;
    }

    public String[] getType_name() {
        return type_name;
    }

    public void setType_name(String[] type_name) {
        this.type_name = type_name;
    }

}
