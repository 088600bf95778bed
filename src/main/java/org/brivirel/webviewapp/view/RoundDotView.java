/*
 * Draws three dots in a horizontal row centered in the view and, while pulling, highlights one of
 * them per frame. A Handler-driven timer invalidates the view every 500 ms until it is stopped.
 * Each onDraw advances a counter through 0, 1, 2, 3, so the highlight walks from left to right and
 * every fourth frame shows no highlight. setStyle chooses between two highlight colors, and each
 * startTimer needs a matching stopTimer because the timer keeps rescheduling itself.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

/**
 * 下拉刷新的圆点View
 */
public class RoundDotView extends View {
    private Paint mPaint;
    //圆半径
    private float mRadius;
    // 不相交圆之间的宽度
    private int interCircleWidth;
    private float fraction;

    private int num = 3;
    /**
     * Index of the highlighted dot; the value 3 highlights none of the three.
     */
    private int state = 0;

    private boolean isPulling = false;

    private final static float DOT_RADIUS = 2.5f;
    private final static float INTER_CIRCLE_WIDTH = 5;

    private final String COMMON_DOT_COLOR = "#000000";
    private final String HIGHLIGHT_DOT_COLOR_DARK = "#0086FF";
    private final String HIGHLIGHT_DOT_COLOR_LIGHT = "#456FFF";
    private final static int HIGHLIGHT_DOT_ALPHA = 204;
    private final static int COMMON_DOT_ALPHA = 26;
    private int DARK_STYLE = 0;
    private int LIGHT_STYLE = 1;
    /**
     * Only LIGHT_STYLE (1) selects the light highlight color; any other value falls back to the
     * dark one.
     */
    private int mCurrentStyle = DARK_STYLE;

    public RoundDotView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor(COMMON_DOT_COLOR));
        mPaint.setStyle(Paint.Style.FILL);
        mRadius = DensityUtil.dp2px(DOT_RADIUS);
        interCircleWidth = DensityUtil.dp2px(INTER_CIRCLE_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an exact spec the view takes the parent's size; otherwise it falls back to the
        // suggested minimum, capped by an at-most limit.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private final static int CODE_START_TIMER = 0x1000;
    private final static int CODE_STOP_TIMER = 0x1001;

    public void startTimer() {
        Message message = new Message();
        message.what = CODE_START_TIMER;
        handler.sendMessage(message);
    }
    public void stopTimer() {
        Message message = new Message();
        message.what = CODE_STOP_TIMER;
        handler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that constructs the view. Each START message redraws and
     * queues another START 500 ms later, so one startTimer keeps ticking until a STOP message
     * removes every pending START. Two startTimer calls create two interleaved chains, and a
     * single stopTimer still clears both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_START_TIMER:
                    postInvalidate();
                    Message nextTick = Message.obtain();
                    nextTick.what = CODE_START_TIMER;
                    this.sendMessageDelayed(nextTick, 500);
                    break;
                case CODE_STOP_TIMER:
                    removeMessages(CODE_START_TIMER);
                    break;
            }
        };
    };
    public void setStyle(int style) {
        mCurrentStyle = style;
    }
    public void setDotColor(int color) {
        mPaint.setColor(color);
    }

    public void setPulling(boolean pulling) {
        isPulling = pulling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // centerY holds the full height and is halved at each drawCircle, so the dots sit on the
        // vertical midline.
        int middle = this.getWidth() / 2;
        int centerY = this.getHeight();
        for (int i = 0; i < this.num; i++) {
            if (isPulling) {
                if (state == i) {
                    // 高亮色
                    if (mCurrentStyle == LIGHT_STYLE) {
                        mPaint.setColor(Color.parseColor(HIGHLIGHT_DOT_COLOR_LIGHT));
                    } else {
                        mPaint.setColor(Color.parseColor(HIGHLIGHT_DOT_COLOR_DARK));
                    }
                    // The alpha is set after setColor because a parsed six-digit color is fully
                    // opaque; reversing the order would draw opaque dots.
                    mPaint.setAlpha(HIGHLIGHT_DOT_ALPHA); // 80%透明度
                } else {
                    // 常规色
                    mPaint.setColor(Color.parseColor(COMMON_DOT_COLOR));
                    mPaint.setAlpha(COMMON_DOT_ALPHA); // 10%透明度
                }
            } else {
                // 常规色
                mPaint.setColor(Color.parseColor(COMMON_DOT_COLOR));
                mPaint.setAlpha(COMMON_DOT_ALPHA); // 10%透明度
            }
            // With num = 3, num / 2 = 1. Dot 0 sits at middle − (2·mRadius + interCircleWidth) and
            // dot 2 at middle plus the same amount, which is 10 dp from the center with the 2.5 dp
            // radius and 5 dp gap. That leaves a 5 dp gap between the edges of neighbouring dots.
            if (i < this.num / 2) {
                canvas.drawCircle(middle - (Math.abs(i - this.num / 2) + 1) * mRadius - Math.abs(i - this.num / 2) * interCircleWidth, centerY / 2.0F, mRadius, mPaint); // 左边的圆
            } else if (i == this.num / 2) {
                canvas.drawCircle(middle, centerY / 2.0F, mRadius, mPaint); // 中间的圆点
            } else {
                canvas.drawCircle(middle + (Math.abs(i - this.num / 2) + 1) * mRadius + Math.abs(i - this.num / 2) * interCircleWidth, centerY / 2.0F, mRadius, mPaint); // 右边的圆
            }
        }
        // Advances on every draw, whether pulling or not: 0→1→2→3, and then 3 % 3 = 0.
        if (this.state < 3) {
            this.state += 1;
        } else {
            this.state %= 3;
        }
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

}
