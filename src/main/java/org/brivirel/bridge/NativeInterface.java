package org.brivirel.bridge;

import android.content.Intent;

/**
 * What a feature may do with the activity of its page: reach it, and listen to its events. It is
 * the ActivityHost of the page's hybrid manager, under the names the features call.
 */
public class NativeInterface extends ActivityHost implements HostLifecycleRegistry {

    public NativeInterface(HybridManager hybridManager) {
        super(hybridManager);
    }

    @Override
    public void a(HostLifecycleListener listener) {
        getHybridManager().a(listener);
    }

    @Override
    public void b(HostLifecycleListener listener) {
        getHybridManager().b(listener);
    }

    public void addListener(HostLifecycleListener listener) {
        getHybridManager().a(listener);
    }

    public void removeListener(HostLifecycleListener listener) {
        getHybridManager().b(listener);
    }

    public void addLifecycleListener(HostLifecycleListener listener) {
        getHybridManager().a(listener);
    }

    public void removeLifecycleListener(HostLifecycleListener listener) {
        getHybridManager().b(listener);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getHybridManager().startActivityForResult(intent, requestCode);
    }
}
