package org.brivirel.webviewapp.view.refreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.brivirel.webviewapp.view.refreshlayout.api.RefreshHeader2;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshKernel;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.constant.RefreshState;
import org.brivirel.webviewapp.view.refreshlayout.listener.OnRefreshListener;

/**
 * A layout whose content can be pulled down: the header shows above the content as it is pulled,
 * and a pull past the header's height (or autoRefresh) starts a refresh that finishRefresh ends.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel {

    private RefreshHeader2 refreshHeader;
    private View refreshContent;
    private OnRefreshListener onRefreshListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableFooterTranslationContent = true;
    private final int touchSlop;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private float downY;
    private boolean dragging;
    private int spinner;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader2 header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        if (header != null) {
            View view = header.getView();
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            view.setVisibility(GONE);
            header.onInitialized(this, headerHeight(), headerHeight());
        }
        return this;
    }

    public RefreshHeader2 getRefreshHeader() {
        return refreshHeader;
    }

    public SmartRefreshLayout setRefreshContent(View content) {
        if (refreshContent != null) {
            removeView(refreshContent);
        }
        refreshContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        enableFooterTranslationContent = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }

    private int headerHeight() {
        if (refreshHeader == null) {
            return 0;
        }
        View view = refreshHeader.getView();
        return Math.max(view.getHeight(), view.getMinimumHeight());
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, old, newState);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = Math.max(0, offset);
        int height = headerHeight();
        if (refreshHeader != null) {
            View view = refreshHeader.getView();
            view.setVisibility(spinner > 0 ? VISIBLE : GONE);
            view.setTranslationY(spinner - height);
            refreshHeader.onMoving(isDragging, height == 0 ? 0 : (float) spinner / height, spinner, height, height * 2);
        }
        if (refreshContent != null && enableHeaderTranslationContent) {
            refreshContent.setTranslationY(spinner);
        }
    }

    /** Starts a refresh as a full pull would; false when refreshing is off or one already runs. */
    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state == RefreshState.Refreshing) {
            return false;
        }
        int height = headerHeight();
        moveSpinner(height, false);
        setState(RefreshState.Refreshing);
        if (refreshHeader != null) {
            refreshHeader.onReleased(this, height, height);
            refreshHeader.onStartAnimator(this, height, height);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        return true;
    }

    /** Ends the refresh: the header stays as long as it asks, then the content goes back up. */
    @Override
    public RefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        int delay = refreshHeader != null ? refreshHeader.onFinish(this, true) : 0;
        setState(RefreshState.RefreshFinish);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.RefreshFinish) {
                    return;
                }
                moveSpinner(0, false);
                setState(RefreshState.None);
            }
        }, Math.max(0, delay));
        return this;
    }

    private boolean canContentScrollUp() {
        return refreshContent != null && refreshContent.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || state == RefreshState.Refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int height = headerHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = Math.min((int) ((ev.getY() - downY) / 2), height * 2);
                moveSpinner(offset, true);
                setState(height > 0 && spinner >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    autoRefresh();
                } else {
                    moveSpinner(0, false);
                    setState(RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }
}
