package org.brivirel.vcard.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.vcard.common.resident.ResidentManager;

/**
 * The host of a card view: the activity it is shown in, whose lifecycle it hands on to the card's
 * features, and the card's resident features.
 */
public class CardHost {
    private final HybridView hybridView;
    private final List<LifecycleCallbacks> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final ResidentManager residentManager = new ResidentManager();

    public CardHost(HybridView hybridView) {
        this.hybridView = hybridView;
    }

    public HybridView getHybridView() {
        return hybridView;
    }

    /**
     * The activity the card view is shown in; null when it is shown in none.
     */
    public Activity getActivity() {
        Context context = hybridView.getWebView().getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public ResidentManager getResidentManager() {
        return residentManager;
    }

    /** Builds the card's current page anew. */
    public void refresh() {
        hybridView.getWebView().reloadCurrentPage();
    }

    public void loadUrl(String url) {
        hybridView.getWebView().load(url);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void addLifecycleListener(LifecycleCallbacks listener) {
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleCallbacks listener) {
        lifecycleListeners.remove(listener);
    }

    public void onStart() {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
