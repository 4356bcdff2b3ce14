// Stands in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry serves.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    /**
     * This stub never calls the callback, while the real SDK reports registration through it.
     */
    public static void registerPush(Context context, String account,
                                    XGIOperateCallback callback) {
    }
}
