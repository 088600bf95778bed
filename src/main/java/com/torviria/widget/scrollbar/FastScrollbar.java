package com.torviria.widget.scrollbar;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

/**
 * Scroll bar drawn over a scrolling view (in its overlay): a thumb whose place and length follow
 * the content's scroll, shown while the content scrolls and hidden a while after; with fast scroll
 * enabled the thumb can be dragged, and a popup beside it shows the section under it.
 */
public class FastScrollbar {

    /** The scrolling view the bar serves: its scroll figures, overlay and ways to move it. */
    public interface ScrollHost {
        int getVerticalScrollRange();

        int getVerticalScrollOffset();

        int getVerticalScrollExtent();

        int getHorizontalScrollRange();

        int getHorizontalScrollOffset();

        int getHorizontalScrollExtent();

        ViewGroupOverlay getOverlay();

        /** Hosts that move by a distance scroll by it when the thumb is dragged. */
        default void scrollBy(int offset, int vOffset) {
        }

        /** Hosts that jump to an item take the dragged thumb's place (bottom is its top in the track). */
        default void setFastScrollOffset(int top, int bottom) {
        }

        default void addTouchInterceptor(EventConsumer<MotionEvent> eventConsumer) {
            setTouchListener(eventConsumer);
        }

        default void setTouchListener(EventConsumer<MotionEvent> listener) {
        }

        default void addScrollListener(Runnable runnable) {
            setInvalidateCallback(runnable);
        }

        default void setInvalidateCallback(Runnable runnable) {
        }

        default CharSequence getSectionTitle() {
            return getSectionText();
        }

        default CharSequence getSectionText() {
            return null;
        }
    }

    /** Shows and hides the bar's views (the thumb, and the popup with the thumb while dragging). */
    public interface ScrollbarCallback {
        void showView(View view);

        void hideView(View view);

        void showSlideView(View view);

        void hideSlideView(View view);

        boolean isVisible();

        void showViewPair(View v1, View v2);

        void hideViewPair(View v1, View v2);

        int getAutoHideDelay();
    }

