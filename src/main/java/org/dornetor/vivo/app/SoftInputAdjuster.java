/*
 * Sets an activity's window to resize for the soft keyboard and tracks whether a global layout
 * listener is attached to the decor view's ViewTreeObserver. The constructor attaches the listener
 * at once and sets the flag, so registerLayoutListener re-adds it only after
 * unregisterLayoutListener has cleared that flag. updateOrientation keeps the stored orientation
 * in step with configuration changes, starting from the value that onActivityCreate reads.
 */
package org.dornetor.vivo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import org.dornetor.bridge.AppConfig;
import org.dornetor.sdk.util.SdkLogger;

/**
 * 键盘适配：设置软键盘模式，并管理布局监听的注册与反注册。
 */
public class SoftInputAdjuster {

    private Activity activity;
    private Handler handler;

    private boolean fullscreen = false;

    private boolean adjustResize = true;

    private boolean forceLayout = false;

    private boolean layoutEnabled = true;

    // 屏幕方向
    private int orientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * One instance is created in the constructor and reused, so register and unregister always add
     * and remove the same object.
     */
    private LayoutListener layoutListener;

    //记录layoutListener状态
    private boolean listenerAttached = false;

    public SoftInputAdjuster(Activity activity, String tag) {

        this.activity = activity;
        handler = new Handler();
        // Adjust-resize mode makes the window shrink its content area when the keyboard opens,
        // rather than panning it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        layoutListener = new LayoutListener();
        // The flag is set here because the listener is attached just below; without it,
        // registerLayoutListener would add the same listener a second time.
        listenerAttached = true;
        this.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        orientation = activity.getResources().getConfiguration().orientation;
    }

    public void registerLayoutListener(){
        // Adds the listener only while the flag says it is detached, so repeated calls leave a
        // single registration.
        if (!listenerAttached) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    layoutListener);
            listenerAttached = true;
        }
    }

    //反注册
    public void unregisterLayoutListener() {
        // Removes the shared listener and clears the flag, so a later registerLayoutListener
        // attaches it again.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(
                layoutListener);
        listenerAttached = false;
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {

        }
    }


    /**
     * 横竖屏切换时记录当前方向
     */
    public void updateOrientation(Configuration newConfig) {
        // Only landscape and portrait are recorded; any other value, such as undefined, leaves the
        // stored orientation unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
            }
        }
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void handleNewIntent(Intent intent) {

    }

    public void handleTouchEvent(MotionEvent event) {

    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPackageReady(AppConfig.BridgeRoute route) {
        SdkLogger.info("WebAppActivityManager", "onPackageReady");
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public String getTag() {
        return "";
    }

    public void onRestart() {
    }
}
