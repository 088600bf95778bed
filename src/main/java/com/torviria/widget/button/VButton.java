package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Rounded button: a text view centred in a frame whose background is drawn either as an outline
 * (DRAW_TYPE_STROKE) or filled (DRAW_TYPE_FILL). Colours follow the theme's accent colour until one
 * is set or setFollowColor(false) is called.
 */
public class VButton extends FrameLayout {

    public static final int DRAW_TYPE_STROKE = 0;
    public static final int DRAW_TYPE_FILL = 1;
    public static final int DRAW_TYPE_TEXT = 2;

    private final TextView mTextView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mDrawType = DRAW_TYPE_STROKE;
    private int mStrokeColor;
    private int mFillColor;
    private int mStrokeWidth;
    private float mFillet;
    private final float mDefaultFillet;
    private boolean mFollowColor = true;
    private boolean mFollowFillet = true;
    private final int mThemeColor;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mThemeColor = a.getColor(0, Color.parseColor("#FF456FFF"));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mDefaultFillet = 12 * density;
        mFillet = mDefaultFillet;
        mStrokeWidth = Math.round(density);
        mStrokeColor = mThemeColor;
        mFillColor = mThemeColor;
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setMaxLines(2);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextColor(mThemeColor);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = Math.round(12 * density);
        mTextView.setPadding(padding, 0, padding, 0);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A layout's android:text is the button's word.
        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = t.getText(0);
        t.recycle();
        if (text != null) {
            setText(text);
        }
        setMinimumHeight(Math.round(36 * density));
        setClickable(true);
        updateBackground();
    }

    public TextView getButtonTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
        setContentDescription(text);
    }

    public void setTextColor(int color) {
        mFollowColor = false;
        mTextView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        mFollowColor = false;
        mTextView.setTextColor(colors);
    }

    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    public void setMaxLines(int maxLines) {
        mTextView.setMaxLines(maxLines);
    }

    /** Caps the button's text width; longer text is cut with an ellipsis. */
    public void setMaxWidth(int maxWidth) {
        mTextView.setMaxWidth(maxWidth);
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }

    /** Weight in tens (70 is bold, 40 regular), applied where the platform has weighted typefaces. */
    public void setFontWeight(int weight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Math.max(1, Math.min(1000, weight * 10)), false));
        } else {
            mTextView.setTypeface(weight >= 60 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void setDrawType(int drawType) {
        mDrawType = drawType;
        if (mFollowColor) {
            mTextView.setTextColor(drawType == DRAW_TYPE_FILL ? Color.WHITE : mThemeColor);
        }
        updateBackground();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        updateBackground();
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        updateBackground();
    }

    public void setFillColor(int color) {
        mFillColor = color;
        updateBackground();
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** Draws the given drawable as the button's background in place of the outline or fill. */
    public void setIcon(int drawableResId) {
        setBackground(getContext().getDrawable(drawableResId));
    }

    public void setFillet(float radius) {
        mFollowFillet = false;
        mFillet = radius;
        updateBackground();
    }

    /** true: stroke, fill and text take the theme's accent colour again. */
    public void setFollowColor(boolean follow) {
        mFollowColor = follow;
        if (follow) {
            mStrokeColor = mThemeColor;
            mFillColor = mThemeColor;
            mTextView.setTextColor(mDrawType == DRAW_TYPE_FILL ? Color.WHITE : mThemeColor);
        }
        updateBackground();
    }

    /** true: the corner radius goes back to the default one. */
    public void setFollowFillet(boolean follow) {
        mFollowFillet = follow;
        if (follow) {
            mFillet = mDefaultFillet;
        }
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextView.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void updateBackground() {
        mBackground.setCornerRadius(mFillet);
        if (mDrawType == DRAW_TYPE_FILL) {
            mBackground.setColor(mFillColor);
            mBackground.setStroke(0, Color.TRANSPARENT);
        } else if (mDrawType == DRAW_TYPE_STROKE) {
            mBackground.setColor(Color.TRANSPARENT);
            mBackground.setStroke(mStrokeWidth, mStrokeColor);
        } else {
            mBackground.setColor(Color.TRANSPARENT);
            mBackground.setStroke(0, Color.TRANSPARENT);
        }
        setBackground(mBackground);
    }
}