    private final ViewGroup mView;
    private final ScrollHost mHost;
    private final Rect mThumbInsets;
    private final Drawable mThumbDrawable;
    private final Drawable mThumbLightDrawable;
    private final ScrollbarCallback mCallback;
    private final View mThumbView;
    private final TextView mPopupView;
    private final int mMinThumbLength;
    private final int mThumbWidth;
    private boolean mEnabled = true;
    private boolean mFastScrollEnabled;
    private boolean mTextPopupEnabled;
    private int mSidePadding;
    private int mTopPadding;
    private int mBottomPadding;
    private int mPopupAnimationDelta;
    private int mThumbTop;
    private int mThumbLength;
    private boolean mDragging;
    private float mDragOffset;
    private boolean mAlwaysVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mDragging && !mAlwaysVisible) {
                mCallback.hideSlideView(mThumbView);
            }
        }
    };

    public FastScrollbar(ViewGroup view, ScrollHost host, Rect thumbInsets, Drawable thumbDrawable,
            Drawable thumbLightDrawable, Consumer<TextView> popupStyler, ScrollbarCallback callback) {
        mView = view;
        mHost = host;
        mThumbInsets = thumbInsets;
        mThumbDrawable = thumbDrawable;
        mThumbLightDrawable = thumbLightDrawable;
        mCallback = callback;
        float density = view.getResources().getDisplayMetrics().density;
        mMinThumbLength = Math.round(36 * density);
        int intrinsic = thumbDrawable == null ? -1 : thumbDrawable.getIntrinsicWidth();
        mThumbWidth = intrinsic > 0 ? intrinsic : Math.round(4 * density);
        mThumbView = new View(view.getContext());
        mThumbView.setBackground(thumbLightDrawable != null ? thumbLightDrawable : thumbDrawable);
        mThumbView.setAlpha(0f);
        mPopupView = new TextView(view.getContext());
        mPopupView.setGravity(Gravity.CENTER);
        mPopupView.setAlpha(0f);
        // the styler places the popup as a FrameLayout child (gravity and end margin)
        mPopupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (popupStyler != null) {
            popupStyler.accept(mPopupView);
        }
        if (host != null) {
            host.getOverlay().add(mThumbView);
            host.getOverlay().add(mPopupView);
            host.addTouchInterceptor(new EventConsumer<MotionEvent>() {
                @Override
                public boolean consume(MotionEvent event) {
                    return handleTouch(event);
                }
            });
            host.addScrollListener(new Runnable() {
                @Override
                public void run() {
                    onContentScrolled(0);
                }
            });
        }
    }

    /** The plain scroll bar: shown while the content scrolls. */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            mCallback.hideSlideView(mThumbView);
        }
    }

    /** The thumb can be dragged to scroll fast, with the dragging thumb drawn solid. */
    public void setFastScrollEnabled(boolean enabled) {
        mFastScrollEnabled = enabled;
        mThumbView.setBackground(enabled && mThumbDrawable != null || mThumbLightDrawable == null
                ? mThumbDrawable : mThumbLightDrawable);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        mTextPopupEnabled = enabled;
    }

    public void setScrollbarPadding(int paddingRightLeft, int paddingBottomTop) {
        mSidePadding = paddingRightLeft;
        mTopPadding = paddingBottomTop;
        mBottomPadding = paddingBottomTop;
        updateThumb();
    }

    public void setScrollBarShow(boolean show) {
        showThumb(show);
    }

    public void setFastScrollBarShow(boolean show) {
        showThumb(show);
    }

    /** true: the thumb stays shown instead of hiding a while after the content stops. */
    public void setAlwaysVisible(boolean alwaysVisible) {
        mAlwaysVisible = alwaysVisible;
        updateThumb();
        if (alwaysVisible) {
            showThumb(true);
        } else {
            scheduleHide();
        }
    }

    /** Moves the thumb with the content's spring (overscroll) offset, in px. */
    public void setOffset(float offset) {
        mThumbView.setTranslationY(offset);
    }

    /** How far (px) the popup moves in when it appears. */
    public void setPopupViewAnimationDelta(int px) {
        mPopupAnimationDelta = px;
    }

    public int getTopPadding() {
        return mTopPadding + (mThumbInsets == null ? 0 : mThumbInsets.top);
    }

    public int getBottomPadding() {
        return mBottomPadding + (mThumbInsets == null ? 0 : mThumbInsets.bottom);
    }

    public int getThumbLength() {
        return mThumbLength;
    }

    /** The content scrolled by (dx, dy). */
    public void onScrolled(int dx, int dy) {
        onContentScrolled(dy);
    }

    /** The content moved: the thumb follows and shows for a while. */
    public void onContentScrolled(float offset) {
        updateThumb();
        if (mEnabled || mFastScrollEnabled) {
            showThumb(true);
        }
    }

    /** Places the thumb by the host's scroll figures. */
    public void updateThumb() {
        if (mHost == null) {
            return;
        }
        int range = mHost.getVerticalScrollRange();
        int extent = mHost.getVerticalScrollExtent();
        int track = trackLength();
        if (range <= extent || track <= 0) {
            mThumbLength = 0;
            mThumbView.layout(0, 0, 0, 0);
            return;
        }
        mThumbLength = Math.min(track, Math.max(mMinThumbLength, Math.round((float) track * extent / range)));
        if (!mDragging) {
            float fraction = (float) mHost.getVerticalScrollOffset() / (range - extent);
            mThumbTop = getTopPadding() + Math.round(Math.max(0f, Math.min(1f, fraction)) * (track - mThumbLength));
        }
        layoutThumb();
    }

    /** Drags the thumb where fast scroll is on; returns true while the touch is the bar's. */
    public boolean handleTouch(MotionEvent event) {
        if (!mFastScrollEnabled || mHost == null || mThumbLength == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnThumb(event.getX(), event.getY())) {
                    return false;
                }
                mDragging = true;
                mDragOffset = event.getY() - mThumbTop;
                showThumb(true);
                updatePopup();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                dragTo(event.getY() - mDragOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                mCallback.hideViewPair(mPopupView, mPopupView);
                scheduleHide();
                return true;
            default:
                return mDragging;
        }
    }

    private void dragTo(float thumbTop) {
        int track = trackLength();
        int top = getTopPadding();
        mThumbTop = Math.round(Math.max(top, Math.min(top + track - mThumbLength, thumbTop)));
        float fraction = (float) (mThumbTop - top) / Math.max(1, track - mThumbLength);
        int range = mHost.getVerticalScrollRange() - mHost.getVerticalScrollExtent();
        int target = Math.round(fraction * range);
        mHost.scrollBy(0, target - mHost.getVerticalScrollOffset());
        mHost.setFastScrollOffset(mThumbTop, mThumbTop);
        layoutThumb();
        updatePopup();
    }

    private void updatePopup() {
        CharSequence title = mHost.getSectionTitle();
        if (!mTextPopupEnabled || TextUtils.isEmpty(title)) {
            mCallback.hideViewPair(mPopupView, mPopupView);
            return;
        }
        mPopupView.setText(title);
        mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = mPopupView.getMeasuredWidth();
        int h = mPopupView.getMeasuredHeight();
        boolean rtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int gap = mThumbWidth * 4;
        int left = rtl ? mThumbView.getRight() + gap : mThumbView.getLeft() - gap - w;
        int top = mThumbTop + (mThumbLength - h) / 2;
        mPopupView.layout(left, top, left + w, top + h);
        mPopupView.setTranslationY(mPopupAnimationDelta);
        mPopupView.animate().translationY(0).setDuration(150).start();
        mCallback.showViewPair(mPopupView, mPopupView);
    }

    private void showThumb(boolean show) {
        mView.removeCallbacks(mHideRunnable);
        if (show && mThumbLength > 0 && mCallback.isVisible()) {
            mThumbView.setAlpha(1f);
            mCallback.showSlideView(mThumbView);
            scheduleHide();
        } else {
            mCallback.hideSlideView(mThumbView);
        }
    }

    private void scheduleHide() {
        mView.removeCallbacks(mHideRunnable);
        mView.postDelayed(mHideRunnable, mCallback.getAutoHideDelay());
    }

    private void layoutThumb() {
        boolean rtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int side = mSidePadding + (mThumbInsets == null ? 0 : (rtl ? mThumbInsets.left : mThumbInsets.right));
        int left = rtl ? side : mView.getWidth() - side - mThumbWidth;
        mThumbView.layout(left, mThumbTop, left + mThumbWidth, mThumbTop + mThumbLength);
    }

    private boolean isOnThumb(float x, float y) {
        int slop = mThumbWidth * 4;
        return x >= mThumbView.getLeft() - slop && x <= mThumbView.getRight() + slop
                && y >= mThumbView.getTop() && y <= mThumbView.getBottom();
    }

    private int trackLength() {
        return mView.getHeight() - getTopPadding() - getBottomPadding();
    }
}
