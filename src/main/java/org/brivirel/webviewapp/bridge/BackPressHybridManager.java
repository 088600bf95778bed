package org.brivirel.webviewapp.bridge;

import android.app.Activity;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.LifecycleListener;

/**
 * The web app's host (WebHybridManager) as the web ad feature uses it: attachLifecycleListener
 * and detachLifecycleListener add and remove a lifecycle listener; setBackKeyListener sets the one
 * back-press listener, which gets the back key before the pages do (null removes it).
 */
public abstract class BackPressHybridManager extends HybridManager {

    /** Gets the back key first: true when it consumed it. */
    public interface BackKeyListener {
        boolean onBackPressed();
    }

    private BackKeyListener backPressListener;

    public BackPressHybridManager(Activity activity, HybridView hybridView) {
        super(activity, hybridView);
    }

    public void attachLifecycleListener(LifecycleListener listener) {
        addLifecycleListener(listener);
    }

    public void detachLifecycleListener(LifecycleListener listener) {
        removeLifecycleListener(listener);
    }

    public void setBackKeyListener(BackKeyListener listener) {
        backPressListener = listener;
    }

    /** Whether the back-press listener consumed the back key. */
    protected boolean consumeBackPress() {
        BackKeyListener listener = backPressListener;
        return listener != null && listener.onBackPressed();
    }
}
