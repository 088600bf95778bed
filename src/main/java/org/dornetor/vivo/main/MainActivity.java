/*
 * Closes itself right after creation, so launching it shows nothing and does no work.
 */
package org.dornetor.vivo.main;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
