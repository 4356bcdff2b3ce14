// Stands in for the Umeng update SDK (com.umeng.update), which no package registry serves.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Checks the app's versionCode against the newest version published here: none until a test
 * publishes one with publish(...).
 */
public class UmengUpdateAgent {
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int BUTTON_UPDATE = 5;
    private static final int BUTTON_IGNORE = 6;

    private static boolean updateAutoPopup = true;
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static int publishedVersionCode;
    private static UpdateResponse published;

    /**
     * Publishes a version; update(Context) offers it to an app whose versionCode is lower.
     */
    public static void publish(int versionCode, String version, String updateLog) {
        publishedVersionCode = versionCode;
        published = new UpdateResponse();
        published.version = version;
        published.updateLog = updateLog;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /**
     * Stored but never read in this stub; Umeng's agent checks only on Wi-Fi while this is true.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /**
     * Tells the update listener 0 with the published version when it is newer than the app,
     * else 1; with no listener and auto popup on, shows the dialog for a newer version.
     */
    public static void update(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Decided at once from publish(...); Umeng's agent asks its update server and calls back
        // later.
        boolean newer = published != null && publishedVersionCode > versionCode;
        if (updateListener != null) {
            updateListener.onUpdateReturned(newer ? STATUS_YES : STATUS_NO,
                    newer ? published : null);
        } else if (newer && updateAutoPopup) {
            showUpdateDialog(context, published);
        }
    }

    /**
     * Shows the version's notes with update and ignore buttons, which call the dialog listener.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onClick(BUTTON_UPDATE);
                        }
                    }
                })
                .setNegativeButton("忽略该版", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onClick(BUTTON_IGNORE);
                        }
                    }
                })
                .show();
    }
}
