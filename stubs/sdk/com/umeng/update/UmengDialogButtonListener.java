// Stands in for the Umeng update SDK (com.umeng.update), which no package registry serves.
package com.umeng.update;

public interface UmengDialogButtonListener {
    /**
     * @param status 5 for the update button, 6 for the ignore button
     */
    void onClick(int status);
}
