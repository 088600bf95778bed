/*
 * A menu tab made of a title, a red dot and an underline whose show and hide are animated. init
 * sets the title and selection with no animation; updateTabState later animates changes, growing
 * the line from its left edge on select and fading it out on deselect. Only one ValueAnimator is
 * kept, in mLineAnimator, and the bezier animator's PointF y value serves as the progress for both
 * effects.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.animation.BezierAnimatorFactory;
import com.vivo.hybrid.game.utils.font.FontHelper;

public class MenuTabButton extends RelativeLayout {

    private static final int ANIM_DURATION = 300;
    private View mViewRedDot;
    private TextView mTvTabTitle;
    private View mViewLine;
    private boolean mSelectState = false;

    private ValueAnimator mLineAnimator = null;

    public MenuTabButton(Context context) {
        this(context, null);
    }

    public MenuTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mViewRedDot = findViewById(R.id.view_red_dot);
        mTvTabTitle = (TextView)findViewById(R.id.tv_tab_title);
        mViewLine = findViewById(R.id.view_line);
        // A pivot at the left edge makes scaleX grow the line from left to right instead of from
        // its centre.
        mViewLine.setPivotX(0);

        FontHelper.applyTypeface(mTvTabTitle, 60);
        FontSizeUtils.limitFontSize(getContext(), mTvTabTitle, 5);

        CommonHelper.setRoundedBackground(mViewRedDot, R.dimen.dp_4, R.color.game_background_color_FF3636_fix);
    }

    public void init(String title, boolean tabState) {
        mTvTabTitle.setText(title);
        mViewLine.setVisibility(tabState ? VISIBLE : INVISIBLE);
        mSelectState = tabState;
    }

    public void updateRedDot(boolean visible) {
        mViewRedDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Calls with the current state return early, so tapping an already selected tab does not
     * replay the animation.
     */
    public void updateTabState(boolean state) {
        if(mSelectState == state){
            return;
        }
        mSelectState = state;

        // Cancelling a ValueAnimator also fires onAnimationEnd, so an interrupted show snaps the
        // line to full width. An interrupted hide makes the line invisible with its alpha reset
        // before the new animation starts.
        if(mLineAnimator != null && mLineAnimator.isRunning()) {
            mLineAnimator.cancel();
            mLineAnimator = null;
        }
        mLineAnimator = BezierAnimatorFactory.createBezierAnimator(
                0.28f, 0.6f, 0.2f, 1f,
                ANIM_DURATION);

        if(state){  // 选中显示
            mViewLine.setVisibility(VISIBLE);
            mViewLine.setScaleX(0);
            mLineAnimator.addUpdateListener(animation -> {
                PointF pointF = (PointF) animation.getAnimatedValue();
                mViewLine.setScaleX(pointF.y);
            });
            mLineAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Forces the final scale in case the last update value was not exactly 1.
                    mViewLine.setScaleX(1f);
                }
            });
        }else{  // 取消选中时消失
            mLineAnimator.addUpdateListener(animation -> {
                PointF pointF = (PointF) animation.getAnimatedValue();
                mViewLine.setAlpha(1 - pointF.y);
            });
            mLineAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mViewLine.setVisibility(INVISIBLE);
                    // Alpha is restored while the line is hidden, so the next select starts from a
                    // fully opaque line.
                    mViewLine.setAlpha(1f);
                }
            });
        }
        mLineAnimator.start();
    }
}
