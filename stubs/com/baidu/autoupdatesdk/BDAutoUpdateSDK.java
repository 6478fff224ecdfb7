/*
 * Plain stand-in for an app store's update SDK (the store's update service is not had here). No
 * newer release is published here, so every check finds none.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /**
     * Reports no update without the real SDK's check.
     */
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onNoUpdateFound();
        callback.onCheckComplete();
    }
}
