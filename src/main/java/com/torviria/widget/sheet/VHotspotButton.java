/*
 * A RelativeLayout that inflates the hotspot button layout into itself, keeps its button_icon
 * ImageView, and routes every background change to that icon, so the outer layout itself is not
 * painted. Each constructor stores the context before calling init, because init inflates with it.
 * Accessibility services see the view as a Button.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torviria.core.shape.ApiFeature;
import com.torviria.core.shape.ColorTintUtils;

public class VHotspotButton extends RelativeLayout {

    private ImageView mButtonIcon;
    /**
     * Kept only so init can get a LayoutInflater.
     */
    private Context mContext;

    public VHotspotButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public VHotspotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public VHotspotButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public VHotspotButton(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Inflating with this as the root attaches the layout to the button, so mContentView is the
     * button itself. The color tint is applied to the whole inflated tree. On Android Q and later,
     * force-dark is disabled on the icon so the system dark mode does not recolor it.
     */
    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(this.mContext);
        View mContentView = mInflater.inflate(R.layout.torviria_sheet_hotspot_button_rom14_0, this);
        mButtonIcon = mContentView.findViewById(R.id.button_icon);
        ColorTintUtils.applyColorTint(mContentView);
        ApiFeature.applyFeature(mButtonIcon, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mButtonIcon.setForceDarkAllowed(false);
        }
    }

    /**
     * The three background overrides forward to mButtonIcon once init has assigned it; before
     * that they fall back to this layout.
     */
    @Override
    public void setBackgroundResource(int resId) {
        // The View constructor applies a background attribute before the subclass constructor runs
        // init, so this null branch handles those early calls.
        if (mButtonIcon == null) {
            super.setBackgroundResource(resId);
            return;
        }
        mButtonIcon.setBackgroundResource(resId);
    }

    @Override
    public void setBackground(Drawable background) {
        if (mButtonIcon == null) {
            super.setBackground(background);
            return;
        }
        mButtonIcon.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mButtonIcon == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        mButtonIcon.setBackgroundDrawable(background);
    }

    public ImageView getButtonIcon() {
        return mButtonIcon;
    }

    /**
     * Reporting the Button class name makes screen readers announce a button instead of a generic
     * layout.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Button.class.getName());
    }
}
