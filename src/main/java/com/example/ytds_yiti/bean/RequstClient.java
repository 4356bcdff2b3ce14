package com.example.ytds_yiti.bean;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One AsyncHttpClient shared by every screen; params may be null.
 */
public class RequstClient {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    static {
        // async-http 1.4.4 holds a handler only weakly once its request has run: the request (and
        // with it the handler) is kept until the replies it posted to the main looper have run.
        client.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()) {
            @Override
            public Future<?> submit(final Runnable request) {
                return super.submit(new Runnable() {
                    public void run() {
                        try {
                            request.run();
                        } finally {
                            main.post(new Runnable() {
                                public void run() {
                                    request.hashCode();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
