/*
 * Receives a callback intent, both on first launch and when one is re-delivered through
 * onNewIntent. It wraps the intent in a broadcast under the key_resp_intent extra and closes
 * itself straight away. WXResponseReceiver reads that extra on the receiving side.
 */
package org.dornetor.features.sdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.dornetor.sdk.util.SdkLogger;

/**
 * Entry activity for weixin's callback; forwards the received intent as a broadcast.
 */
public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        forwardResponse(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        forwardResponse(intent);
    }

    /**
     * Sending and finishing are guarded separately, so a failed broadcast still closes the
     * activity. setPackage limits delivery to receivers in this app.
     */
    private void forwardResponse(Intent intent) {
        try {
            Intent broadcast = new Intent("org.dornetor.broadcast.local.RESP_FROM_WEIXIN");
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("key_resp_intent", intent);
            sendBroadcast(broadcast);
        } catch (Exception e) {
            SdkLogger.error("WXEntryActivity", "Fail to handleIntent" + intent);
        }
        try {
            finish();
        } catch (Exception e) {
            SdkLogger.error("WXEntryActivity", "finish error", e);
        }
    }
}
