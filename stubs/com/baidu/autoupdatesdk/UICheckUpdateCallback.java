/*
 * Stand-in for the callback of an app store's update SDK (the store's update service is not had
 * here).
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

    void onNoUpdateFound();

    void onCheckComplete();
}
