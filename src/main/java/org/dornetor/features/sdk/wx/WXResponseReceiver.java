/*
 * Base broadcast receiver for the intent forwarded by WXEntryActivity. It checks that the intent
 * belongs to this receiver's command type, then lets the IWXAPI parse it and passes the resulting
 * response to the subclass's onResponse. setApi must be called before a broadcast arrives, or the
 * broadcast is logged and dropped. Parsed requests are ignored; only responses reach the subclass.
 */
package org.dornetor.features.sdk.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.dornetor.sdk.util.SdkLogger;

/**
 * Used to receive the result from weixin.
 */
public abstract class WXResponseReceiver<T extends BaseResp> extends BroadcastReceiver {

    /**
     * Extra key under which the response intent carries its command type; a missing value reads as
     * 0.
     */
    private String commandTypeKey = "_wxapi_command_type";
    protected int commandType;
    protected IWXAPI api;

    public WXResponseReceiver(int commandType) {
        super();
        this.commandType = commandType;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    @Override
    public void onReceive(Context context, Intent mainIntent) {
        if (api == null) {
            SdkLogger.error("WXResponseReceiver",
                    "Fail to parse intent from wChart, mWXApi is null.");
            return;
        }

        Intent intent = (Intent) mainIntent.getParcelableExtra("key_resp_intent");
        if (intent == null) {
            SdkLogger.error("WXResponseReceiver",
                    "RespIntent not found in " + mainIntent.toUri(0));
            return;
        }

        // Receivers can share one broadcast action, so each handles only intents whose command
        // type equals the one given to its constructor. For example, a receiver built with 2
        // ignores an intent carrying 1 or no type at all.
        int currCommandType = intent.getIntExtra(commandTypeKey, 0);
        if (currCommandType != commandType) {
            SdkLogger.verbose("WXResponseReceiver",
                    "Unmatch command type: " + currCommandType + " with " + commandType
                            + ", for intent " + intent.toUri(0));
            return;
        }

        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                // Unchecked cast: the subclass's T must match the response class produced for this
                // command type, or this call throws ClassCastException.
                WXResponseReceiver.this.onResponse((T) resp);
            }

            @Override
            public void onReq(BaseReq req) {
                // No need to process a REQ.
            }
        });
    }

    protected abstract void onResponse(T resp);
}
