/*
 * Base RecyclerView holder tied to one Activity. The constructor rejects any non-Activity context,
 * hooks the item view's attach and detach events, and registers process-wide lifecycle callbacks
 * that only react to that Activity. It then calls initView. Because this happens inside the super
 * constructor, a subclass's own field initializers have not run yet when initView executes. bind
 * or bindWithArgs stores the data, tags the view and hands off to onBind. The owning Activity's
 * destroy event calls unbind, which removes both listeners.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Activity-aware ViewHolder 基类。构造时要求 Context 为 Activity，并监听该 Activity 生命周期：
 * <ul>
 *   <li>onResume / onPause / onStop → 分发对应回调到子类</li>
 *   <li>onDestroy → 自动 unbind，移除监听</li>
 * </ul>
 * <p>
 * 同时把 itemView 的 attach / detach 事件分发到 {@link #onAttached()} / {@link #onDetached()}。
 * </p>
 */
public abstract class ActivityPresenter<T> extends RecyclerView.ViewHolder {
    /**
     * Kept exactly as passed in; init guarantees it is an Activity before anything else uses it.
     */
    protected Context context;
    /**
     * Same object as context, cast once so each lifecycle handler can compare references.
     */
    private Activity activity;
    private View view;
    private T data;
    /**
     * The Application delivers events for every Activity in the process, so each handler first
     * checks identity and ignores other Activities; create, start and save-state events are not
     * forwarded.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (ActivityPresenter.this.activity != activity) return;
            onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (ActivityPresenter.this.activity != activity) return;
            onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (ActivityPresenter.this.activity != activity) return;
            onStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroy of the owning Activity is what detaches this holder from the Application;
            // without it the Application would keep referencing the holder.
            if (ActivityPresenter.this.activity != activity) return;
            unbind();
        }
    };

    /**
     * Forwards attach and detach whether or not data has been bound.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ActivityPresenter.this.onAttached();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            ActivityPresenter.this.onDetached();
        }
    };

    public ActivityPresenter(View itemView, Context context) {
        super(itemView);
        this.context = context;
        init(itemView);
    }

    /**
     * The type check must come before the cast; both listeners are registered before initView so a
     * subclass may call unbind from it.
     */
    private void init(View itemView) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Presenter need a view base on activity!");
        }
        activity = (Activity) context;
        view = itemView;
        view.addOnAttachStateChangeListener(attachListener);
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        initView(itemView);
    }

    protected abstract void initView(View itemView);

    /**
     * Passes a single Integer 0 as varargs, so onBind receives an args array of length 1, not an
     * empty one.
     */
    public void bind(T data) {
        bindWithArgs(data, 0);
    }

    /**
     * Tagging the item view with this holder lets code that only has the view reach the presenter
     * through getTag.
     */
    public void bindWithArgs(T data, Object... args) {
        this.data = data;
        view.setTag(this);
        onBind(data, args);
    }

    protected abstract void onBind(T data, Object... args);

    /**
     * Subclasses may call this earlier than destroy; after it, no lifecycle or attach callbacks
     * reach this holder.
     */
    protected void unbind() {
        view.removeOnAttachStateChangeListener(attachListener);
        Application application = (Application) context.getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    protected void onAttached() {

    }

    protected void onDetached() {

    }


    /**
     * 所属 Activity 进入 resumed 状态。
     */
    protected void onResume() {
    }

    /**
     * 所属 Activity 进入 paused 状态。
     */
    protected void onPause() {
    }

    /**
     * 所属 Activity 进入 stopped 状态。
     */
    protected void onStop() {
    }
}
