package com.vivo.push.model;

import android.content.Intent;

/**
 * The receiver's answer to an arrived notification: the intent to start on a click, and whether
 * the notification is intercepted (not shown by the push service).
 */
public class NotifyArriveCallbackByUser {
    private final Intent intent;
    private final boolean intercept;

    public NotifyArriveCallbackByUser(Intent intent, boolean intercept) {
        this.intent = intent;
        this.intercept = intercept;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isIntercept() {
        return intercept;
    }
}
