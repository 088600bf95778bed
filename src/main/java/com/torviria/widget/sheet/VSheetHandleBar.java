/*
 * A RelativeLayout drag handle that inflates the handle bar icon and keeps a copy of the sheet's
 * settled state. It announces each change after the first and exposes itself to accessibility as a
 * scrollable SeekBar. The host feeds states in through setState, and that recorded state, not the
 * behavior's, decides what the accessibility scroll actions do. Those actions call setState on the
 * VBottomSheetBehavior given to setBehavior, so setBehavior must run before any scroll action,
 * since mBehavior is dereferenced without a null check.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torviria.core.shape.ApiFeature;

/**
 * 拖动条  拖动
 */
public class VSheetHandleBar extends RelativeLayout {

    private Context mContext;
    private ImageView mSheetBarIcon;

    /** * The bottom sheet is dragging. */
    public static final int STATE_DRAGGING = 1;

    /** * The bottom sheet is settling. */
    public static final int STATE_SETTLING = 2;

    /** * The bottom sheet is expanded. */
    public static final int STATE_EXPANDED = 3;

    /** * The bottom sheet is collapsed. */
    public static final int STATE_COLLAPSED = 4;

    /** * The bottom sheet is hidden. */
    public static final int STATE_HIDDEN = 5;

    /** * The bottom sheet is half_expanded. */
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Starts as HIDDEN, so the first settled state after creation is recorded silently.
     */
    private int mState = STATE_HIDDEN;
    /**
     * Set only through setBehavior and used only by performAccessibilityAction.
     */
    private VBottomSheetBehavior mBehavior;

    public VSheetHandleBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public VSheetHandleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public VSheetHandleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public VSheetHandleBar(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Inflates into this view, so the returned view is the bar itself. Force-dark is disabled on
     * the icon from Android Q on, so system dark mode leaves its color alone.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View mHandleBarView = inflater.inflate(R.layout.torviria_sheet_handle_bar_rom14_0, this);
        mSheetBarIcon = mHandleBarView.findViewById(R.id.sheet_bar_icon);
        ApiFeature.applyFeature(mSheetBarIcon, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSheetBarIcon.setForceDarkAllowed(false);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        mSheetBarIcon.setBackgroundResource(resId);
    }

    @Override
    public void setBackground(Drawable background) {
        if (mSheetBarIcon == null) {
            super.setBackground(background);
            return;
        }
        mSheetBarIcon.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mSheetBarIcon == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        mSheetBarIcon.setBackgroundDrawable(background);
    }


    public ImageView getHandleBarIcon() {
        return mSheetBarIcon;
    }

    /**
     * Must be called before accessibility scroll actions arrive.
     */
    public void setBehavior(VBottomSheetBehavior behavior) {
        this.mBehavior = behavior;
    }


    /** * Records the state of the bottom sheet and announces settled state changes for accessibility.
     * @param state One of {@link #STATE_COLLAPSED}, {@link #STATE_EXPANDED}, {@link #STATE_HALF_EXPANDED},
     * or {@link #STATE_HIDDEN}. */
    public void setState(final int state) {
        // While the bar is not visible, incoming states are dropped and mState is not updated, so
        // it can be stale when the bar becomes visible again.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // Transient states are ignored, so mState only ever holds settled values.
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            return;
        }
        // For example, HIDDEN to EXPANDED is stored without an announcement, and a later EXPANDED
        // to COLLAPSED announces the state-changed text followed by the collapse text.
        if (mState == STATE_HIDDEN || mState == state) {
            mState = state;
            return;
        }
        mState = state;
        Resources res = getResources();
        String sheetContentDescription;
        // Changing to HIDDEN builds this prefix but matches none of the branches below, so nothing
        // is announced.
        sheetContentDescription = res.getString(R.string.torviria_sheet_state_changed_rom14_0);
        if (mState == STATE_EXPANDED) {
            sheetContentDescription += res
                    .getString(R.string.torviria_sheet_expand_state_rom14_0);
            announceForAccessibility(sheetContentDescription);
        } else if (mState == STATE_COLLAPSED) {
            sheetContentDescription += res
                    .getString(R.string.torviria_sheet_collapse_state_rom14_0);
            announceForAccessibility(sheetContentDescription);
        } else if (mState == STATE_HALF_EXPANDED) {
            sheetContentDescription += res
                    .getString(R.string.torviria_sheet_half_expand_state_rom14_0);
            announceForAccessibility(sheetContentDescription);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // The role description goes through the extras key, and both scroll actions are always
        // added, whatever the current state.
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                getResources().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
        info.setScrollable(true);
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        // The state description exists only from Android R; HIDDEN and any other state leave it
        // unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mState == STATE_EXPANDED) {
                info.setStateDescription(getResources()
                        .getString(R.string.torviria_sheet_expand_state_rom14_0));
            } else if (mState == STATE_COLLAPSED) {
                info.setStateDescription(getResources()
                        .getString(R.string.torviria_sheet_collapse_state_rom14_0));
            } else if (mState == STATE_HALF_EXPANDED) {
                info.setStateDescription(getResources()
                        .getString(R.string.torviria_sheet_half_expand_state_rom14_0));
            }
        }
    }

    /**
     * Uses the bar's own mState, not the behavior's. Backward goes from expanded to collapsed when
     * fit-to-contents, otherwise to half-expanded, and from half-expanded to collapsed. Forward
     * goes from collapsed to expanded when fit-to-contents, otherwise to half-expanded, and from
     * half-expanded to expanded.
     * Both scroll actions return true even when no state changes.
     */
    @Override
    public boolean performAccessibilityAction(int action,
                                              Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            if (mState == STATE_EXPANDED) {
                // With fit-to-contents, half-expanded is skipped and expanded goes straight to
                // collapsed.
                if (mBehavior.isFitToContents()) {
                    mBehavior.setState(STATE_COLLAPSED);
                } else {
                    mBehavior.setState(STATE_HALF_EXPANDED);
                }
            } else if (mState == STATE_HALF_EXPANDED) {
                mBehavior.setState(STATE_COLLAPSED);
            }
            return true;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            if (mState == STATE_COLLAPSED) {
                if (mBehavior.isFitToContents()) {
                    mBehavior.setState(STATE_EXPANDED);
                } else {
                    mBehavior.setState(STATE_HALF_EXPANDED);
                }
            } else if (mState == STATE_HALF_EXPANDED) {
                mBehavior.setState(STATE_EXPANDED);
            }
            return true;
        }
        // Every action other than the two scrolls gets the default RelativeLayout handling.
        return super.performAccessibilityAction(action, arguments);
    }
}
