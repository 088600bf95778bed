// Stand-in for com.vivo.unionsdk.ui.UnionActivity of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The SDK's screen; with no payment service it closes at once.
package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class UnionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
