/*
 * Red badge with white, bold, centered text. It is drawn as a 13 dp circle for empty or
 * one-character text and as a pill around longer text. onMeasure computes the text and background
 * rectangles, the center point and the font metrics that onDraw then uses. A new text from setText
 * therefore changes the size and layout only after the next measure pass.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.brivirel.webviewapp.util.DimensionUtil;

public class TabBadge extends View {
    private static final int DEFAULT_BADGE_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFE61609;
    private Paint mBadgeBackgroundPaint;
    private TextPaint mBadgeTextPaint;
    /**
     * mTextRect holds the measured text size, and mBackgroundRect holds the badge bounds starting
     * at the origin.
     */
    private RectF mTextRect;
    private RectF mBackgroundRect;
    private PointF mCenter;
    private String mBadgeText;

    private int mBadgePadding;

    /**
     * Set only in onMeasure when the text is non-empty, and onDraw reads it only in that case.
     */
    private Paint.FontMetrics mBadgeTextFontMetrics;

    public TabBadge(Context context) {
        super(context);
        mBadgeBackgroundPaint = new Paint();
        mBadgeTextPaint = new TextPaint();
        mTextRect = new RectF();
        mBackgroundRect = new RectF();
        mCenter = new PointF();
        mBadgeText = "";
        init();
    }

    private void init() {
        mBadgeTextPaint.setAntiAlias(true);
        mBadgeTextPaint.setSubpixelText(true);
        mBadgeTextPaint.setFakeBoldText(true);
        mBadgeTextPaint.setTextSize(DimensionUtil.dp2px(getContext(), 11.0F));
        mBadgeTextPaint.setColor(DEFAULT_BADGE_TEXT_COLOR);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);

        mBadgeBackgroundPaint.setAntiAlias(true);
        mBadgeBackgroundPaint.setStyle(Paint.Style.FILL);
        mBadgeBackgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);

        mBadgePadding = DimensionUtil.dp2px(getContext(), 2.0F);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translation Z of 1000 lifts the badge above siblings with lower elevation, so it
            // draws over the tab content on API 21 and later.
            setTranslationZ(1000);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextRect.left = 0f;
        mTextRect.top = 0f;
        if (TextUtils.isEmpty(mBadgeText)) {
            // 文字为空时text rect宽高均为0
            mTextRect.right = 0f;
            mTextRect.bottom = 0f;
        } else {
            mTextRect.right = mBadgeTextPaint.measureText(mBadgeText);
            mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
            mTextRect.bottom = mBadgeTextFontMetrics.descent - mBadgeTextFontMetrics.ascent;
        }

        // Empty or one-character text gets a fixed 13 dp square, which onDraw renders as a circle.
        // For longer text, e.g. "99" measuring w px, the width is w + 4 dp (2 dp padding on each
        // side) and the height is the font's ascent-to-descent height.
        if (TextUtils.isEmpty(mBadgeText) || mBadgeText.length() == 1) {
            mBackgroundRect.left = 0f;
            mBackgroundRect.top = 0f;
            mBackgroundRect.right = DimensionUtil.dp2px(getContext(), 13.0F);
            mBackgroundRect.bottom = DimensionUtil.dp2px(getContext(), 13.0F);
        } else {
            mBackgroundRect.left = 0f;
            mBackgroundRect.top = 0f;
            mBackgroundRect.right = mTextRect.width() + mBadgePadding * 2;
            mBackgroundRect.bottom = mTextRect.height();
        }
        mCenter.x = (mBackgroundRect.width()) / 2f;
        mCenter.y = mBackgroundRect.height() / 2f;
        setMeasuredDimension((int)mBackgroundRect.width(), (int)mBackgroundRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side, so a long-text badge has fully round ends and the square case
        // becomes a circle of radius 6.5 dp.
        float cornerRadius =
            mBackgroundRect.width() > mBackgroundRect.height()
            ? mBackgroundRect.height() / 2f : mBackgroundRect.width() / 2f;
        if (TextUtils.isEmpty(mBadgeText) || mBadgeText.length() == 1) {
            canvas.drawCircle(mCenter.x, mCenter.y, cornerRadius, mBadgeBackgroundPaint);
        } else {
            canvas.drawRoundRect(mBackgroundRect, cornerRadius, cornerRadius, mBadgeBackgroundPaint);
        }
        if (!TextUtils.isEmpty(mBadgeText)) {
            // Baseline that centers the font's top-to-bottom box inside the background. For
            // example, top −12, bottom 3 and a 13 px tall rect give (13 + 12 − 3) / 2 = 11.
            float half =
                (mBackgroundRect.bottom + mBackgroundRect.top
                        - mBadgeTextFontMetrics.bottom - mBadgeTextFontMetrics.top) / 2f;
            canvas.drawText(mBadgeText, mCenter.x, half, mBadgeTextPaint);
        }
    }

    /**
     * Only stores the text; no relayout or redraw is requested here.
     */
    public void setText(String text) {
        mBadgeText = text;
    }
}
