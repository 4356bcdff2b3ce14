/*
 * Brand record with public id, name and logo fields; brand_name has a setter but no getter, so it
 * can only be read through the public field.
 */
package com.example.ytds_yiti.bean;

public class PinpailistData {
    public String brand_id;
    public String brand_name;
    public String brand_logo;

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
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
