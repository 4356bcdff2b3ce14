/*
 * Brand cell data read by GridAdapter, where brandname is the label and brandimage is passed to
 * ImageLoader as the logo source, with null, empty or "null" replaced by the launcher icon.
 */
package com.example.ytds_yiti.bean;

public class GridViewData {
    public String brandid;
    public String brandname;
    public String brandimage;

    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getBrandimage() {
        return brandimage;
    }

    public void setBrandimage(String brandimage) {
        this.brandimage = brandimage;
    }
}
