package com.example.ytds_yiti.bean;

public class Data {

    public static String ip = System.getProperty("shop.api", "http://www.shop.example");
    public static String api = System.getProperty("shop.api", "http://www.shop.example");

    public static String userID;
    public static String userstate;
    public static String userstar;
    public static String shopName;
    public static boolean islogin = false;

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;

    }

}
