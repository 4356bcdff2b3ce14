// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat, or WeChat Moments after setToCircle(true).
 */
public class UMWXHandler extends UMSsoHandler {
    private String title;
    private boolean toCircle;

    /**
     * Ignores the app id and secret, which Umeng's WeChat handler registers with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 10087 : 10086;
    }
}
