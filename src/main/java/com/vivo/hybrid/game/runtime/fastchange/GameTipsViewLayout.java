/*
 * Guide overlay that demonstrates edge swipes: after the first layout it plays a finger-and-arrow
 * animation on the right with one text, then on the left with another, while a face's eyes shift
 * toward the active side. Each phase plays twice before handing over, and the end of the left
 * phase reveals a click target that calls finishAnima. The listener is also told when each phase
 * starts.
 */
package com.vivo.hybrid.game.runtime.fastchange;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;

/**
 * 快应用切换引导蒙层的View
 */

public class GameTipsViewLayout extends FrameLayout {

    private View mLeftFinger;
    private int mLeftFingerWidth;
    private View mLeftArrow;
    private View mRightArrow;
    private View mRightFinger;
    private View mHeadEyes;
    private View mTipsClick;
    private float mLeftEyesStartX;
    private float mRightEyesStartX;

    /**
     * 2dp, the distance the eyes travel during one phase.
     */
    private int mEyesOffset;

    /**
     * Ensures only the first layout measures views and starts the sequence.
     */
    private boolean isStartAnim;

    private TextView mTipsContent;
    private ValueAnimator mValueAnimatorLeft;
    private ValueAnimator mValueAnimatorRight;

    private ITipsViewClickListener mTipsViewClickListener;

    public GameTipsViewLayout(Context context, boolean isPrevious, ITipsViewClickListener clickListener) {
        super(context);
        mTipsViewClickListener = clickListener;
        mEyesOffset = DisplayUtil.dp2px(context, 2);
        init(isPrevious);
    }

    private void init(boolean isPrevious) {
        // With attachToRoot true the returned view is this layout, so making it clickable lets the
        // overlay consume touches meant for views beneath.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.game_fast_tips_anim, this, true);
        mHeadEyes = itemView.findViewById(R.id.game_fast_tips_eyes);
        mLeftFinger = itemView.findViewById(R.id.game_fast_tips_left_finger_bg);
        mLeftArrow = itemView.findViewById(R.id.game_fast_tips_left_arrow_bg);
        mRightFinger = itemView.findViewById(R.id.game_fast_tips_right_finger_bg);
        mRightArrow = itemView.findViewById(R.id.game_fast_tips_right_arrow_bg);
        mTipsClick = itemView.findViewById(R.id.game_fast_tips_click);
        mTipsContent = itemView.findViewById(R.id.game_fast_tips_tv);
        itemView.setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isStartAnim) {
            initWH();
            startRightAnim();
            isStartAnim = true;
        }
    }

    /**
     * Records the left finger width, which sizes both fingers' paths, and the eyes' rest x; the
     * left phase starts the eyes 2 × mEyesOffset further left. At 2dp and density 3, eyes resting
     * at 100px move 100 to 94 in the right phase and 88 to 94 in the left.
     */
    private void initWH() {
        mLeftFingerWidth = mLeftFinger.getMeasuredWidth();
        mRightEyesStartX = mHeadEyes.getX();
        mLeftEyesStartX = mRightEyesStartX - mEyesOffset * 2;
    }

    /**
     * Cancels the right animator, shows only the left finger and arrow with the
     * gamefast_tips_previous text, and slides the finger from 0.7 widths off the left edge to 0.8
     * widths in, e.g. -70 to 80 for a 100px finger. Its end shows the click target wired to
     * finishAnima.
     */
    private void startLeftAnim() {
        if (mValueAnimatorRight != null) {
            mValueAnimatorRight.cancel();
        }
        mLeftArrow.setVisibility(VISIBLE);
        mLeftFinger.setVisibility(VISIBLE);
        mRightArrow.setVisibility(INVISIBLE);
        mRightFinger.setVisibility(INVISIBLE);
        mTipsContent.setText(R.string.gamefast_tips_previous);
        mValueAnimatorLeft = startValueAnim(-(mLeftFingerWidth * 0.7f), mLeftFingerWidth * 0.8f, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = valueAnimator.getAnimatedFraction();
                mLeftFinger.setX((float) valueAnimator.getAnimatedValue());
                mHeadEyes.setX(mLeftEyesStartX + mEyesOffset * x);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTipsClick.setVisibility(VISIBLE);
                mTipsClick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTipsViewClickListener != null) {
                            mTipsViewClickListener.finishAnima();
                        }
                    }
                });
            }
        });
        if (mTipsViewClickListener != null) {
            mTipsViewClickListener.startLeftAnim();
        }
    }

    /**
     * Mirror of the left phase with the gamefast_tips_last text: the right finger moves from 0.7
     * finger widths past the right edge to 1.8 widths inside, e.g. 1150 to 900 at width 1080 with
     * a 100px finger; its end starts the left phase.
     */
    private void startRightAnim() {
        if (mValueAnimatorLeft != null) {
            mValueAnimatorLeft.cancel();
        }
        mLeftArrow.setVisibility(INVISIBLE);
        mLeftFinger.setVisibility(INVISIBLE);
        mRightArrow.setVisibility(VISIBLE);
        mRightFinger.setVisibility(VISIBLE);
        mTipsContent.setText(R.string.gamefast_tips_last);
        mValueAnimatorRight = startValueAnim(getMeasuredWidth() + mLeftFingerWidth * 0.7f, getMeasuredWidth() - mLeftFingerWidth * 1.8f, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = valueAnimator.getAnimatedFraction();
                mRightFinger.setX((float) valueAnimator.getAnimatedValue());
                mHeadEyes.setX(mRightEyesStartX - mEyesOffset * x);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startLeftAnim();
            }
        });
        if (mTipsViewClickListener != null) {
            mTipsViewClickListener.startRightAnim();
        }
    }

    /**
     * Each animation lasts 1000ms and, with repeat count 1 and RESTART, plays twice, so the end
     * listener fires after about two seconds.
     */
    private ValueAnimator startValueAnim(float start, float end, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter listenerAdapter) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end).setDuration(1000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(listenerAdapter);
        valueAnimator.setRepeatCount(1);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Lets the host close the overlay and follow which phase is showing.
     */
    public interface ITipsViewClickListener {
        void finishAnima();
        void startLeftAnim();
        void startRightAnim();
    }
}
