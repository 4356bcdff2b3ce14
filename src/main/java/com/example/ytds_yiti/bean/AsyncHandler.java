/*
 * Makes subclasses supply their own start, success and failure callbacks for an async HTTP
 * request, instead of inheriting the base handler's versions.
 */
package com.example.ytds_yiti.bean;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class AsyncHandler extends AsyncHttpResponseHandler {

    @Override
    public abstract void onStart();

    @Override
    public abstract void onSuccess(int statusCode, Header[] headers,
                                   byte[] responseBody);

    @Override
    public abstract void onFailure(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error);

}
