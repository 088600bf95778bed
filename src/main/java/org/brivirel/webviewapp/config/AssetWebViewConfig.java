/*
 * A WebViewConfig that reads assets from the given context's AssetManager; its view, runtime and
 * lifecycle hooks do nothing.
 */
package org.brivirel.webviewapp.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.brivirel.common.utils.FileUtils2;
import org.brivirel.webviewapp.view.WebRootView;

public class AssetWebViewConfig extends WebViewConfig {

    @Override
    public void onViewError(WebRootView rootView, Exception error) {

    }

    @Override
    public void onRuntimeError(RuntimeException e) {

    }

    @Override
    public String readAssetAsString(Context context, String assetPath) throws IOException {
        // The stream is opened here and handed straight to FileUtils2.readStreamAsString.
        return FileUtils2.readStreamAsString(context.getAssets().open(assetPath), true);
    }

    @Override
    public InputStream openAsset(Context context, String assetPath) throws IOException {
        // The caller owns the returned stream and must close it.
        return context.getAssets().open(assetPath);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
