/*
 * Inflates or wraps an item view and ties it to the hosting Activity's lifecycle and to the view's
 * attach state. Construction checks that the context is an Activity, registers both listeners and
 * then calls onViewCreate. bind stores the item, tags the view with this holder and calls onBind.
 * Lifecycle events from the Application are filtered to the holder's own Activity and forwarded to
 * overridable hooks, and when that Activity is destroyed both listeners are removed.
 */
package com.vivo.hybrid.common.base2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>用于组合 View 的逻辑</p>
 * <p>1. 初始化 View</p>
 * <p>2. 缓存数据</p>
 * <p>3. 点击事件的处理</p>
 * <p>4. 数据处理</p>
 */

public abstract class PresenterViewHolder<T> extends RecyclerView.ViewHolder {

    private View mView;
    protected Context mContext;
    private Activity mActivity;
    private T mT;

    public PresenterViewHolder(Context context, @LayoutRes int layoutId, ViewGroup viewGrop, boolean attachToRoot) {
        // The parent supplies the layout parameters; with attachToRoot true, LayoutInflater
        // returns the parent itself rather than the inflated layout.
        super(LayoutInflater.from(context).inflate(layoutId, viewGrop, attachToRoot));
        mContext = context;
        init(itemView);
    }

    public PresenterViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        init(view);
    }

    private void init(View view) {
        // Any context that is not an Activity, such as an application context, throws here,
        // because the lifecycle filter compares events against this Activity.
        if (!(mContext instanceof Activity)) {
            throw new IllegalArgumentException("Presenter need a view base on activity!");
        }
        mActivity = (Activity) mContext;
        mView = view;
        mView.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
        ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // onViewCreate runs inside this superclass constructor, before a subclass's field
        // initializers have run, so it cannot rely on that subclass's own fields.
        onViewCreate(view);
    }

    public T getItem() {
        return mT;
    }

    public View getView() {
        return mView;
    }

    public Context getContext() {
        return mContext;
    }

    public void bind(T t) {
        // Passes 0 as the only extra value, so onBind sees datas[0] equal to 0.
        bind(t, 0);
    }

    public void bind(T t, Object... datas) {
        mT = t;
        // The tag lets a click listener on the view find this holder and its current item.
        mView.setTag(this);
        onBind(t, datas);
    }

    public final <V extends View> V findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * 曝光处理 比如上报等等
     */
    public void onExposure(Object... datas) {

    }

    /**
     * Activity 销毁的回调，在这里做回收操作
     */
    protected void onActivityDestroyed() {
        // Removes both registrations made in init, so this holder receives no more callbacks once
        // its Activity is destroyed.
        mView.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
        ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    protected void onActivityResumed() {

    }

    protected void onActivityPaused() {

    }

    protected void onActivityStopped() {

    }

    protected void onViewAttachedToWindow() {

    }

    protected void onViewDetachedFromWindow() {

    }

    /**
     * 视图创建成功的回调 在此可做 View 初始化操作
     * @param view
     */
    protected abstract void onViewCreate(View view);

    /**
     * 绑定数据 在此可做数据处理
     * @param data
     */
    protected abstract void onBind(T data, Object... datas);

    /**
     * Field initializers run before the constructor body, so this object and the attach listener
     * below already exist when init registers them.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The Application reports events for every Activity, so each event is dropped unless
            // it comes from this holder's own Activity.
            if (mActivity != activity) {
                return;
            }
            PresenterViewHolder.this.onActivityResumed();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mActivity != activity) {
                return;
            }
            PresenterViewHolder.this.onActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mActivity != activity) {
                return;
            }
            PresenterViewHolder.this.onActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mActivity != activity) {
                return;
            }
            PresenterViewHolder.this.onActivityDestroyed();
        }
    };

    private View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            PresenterViewHolder.this.onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            PresenterViewHolder.this.onViewDetachedFromWindow();
        }
    };
}
