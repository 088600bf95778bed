/*
 * Base for bridge features: a subclass handles the raw params string in invoke and reports a
 * result code and message through callback.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;

public abstract class BaseGameHybridFeature {
    Context mContext;
    private HybridGameFeatureCallback mCallback;

    BaseGameHybridFeature(Context context, HybridGameFeatureCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public abstract void invoke(String params);

    /**
     * Drops the result silently when no callback was given.
     */
    public void callback(int code, String msg) {
        if (mCallback != null) {
            mCallback.callback(code, msg);
        }
    }
}
