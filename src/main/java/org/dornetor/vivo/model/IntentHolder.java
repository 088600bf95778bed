/*
 * Keeps the Intent passed to its constructor in a private field.
 */
package org.dornetor.vivo.model;

import android.content.Intent;

public class IntentHolder {
    private Intent intent;
    public IntentHolder(Intent intent) {
        this.intent = intent;
    }


}
