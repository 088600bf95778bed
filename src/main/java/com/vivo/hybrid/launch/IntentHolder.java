/*
 * Wraps an Android Intent fixed at construction and returns it as given.
 */
package com.vivo.hybrid.launch;

import android.content.Intent;

public class IntentHolder {
    private Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
