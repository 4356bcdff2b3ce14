/*
 * Plain holder of four text values: sender, ctime, price and status. Each is a public field, and
 * status has a setter but no getter.
 */
package com.example.ytds_yiti.bean;

public class HongbaoData {
    public String sender;
    public String ctime;
    public String price;
    public String status;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
