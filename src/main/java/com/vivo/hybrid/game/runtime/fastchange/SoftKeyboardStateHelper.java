package com.vivo.hybrid.game.runtime.fastchange;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes over a root view: after each layout the
 * visible part of the view is measured, and a view covered by more than a sixth of its height
 * counts as having the keyboard open.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<>();
    private final View mActivityRootView;
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        int rootHeight = mActivityRootView.getRootView().getHeight();
        int heightDiff = rootHeight - (r.bottom - r.top);
        boolean opened = rootHeight > 0 && heightDiff > rootHeight / 6;
        if (!mIsSoftKeyboardOpened && opened) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : new LinkedList<>(mListeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && !opened) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new LinkedList<>(mListeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.remove(listener);
    }
}
