/*
 * Sends a checkPlayTime request to Hybrid.execute, ignoring params, and maps result code 0 to
 * SUCCESS and any other code to ERR_EXECUTE, passing resultMsg through unchanged.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

public class CheckPlayTimeFeature extends BaseGameHybridFeature {

    public CheckPlayTimeFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        Request request = new Request("checkPlayTime");
        // The result is reported only from inside the Hybrid callback; invoke itself returns
        // nothing.
        Hybrid.execute(mContext, request, new Hybrid.Callback() {
            @Override
            public void callback(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    CheckPlayTimeFeature.this.callback(HybridCallGameBridge.SUCCESS,resultMsg);
                } else {
                    CheckPlayTimeFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE, resultMsg);
                }
            }
        });
    }
}
