// Stands in for the Umeng update SDK (com.umeng.update), which no package registry serves.
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus 0 when a newer version is published, 1 when there is none
     * @param updateInfo   the newer version, or null
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
