/*
 * Receives callbacks from WX and routes each one by its extras. If the
 * "_launch_wxminiprogram_ext_msg" extra is non-empty, the message goes to a new
 * WXPayResultHandler. Otherwise the whole incoming intent is wrapped in a local broadcast for
 * in-process listeners. The activity finishes in both cases. onCreate handles the launching intent
 * and onNewIntent handles later intents, using the same branch.
 */
package org.brivirel.features.sdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.logging.Logger;

public class WXEntryActivity extends Activity {
    private static final String TAG = "WXEntryActivity";
    /**
     * Replaced with a fresh handler on every mini-program pay callback and set only in that
     * branch, so it stays null after other callbacks.
     */
    public WXPayResultHandler payHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate in sdk.wx WXEntryActivity.");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String launchExtMessage = null;
        // Missing extras leave the message null, which TextUtils.isEmpty treats like an empty
        // string, so such intents take the broadcast path.
        if (bundle != null) {
            launchExtMessage = bundle.getString("_launch_wxminiprogram_ext_msg", null);
        }
        if (!TextUtils.isEmpty(launchExtMessage)) {
            //微信小程序支付，立即处理回调
            payHandler = new WXPayResultHandler(this);
            payHandler.handlePayResponse(intent, launchExtMessage);
            finish();
            return;
        } else {
            //其他微信跳转，继续原有逻辑
            broadcastResponse(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent currentintent = intent;
        Bundle bundle = currentintent.getExtras();
        String launchExtMessage = null;
        if (bundle != null) {
            launchExtMessage = bundle.getString("_launch_wxminiprogram_ext_msg", null);
        }
        if (!TextUtils.isEmpty(launchExtMessage)) {
            //微信小程序支付，立即处理回调
            payHandler = new WXPayResultHandler(this);
            payHandler.handlePayResponse(currentintent, launchExtMessage);
            finish();
        } else {
            //其他微信跳转，继续原有逻辑
            broadcastResponse(currentintent);
        }
    }

    private void broadcastResponse(Intent intent) {
        try {
            // The original intent travels as an extra under key_resp_intent, so receivers can read
            // the unmodified WX response.
            Intent respIntent = new Intent("org.brivirel.broadcast.local.RESP_FROM_WEIXIN");
            respIntent.putExtra("key_resp_intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.sendBroadcast(respIntent);
        } catch (Exception e) {
            Log.e(TAG, "Fail to handleIntent" + intent);
        }
        // Finishing sits in its own try block so the activity still closes when sending the
        // broadcast failed.
        try {
            finish();
        } catch (Exception e) {
            Log.e(TAG, "finish error", e);
        }
    }

}
