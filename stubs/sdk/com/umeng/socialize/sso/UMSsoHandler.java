// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * A share platform; it takes part in sharing once addToSocialSDK() is called.
 */
public abstract class UMSsoHandler {
    protected String targetUrl;

    public abstract SHARE_MEDIA getPlatform();

    /**
     * The request code of this platform's authorisation activity.
     */
    public abstract int getRequestCode();

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Empty in this stub; Umeng's handler finishes the SSO authorisation here with the activity
     * result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
