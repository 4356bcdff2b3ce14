package com.example.ytds_yiti.bean;

public class TixianData {
    public String bank_account;
    public String ctime;
    public String money;
    public String status;

    public String getBank_account() {
        return bank_account;
    }

    public String getCtime() {
        return ctime;
    }

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }
}
