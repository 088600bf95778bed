package org.brivirel.webviewapp.bridge;

import android.app.Activity;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.LifecycleListener;

/**
 * The web app's host (WebHybridManager) under the names the web ad feature uses: a(listener) and
 * b(listener) add and remove a lifecycle listener; a(a_2) sets the one back-press listener, which
 * gets the back key before the pages do (null removes it).
 */
public abstract class f_2 extends HybridManager {

    /** Gets the back key first: true when it consumed it. */
    public interface a_2 {
        boolean a();
    }

    private a_2 backPressListener;

    public f_2(Activity activity, HybridView hybridView) {
        super(activity, hybridView);
    }

    public void a(LifecycleListener listener) {
        addLifecycleListener(listener);
    }

    public void b(LifecycleListener listener) {
        removeLifecycleListener(listener);
    }

    public void a(a_2 listener) {
        backPressListener = listener;
    }

    /** Whether the back-press listener consumed the back key. */
    protected boolean consumeBackPress() {
        a_2 listener = backPressListener;
        return listener != null && listener.a();
    }
}
