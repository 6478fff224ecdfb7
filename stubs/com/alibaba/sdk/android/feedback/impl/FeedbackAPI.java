/*
 * Plain stand-in for the feedback SDK (a remote feedback service that is not had here). Opening
 * feedback starts a plain send-feedback intent from the app's context; no replies ever arrive, so
 * the unread count stays 0.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    private static Application application;
    private static int unreadCount;

    public static void init(Application app) {
        application = app;
    }

    public static void openFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + application.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * Reports 0 at once through onSuccess, since unreadCount is never set. The real SDK asks its
     * server for the count.
     */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(unreadCount);
    }
}
