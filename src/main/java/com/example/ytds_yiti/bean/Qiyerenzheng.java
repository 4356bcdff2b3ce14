/*
 * Pair of brand name and logo text fields, each public and also reachable through its own getter
 * and setter.
 */
package com.example.ytds_yiti.bean;

public class Qiyerenzheng {
    public String brand_name;
    public String brand_logo;

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }
}
