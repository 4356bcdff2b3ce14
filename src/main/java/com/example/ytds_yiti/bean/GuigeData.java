/*
 * Plain holder of a standard's id and volume as strings, whose one-String setters let
 * SetGetJson.setter fill it by field name.
 */
package com.example.ytds_yiti.bean;

public class GuigeData {
    public String standard_id;
    public String standard_volume;

    public String getStandard_id() {
        return standard_id;
    }

    public void setStandard_id(String standard_id) {
        this.standard_id = standard_id;
    }

    public String getStandard_volume() {
        return standard_volume;
    }

    public void setStandard_volume(String standard_volume) {
        this.standard_volume = standard_volume;
    }
}
