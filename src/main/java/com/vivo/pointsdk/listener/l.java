package com.vivo.pointsdk.listener;

/**
 * The task page callback under the name the host app uses: a(String) is onMessage and a() is
 * onEmpty of {@link MessageListener}.
 */
public abstract class l implements MessageListener {

    public abstract void a(String payload);

    public abstract void a();

    @Override
    public final void onMessage(String str) {
        a(str);
    }

    @Override
    public final void onEmpty() {
        a();
    }
}
