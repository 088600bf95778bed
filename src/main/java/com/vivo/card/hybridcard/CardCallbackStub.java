package com.vivo.card.hybridcard;

import android.content.Context;
import android.os.RemoteException;

/**
 * Result callback that forwards results to HybridCardManager.
 *
 * @see com.vivo.card.hybridcard.HybridCardManager
 */

public abstract class CardCallbackStub extends CardCallback.ResultCallbackStub {

    private Context appContext;

    public CardCallbackStub(Context context){
        // Only the application context is kept, not the context passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Forwards the result to HybridCardManager.
     * @param code Information code
     * @param extra Extra information
     * @throws RemoteException RPC exception
     */
    @Override
    public void sendResult(int code, String extra) throws RemoteException{
        // The manager is looked up on every result. This callback is passed along with the code
        // and extra.
        HybridCardManager manager = HybridCardManager.getInstance(appContext);
        manager.sendResult(code, extra, this);
    }
}
