package com.vivo.hybrid.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.dispatch.PendingDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发中转Activity: the entry of launch intents. It shows a dialog left pending for it, or hands
 * the intent to LaunchChain and stays (as the context of the chain's dialogs) until the chain
 * finishes it; an intent no chain takes finishes it at once.
 */
public class DispatcherActivity extends Activity {
    private static final String TAG = "DispatcherActivity";

    public interface LaunchCallback {
        void onLaunch();

        void onCancel();
    }

    public interface LifecycleCallback {
        void onDestroy();

        void onStop();
    }

    private LaunchCallback mLaunchCallback;
    private boolean mLaunched;
    private final List<LifecycleCallback> mCallbacks = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PendingDialog.showPendingDialog(this)) {
            return;
        }
        if (!LaunchChain.launchFromActivity(this, getIntent())) {
            Logger.info(TAG, "no launch chain takes the intent, finish");
            finish();
        }
    }

    public void setLaunchCallback(LaunchCallback callback) {
        mLaunchCallback = callback;
    }

    public void registerCallback(LifecycleCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleCallback callback : mCallbacks) {
            callback.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleCallback callback : mCallbacks) {
            callback.onDestroy();
        }
        mCallbacks.clear();
        LaunchCallback callback = mLaunchCallback;
        mLaunchCallback = null;
        if (callback != null && !mLaunched) {
            callback.onCancel();
        }
    }

    private void onLaunched() {
        mLaunched = true;
        LaunchCallback callback = mLaunchCallback;
        if (callback != null) {
            callback.onLaunch();
        }
    }

    /** The launch went on (or ended): the dispatcher that started it, if that is the context, closes. */
    public static void finishDispatcher(Context context) {
        if (context instanceof DispatcherActivity) {
            DispatcherActivity activity = (DispatcherActivity) context;
            activity.onLaunched();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void onAppLaunched(Context context) {
        finishDispatcher(context);
    }
}
