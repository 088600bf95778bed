package com.vivo.hybrid.game.runtime.hapjs.bridge;

import android.text.TextUtils;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a feature's response back to the script by its callback id. A CALLBACK-mode callback may
 * answer many times; the others answer once.
 */
public class Callback {
    protected final HybridManager mHybridManager;
    protected final PageContext mPageContext;
    protected final String mJsCallback;
    protected final Extension.Mode mMode;
    protected final AtomicBoolean mIsCalled = new AtomicBoolean(false);

    public Callback(HybridManager hybridManager, PageContext pageContext, String jsCallback,
            Extension.Mode mode) {
        mHybridManager = hybridManager;
        mPageContext = pageContext;
        mJsCallback = jsCallback;
        mMode = mode;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mJsCallback);
    }

    public void callback(Response response) {
        callback(response, false);
    }

    public void callback(Response response, boolean keepCallback) {
        if (!isValid()) {
            return;
        }
        if (mMode == Extension.Mode.CALLBACK || mIsCalled.compareAndSet(false, true)) {
            GameRuntime.getInstance().jsCallback(response, mJsCallback, keepCallback);
        }
    }
}
