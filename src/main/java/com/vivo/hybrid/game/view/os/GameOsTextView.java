/*
 * Constructors that receive an attribute set read an optional font weight from the GameOsTextView
 * styleable and pass it to FontUtils.applyTypeface. The context-only constructor skips this, so no
 * typeface is applied to views built that way.
 */
package com.vivo.hybrid.game.view.os;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.utils.font.FontUtils;

/**
 * Applies the Game OS Typeface to a standard TextView.
 */
public class GameOsTextView extends TextView {

    /**
     * Read with getDimensionPixelSize; it stays 0 when the attribute is absent or attrs is null.
     */
    private int mOsFontWeight;

    public GameOsTextView(Context context) {
        super(context);
    }

    public GameOsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOsFont(context, attrs);
    }

    public GameOsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOsFont(context, attrs);
    }

    /**
     * The TypedArray is recycled as soon as the value is read; applyTypeface still runs when attrs
     * is null, with weight 0.
     */
    private void initOsFont(Context context, AttributeSet attrs) {
        TypedArray typedArray;
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameOsTextView);
            if (typedArray != null) {
                mOsFontWeight = typedArray.getDimensionPixelSize(R.styleable.GameOsTextView_osFontWeight, 0);
                typedArray.recycle();
            }
        }
        FontUtils.applyTypeface(mOsFontWeight, this);
    }
}
