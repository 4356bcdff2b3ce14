/*
 * Type entry used by LeixingAdapter, where type_name is both the cell label and the value compared
 * with the preselected type.
 */
package com.example.ytds_yiti.bean;

public class LeixingData {
    public String type_id;
    public String type_name;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
