/*
 * Keeps the Activity passed to its constructor in a private field.
 */
package org.dornetor.vivo.app;

import android.app.Activity;

class ActivityHolder {
    private Activity activity;
    public void start() {
    }
    ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
