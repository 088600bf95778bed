/*
 * Activity that finishes as soon as it is created or receives a new intent, and ignores what the
 * intent carries. Its nested subclasses 0 to 4 behave the same under separate class names, and
 * WXPayEntryActivity builds those names from a launcher id.
 */
package com.vivo.hybrid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;

public class HybridWXPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            finish();
        } catch (Exception e) {
            Logger.warn("HybridWXPayEntry", "finish error", e);
        }
    }

    /**
     * WXPayEntryActivity cuts the last character from WXPayEntryActivity2's binary name and
     * appends the launcher id to get one of these classes, so renaming any of them breaks that
     * lookup.
     */
    public static class WXPayEntryActivity4 extends HybridWXPayEntryActivity {
    }

    public static class WXPayEntryActivity3 extends HybridWXPayEntryActivity {
    }

    public static class WXPayEntryActivity2 extends HybridWXPayEntryActivity {
    }

    public static class WXPayEntryActivity1 extends HybridWXPayEntryActivity {
    }

    public static class WXPayEntryActivity0 extends HybridWXPayEntryActivity {
    }
}
