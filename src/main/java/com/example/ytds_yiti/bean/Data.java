/*
 * App-wide mutable static state: server base addresses, the signed-in user's fields and a login
 * flag.
 */
package com.example.ytds_yiti.bean;

public class Data {

    /**
     * ip and api read the same shop.api property with the same default, so both start equal.
     */
    public static String ip = System.getProperty("shop.api", "http://www.shop.example");
    public static String api = System.getProperty("shop.api", "http://www.shop.example");

    public static String userID;
    public static String userstate;
    public static String userstar;
    public static String shopName;
    public static boolean islogin = false;

    /** userstar as "digits.digits": a whole number such as "1" reads as "1.0", "" as "0.0". */
    public static String starText() {
        // userstar must be set first, since a null value throws here.
        return userstar.equals("") ? "0.0" : userstar.contains(".") ? userstar : userstar + ".0";
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;

    }

}
