/*
 * Gives extensions a narrow view of a CardHost: each method forwards straight to the host, so
 * lifecycle listeners, activity launches and their results all go through the host's own handling.
 */
package org.brivirel.vcard.bridge;

import android.app.Activity;
import android.content.Intent;

import org.brivirel.vcard.common.resident.ResidentManager;
import org.brivirel.vcard.render.RootView;

public class HostProxy {
    private CardHost host;

    public HostProxy(CardHost host) {
        this.host = host;
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public void addLifecycleListener(LifecycleCallbacks callback) {
        host.addLifecycleListener(callback);
    }

    public void removeLifecycleListener(LifecycleCallbacks callback) {
        host.removeLifecycleListener(callback);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * The root view is the web view held by the host's hybrid view, not a view held by the host
     * directly.
     */
    public RootView getRootView() {
        return host.getHybridView().getWebView();
    }

    public ResidentManager getResidentManager() {
        return host.getResidentManager();
    }
}
