package org.dornetor.bridge.view.impl;

import android.app.Activity;
import android.view.View;

import org.brivirel.bridge.HybridChromeClient;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridSettings;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.HybridViewClient;
import org.brivirel.render.RootView;
import org.brivirel.runtime.HapEngine;

/**
 * The HybridView of an app drawn in a RootView (the embedding SDK's QuickAppView): loads, going
 * back and destroy go to the root view, and its manager belongs to the activity the root view was
 * made in. This build has no native renderer (see RootView): no page events reach the view and
 * chrome clients, visibility or menu-button listeners.
 */
public class HybridViewImpl implements HybridView {

    private final RootView rootView;
    private final HybridManager hybridManager;
    private final HybridSettings settings = new HybridSettings();

    public HybridViewImpl(RootView rootView) {
        this.rootView = rootView;
        this.hybridManager = new HybridManager((Activity) rootView.getContext(), this);
        rootView.setHybridManager(hybridManager);
    }

    @Override
    public void setHybridViewClient(HybridViewClient client) {
    }

    @Override
    public void setHybridChromeClient(HybridChromeClient client) {
    }

    @Override
    public HybridManager getHybridManager() {
        return hybridManager;
    }

    @Override
    public HybridSettings getSettings() {
        return settings;
    }

    @Override
    public View getWebView() {
        return rootView;
    }

    @Override
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
    }

    @Override
    public void menuButtonPressPage(OnMenuButtonPressListener listener) {
    }

    @Override
    public void loadUrl(String targetUrl) {
        rootView.loadUrl(targetUrl);
        // the app the root view now shows is the manager's app (its features and listeners read it)
        if (rootView.getPackage() != null) {
            hybridManager.setApplicationContext(HapEngine.getInstance(rootView.getPackage()).getApplicationContext());
        }
    }

    @Override
    public boolean canGoBack() {
        return rootView.canGoBack();
    }

    @Override
    public void goBack() {
        rootView.goBack();
    }

    @Override
    public boolean needRunInBackground() {
        return false;
    }

    @Override
    public void destroy() {
        rootView.destroy(true);
    }
}
