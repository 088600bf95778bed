/*
 * Provides an activity that finishes as soon as it is created or handed a new intent, so it shows
 * no screen of its own. The five nested subclasses give one class name for each launcher id from 0
 * to 4, and WXPayResultHandler picks one by rewriting the digit at the end of the name.
 */
package org.brivirel.features.sdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.logging.Logger;

public class HybridWXMiniPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishActivity(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishActivity(intent);
    }

    /**
     * Any exception from finish is logged instead of thrown, so a failed close cannot crash the
     * launch.
     */
    private void finishActivity(Intent intent) {
        try {
            finish();
        } catch (Exception e) {
            Logger.warn("HybridWXMiniPayEntryActivity", "finish error", e);
        }
    }

    /**
     * Each name must end in a single digit that matches its launcher id, because the handler
     * replaces only the last character of WXPayEntryActivity2's name.
     */
    public static class WXPayEntryActivity0 extends HybridWXMiniPayEntryActivity {
    }
    public static class WXPayEntryActivity1 extends HybridWXMiniPayEntryActivity {
    }
    public static class WXPayEntryActivity2 extends HybridWXMiniPayEntryActivity {
    }
    public static class WXPayEntryActivity3 extends HybridWXMiniPayEntryActivity {
    }
    public static class WXPayEntryActivity4 extends HybridWXMiniPayEntryActivity {
    }
}
