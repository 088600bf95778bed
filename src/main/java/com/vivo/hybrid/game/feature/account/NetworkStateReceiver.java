/*
 * Broadcast receiver that runs the supplied callback whenever an intent with any extras arrives.
 * It does not examine the action or the contents of the extras, and it skips a null callback.
 */
package com.vivo.hybrid.game.feature.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    private ICallBack mCallBack;

    public NetworkStateReceiver(ICallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && mCallBack != null) {
            mCallBack.callback();
        }
    }

    public interface ICallBack {
        void callback();
    }

}
