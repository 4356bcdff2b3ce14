// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

/**
 * Holds what is shared; openShare hands the text to Android's share chooser.
 */
public class UMSocialService {
    private String shareContent;
    private UMImage shareMedia;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMImage shareMedia) {
        this.shareMedia = shareMedia;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /**
     * The stub ignores forceLogin and the image and offers Android's chooser. The real SDK shows
     * its own share panel instead.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }
}
