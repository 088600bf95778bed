/*
 * Holds a fixed-size privacy-and-permission view and places itself in a RelativeLayout parent,
 * either at a custom offset or at the parent's bottom-end corner. setInfo stores a
 * PrivacyPosition, and apply chooses the placement. A custom offset is checked once after layout
 * and replaced by the default corner if it would push past the parent's right or bottom edge.
 * getViewShowState refreshes the recorded state with width and on-screen checks before returning
 * it.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.hybrid.ad.feed.widget.position.PositionBase;
import com.vivo.hybrid.ad.feed.widget.position.PrivacyPosition;
import com.vivo.hybrid.common.util.DensityUtils;

public class PrivacyView extends LinearLayout {

    /**
     * View默认宽度：90dp
     */
    private static final int VIEW_WIDTH = 90;
    /**
     * View默认高度：16dp
     */
    private static final int VIEW_HEIGHT = 16;
    /**
     * 默认右边距离 14dp
     */
    private static final int MARGIN_RIGHT = 14;
    /**
     * 默认上下边距 10dp
     */
    private static final int MARGIN_TOP = 10;
    private static final int MARGIN_BOTTOM = 10;

    private PrivacyAndPermissionView mPrivacyAndPermissionView;
    private PrivacyPosition mPosition;
    private int mViewShowState = 0;

    public PrivacyView(Context context) {
        this(context, null);
    }

    public PrivacyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPrivacyAndPermissionView = new PrivacyAndPermissionView(context);
        // Size and margins are converted from dp to pixels, so the 90x16dp child keeps its
        // physical size on every screen density.
        LayoutParams lp = new LayoutParams(DensityUtils.dp2px(context, VIEW_WIDTH), DensityUtils.dp2px(context, VIEW_HEIGHT));
        lp.setMargins(0, DensityUtils.dp2px(context, MARGIN_TOP), DensityUtils.dp2px(context, MARGIN_RIGHT), DensityUtils.dp2px(context, MARGIN_BOTTOM));
        addView(mPrivacyAndPermissionView, lp);
    }

    public void setInfo(PositionBase position) {
        // Any other PositionBase, or null, keeps the previously stored position, and apply runs
        // again with it.
        if (position instanceof PrivacyPosition) {
            mPosition = (PrivacyPosition) position;
        }
        apply();
    }

    private void apply() {
        if (mPosition == null) {
            return;
        }

        // A customized position wins over the visibility flag; if neither holds, nothing changes
        // and the visibility stays as it was.
        if (mPosition.isCustomized()) {
            applyCustomPosition();
        } else if (mPosition.isPrivacyVisible()) {
            applyDefaultPosition();
        }
    }

    private void applyCustomPosition() {
        // The alignment rules must be cleared first, or the translation would be added on top of
        // the bottom-end corner.
        cancelDefaultPosition();
        setTranslationX(mPosition.getOffsetX());
        setTranslationY(mPosition.getOffsetY());
        setVisibility(VISIBLE);
        mViewShowState = 1;
        // Posting defers the bounds check until after the next layout pass, when getRight,
        // getBottom and the parent's size are current.
        post(() -> {
            // 自定义位置超出父布局时回退到默认位置
            ViewGroup parent = (ViewGroup) getParent();
            int right = getRight();
            int parentWidth = parent.getWidth();
            int bottom = getBottom();
            int parentHeight = parent.getHeight();
            float translationX = getTranslationX();
            float translationY = getTranslationY();
            // For example, right 300 plus translationX 40 gives 340, which exceeds a parent width
            // of 320, so the default corner is used.
            if (right + translationX > parentWidth || bottom + translationY > parentHeight) {
                applyDefaultPosition();
            }
        });
    }

    private void cancelDefaultPosition() {
        // The cast requires the parent to be a RelativeLayout with layout params already set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        setLayoutParams(params);
    }

    private void applyDefaultPosition() {
        setTranslationX(0);
        setTranslationY(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        setVisibility(VISIBLE);
        setLayoutParams(params);
        mViewShowState = 1;
    }

    /**
     * 设置不可见
     */
    public void setNotShow() {
        setVisibility(GONE);
        mViewShowState = 3;
    }

    private void checkIntercepted() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup.getWidth() < getWidth()) {
            mViewShowState = 4;
        }
    }

    private void checkCovered() {
        if (!getGlobalVisibleRect(new Rect()) && mViewShowState != 3) {
            mViewShowState = 2;
        }
    }

    /**
     * @return 0 不可见 1 可见 2 被遮盖 3 主动设为GONE 4 宽度超出父布局
     */
    public int getViewShowState() {
        // The covered check runs second, so a view that is both too wide and off-screen reports 2,
        // not 4. These states persist until apply or setNotShow runs again.
        checkIntercepted();
        checkCovered();
        return mViewShowState;
    }

    public PrivacyAndPermissionView getPrivacyAndPermissionView() {
        return mPrivacyAndPermissionView;
    }
}
