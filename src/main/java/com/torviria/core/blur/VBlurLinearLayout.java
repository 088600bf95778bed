/*
 * A LinearLayout that asks BlurHelper to blur what lies behind it, using the configured material
 * and the current night mode. When the blur succeeds, its own background turns transparent, and
 * each child has its blur cleared, is tagged with the blur alpha and gets a transparent tint. When
 * the blur fails, the background captured at construction comes back and child tints are removed.
 * Child backgrounds are recorded on attach for restoreBackground and dropped on detach.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.core.R;
import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.NightModeUtils;

import java.util.HashMap;
import java.util.Map;

public class VBlurLinearLayout extends LinearLayout {
    private Context mContext;
    /**
     * Material id passed to BlurHelper; setMaterial only stores it, so a new value applies on the
     * next blurBackground.
     */
    private int mMaterial = 2;
    // 缓存子 View 的原始背景
    private Map<View, Drawable> childrenBackground = new HashMap<>();

    private boolean mBlurEnabled = BlurHelper.isBlurSupported() && BlurHelper.isBlurAllowed();
    private float mBlurAlpha;
    private Drawable mOriginalBackground;

    public VBlurLinearLayout(Context context) {
        this(context, null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VBlurLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        // Captured after the superclass has applied the XML attributes; this is the background
        // restored when the blur is not applied.
        mOriginalBackground = getBackground();

        // 设置一个空的点击监听
        ColorTintUtils.setClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only children present at attach time are cached; restoreBackground gives any later child
        // a null background, because the map lookup returns null.
        for (int i = 0; i < getChildCount(); i++) {
            final View childView = getChildAt(i);
            childrenBackground.put(childView, childView.getBackground());
        }
        blurBackground();
    }

    public void blurBackground() {
        BlurHelper.applyBlur(this, mMaterial, false, mBlurEnabled, NightModeUtils.isNightMode(mContext), false, new BlurResultListener() {
            @Override
            public void onBlurResult(boolean isBlur) {
                if (isBlur) {
                    BlurHelper.setBlurAlpha(VBlurLinearLayout.this, mBlurAlpha);
                }
                setBackground(isBlur ? new ColorDrawable(Color.TRANSPARENT) : mOriginalBackground);
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    if (isBlur) {
                        BlurHelper.clearBlur(child);
                        ColorTintUtils.setTagValue(child, R.id.tag_child_view_clear_material, true);
                        ColorTintUtils.setTagValue(child, R.id.tag_child_view_material_blur_alpha, mBlurAlpha);
                    }
                    // A fully transparent tint hides child backgrounds behind the blur; null
                    // removes the tint again.
                    ColorTintUtils.setBackgroundTint(child, isBlur ? ColorStateList.valueOf(0x00000000) : null);
                }
            }
        });
    }

    public void setBlurEnabled(final boolean enabled) {
        mBlurEnabled = enabled;
        blurBackground();
    }

    public void setMaterial(final int material) {
        mMaterial = material;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing first lets the blur be rebuilt with the night mode value of the new
        // configuration.
        BlurHelper.clearBlur(this);
        blurBackground();
    }

    public void restoreBackground() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.setBackground(childrenBackground.get(childView));
        }
    }

    public void setBlurAlpha(float alpha) {
        // Stored and tagged on the children; it reaches this layout's own blur only at the next
        // successful blurBackground.
        mBlurAlpha = alpha;
        for (int i = 0; i < getChildCount(); i++) {
            ColorTintUtils.setTagValue(getChildAt(i), R.id.tag_child_view_material_blur_alpha, mBlurAlpha);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        childrenBackground.clear();
    }
}
