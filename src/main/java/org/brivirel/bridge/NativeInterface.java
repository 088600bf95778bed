package org.brivirel.bridge;

import android.content.Intent;

/**
 * What a feature may do with the activity of its page: reach it, and listen to its events. It is
 * the ActivityHost of the page's hybrid manager, under the names the features call.
 */
public class NativeInterface extends ActivityHost implements ak {

    public NativeInterface(HybridManager hybridManager) {
        super(hybridManager);
    }

    @Override
    public void a(ab listener) {
        getHybridManager().a(listener);
    }

    @Override
    public void b(ab listener) {
        getHybridManager().b(listener);
    }

    public void addListener(ab listener) {
        getHybridManager().a(listener);
    }

    public void removeListener(ab listener) {
        getHybridManager().b(listener);
    }

    public void addLifecycleListener(ab listener) {
        getHybridManager().a(listener);
    }

    public void removeLifecycleListener(ab listener) {
        getHybridManager().b(listener);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getHybridManager().startActivityForResult(intent, requestCode);
    }
}
