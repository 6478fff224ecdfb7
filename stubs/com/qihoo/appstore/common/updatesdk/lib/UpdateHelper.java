/*
 * Plain stand-in for an app store's update SDK (the store's update service is not had here). No
 * newer release is published here, so every check logs that the app is the newest.
 */
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.util.Log;

public class UpdateHelper {

    private static UpdateHelper instance;

    private boolean debugMode;

    public static synchronized UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public void init(Context context, int themeColor) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void manualUpdate(String packageName) {
        check(packageName);
    }

    public void autoUpdate(String packageName, boolean silent, long interval) {
        check(packageName);
    }

    /**
     * Only logs, and init keeps nothing, where the real SDK checks for a newer release.
     */
    private void check(String packageName) {
        Log.i("UpdateHelper", packageName + " is the newest version" + (debugMode ? " (debug)" : ""));
    }
}
