/*
 * A frame layout that switches between a loading indicator and a tap-to-retry error view, both
 * inflated lazily on the first error() call. error() delays showing the error view until the
 * loading view has been visible for a minimum time. A tap on the error view calls retryShow, which
 * shows loading and stamps the time, and then calls the retry listener.
 */
package com.vivo.hybrid.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.R;

/**
 * 数据加载进度或重试框
 *
 */
public class LoadErrorRetryView extends FrameLayout {
    private static final String TAG = "LoadErrorRetryView";
    // 最小展示时间
    private long mMinProgressTime = 1000L;
    // 记录上次显示的时间戳
    private long mLastShowTime;
    private LoadingProgressView mLoadingProgressView;
    private LoadedErrorView mLoadedErrorView;
    private OnRetryListener mRetryCallBack;
    private boolean mDelaying;
    /**
     * Posted by error() so that error() runs again once the minimum display time has passed.
     */
    private Runnable mDelayErrorRunnable = new Runnable() {
        @Override
        public void run() {
            error();
        }
    };

    public LoadErrorRetryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoadErrorRetryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void error() {
        lazyInitView();
        //若最小展示时间未到,延时显示
        long delayTime = System.currentTimeMillis() - mLastShowTime;
        if (delayTime > 0 && delayTime < mMinProgressTime) {
            // Repeated error() calls keep only one pending delayed run.
            removeCallbacks(mDelayErrorRunnable);
            postDelayed(mDelayErrorRunnable, mMinProgressTime - delayTime);
            return;
        }
        mLoadingProgressView.setVisibility(View.GONE);
        mLoadedErrorView.setVisibility(View.VISIBLE);
    }

    public void setRetryCallback(OnRetryListener retryCallBack) {
        mRetryCallBack = retryCallBack;
    }

    public void setMinProgressTimeMs(long minProgressTimeMs) {
        // Negative values are ignored, and 0 makes error() show immediately.
        if (minProgressTimeMs < 0) {
            return;
        }
        mMinProgressTime = minProgressTimeMs;
    }

    /**
     * Reached only from the click listener set in lazyInitView, so both views already exist here.
     */
    private void retryShow() {
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadedErrorView.setVisibility(View.GONE);
        mLastShowTime = System.currentTimeMillis();
    }

    private void lazyInitView() {
        if (mLoadingProgressView != null) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.net_load_failed_retry, this, true);
        mLoadingProgressView = findViewById(R.id.loading_progress_view);
        mLoadedErrorView = findViewById(R.id.error_retry);
        mLoadedErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing and the error view stays visible.
                if (mRetryCallBack == null) {
                    return;
                }
                retryShow();
                mRetryCallBack.onRetry();
            }
        });
    }

    public interface OnRetryListener {
        void onRetry();
    }

}
