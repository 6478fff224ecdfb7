/*
 * Stand-in for the feedback SDK's unread-count callback (a remote feedback service that is not
 * had here).
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

    void onSuccess(int count);

    void onError(int code, String message);
}
