package com.torviria.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.common.BbkTitleView;

/**
 * A title bar that takes the style of the phone's OS: a {@link VToolbar} on ROM 14 and later
 * (title type 4082), the system's BbkTitleView before that. Callers read getOSTitleType and set up
 * the bar it names.
 */
public class VToolBarMergeOSTitleLayout extends FrameLayout {

    /** The title type of the VToolbar. */
    public static final int TITLE_TYPE_VTOOLBAR = 4082;
    /** The title type of the older BbkTitleView. */
    public static final int TITLE_TYPE_BBK = 0;

    private VToolbar mVToolbar;
    private BbkTitleView mBbkTitleView;

    public VToolBarMergeOSTitleLayout(Context context) {
        this(context, null);
    }

    public VToolBarMergeOSTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolBarMergeOSTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (RomVersionUtils.isOS4(RomVersionUtils.getRomVersion(context))) {
            mVToolbar = new VToolbar(context);
            addView(mVToolbar, lp);
        } else {
            mBbkTitleView = new BbkTitleView(context);
            addView(mBbkTitleView, lp);
        }
    }

    public int getOSTitleType() {
        return mVToolbar != null ? TITLE_TYPE_VTOOLBAR : TITLE_TYPE_BBK;
    }

    /** The toolbar, or null when the bar is a BbkTitleView. */
    public VToolbar getVToolbar() {
        return mVToolbar;
    }

    /** The BbkTitleView, or null when the bar is a VToolbar. */
    public BbkTitleView getBbkTitleView() {
        return mBbkTitleView;
    }
}
