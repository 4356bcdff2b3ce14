package com.example.ytds_yiti.bean;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient shared by every screen; params may be null.
 */
public class RequstClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
