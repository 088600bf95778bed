/*
 * An abstract Activity that hooks a quick app into the host's lifecycle. On creation it registers
 * with the QuickAppClient singleton, using its own package name as the app id, and then attaches
 * itself as the activity proxy. After that it forwards back-key releases, activity results,
 * permission results, configuration changes and destruction to the QuickApp that the subclass
 * returns. Each forwarded call is skipped when getQuickApp returns null.
 */
package org.dornetor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.listener.ActivityProxyListener;

/**
 * Base Activity for quick application.
 *
 * <p>Subclasses provide the quickApp object</p>
 */
public abstract class BaseQuickApp extends AppCompatActivity implements ActivityProxyListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before attachActivityProxy. Without a context and app id,
        // attachActivityProxy cannot create its task thread, so it only logs a warning and
        // returns.
        QuickAppClient.getInstance().init(this, getPackageName());
        QuickAppClient.getInstance().attachActivityProxy(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a back press that was tracked and not cancelled is offered to the quick app. If
        // goBack returns true the key is consumed; otherwise the Activity's default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            QuickApp quickApp = getQuickApp();
            if (quickApp != null && quickApp.goBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuickApp quickApp = getQuickApp();
        if (quickApp != null) {
            quickApp.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QuickApp quickApp = getQuickApp();
        if (quickApp != null) {
            quickApp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The quick app sees the new configuration before the framework's own handling in super
        // runs.
        QuickApp quickApp = getQuickApp();
        if (quickApp != null) {
            quickApp.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, so the quick app is torn down once the framework
        // teardown has finished.
        QuickApp quickApp = getQuickApp();
        if (quickApp != null) {
            quickApp.destroy();
        }
    }

    /**
     * Get the {@link QuickApp} object of current Activity.
     *
     * @return QuickApp object or null
     */
    public abstract QuickApp getQuickApp();

}
