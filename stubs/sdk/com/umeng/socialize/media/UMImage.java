// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, given by its resource id.
 */
public class UMImage {
    private int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
