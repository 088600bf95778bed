/*
 * Holds the Activity passed to its constructor in a private field.
 */
package com.vivo.hybrid.app;

import android.app.Activity;

class ActivityHolder {
    private Activity activity;

    ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    public void release() {
    }

}
