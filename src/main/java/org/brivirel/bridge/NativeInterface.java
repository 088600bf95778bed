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
    public void register(HostLifecycleListener listener) {
        getHybridManager().register(listener);
    }

    @Override
    public void unregister(HostLifecycleListener listener) {
        getHybridManager().unregister(listener);
    }

    public void addListener(HostLifecycleListener listener) {
        getHybridManager().register(listener);
    }

    public void removeListener(HostLifecycleListener listener) {
        getHybridManager().unregister(listener);
    }

    public void addLifecycleListener(HostLifecycleListener listener) {
        getHybridManager().register(listener);
    }

    public void removeLifecycleListener(HostLifecycleListener listener) {
        getHybridManager().unregister(listener);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getHybridManager().startActivityForResult(intent, requestCode);
    }
}
