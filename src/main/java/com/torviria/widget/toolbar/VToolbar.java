package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torviria.core.shape.NightModeUtils;

/**
 * Title bar: a navigation button, a title (at the start or centred), icon menu items at the end,
 * a divider under it and a blurred background whose opacity follows the content's scroll
 * (setVToolbarBlureAlpha). setNavigationIcon takes a drawable resource or one of the bar's own icon
 * types (a number below the resource id range, such as 3859), which draw the back arrow.
 */
public class VToolbar extends FrameLayout {

    private final View mBlurBackground;
    private final LinearLayout mBar;
    private final ImageButton mNavButton;
    private final TextView mTitleView;
    private final LinearLayout mMenuLayout;
    private final View mDivider;
    private final Menu mMenu;
    private final SparseArray<ImageButton> mMenuItemViews = new SparseArray<>();
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = dp(48);
        setMinimumHeight(dp(56));
        mBlurBackground = new View(context);
        mBlurBackground.setBackgroundColor(Color.WHITE);
        addView(mBlurBackground, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setPadding(dp(4), 0, dp(4), 0);
        mNavButton = new ImageButton(context);
        mNavButton.setBackground(null);
        mNavButton.setVisibility(View.GONE);
        mBar.addView(mNavButton, new LinearLayout.LayoutParams(size, size));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        mTitleView.setPadding(dp(12), 0, dp(12), 0);
        mBar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mBar.addView(mMenuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        addView(mBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56), Gravity.BOTTOM));

        mDivider = new View(context);
        mDivider.setBackgroundColor(0x1F000000);
        mDivider.setVisibility(View.GONE);
        addView(mDivider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));
        mMenu = new PopupMenu(context, this).getMenu();
    }

    public boolean isApplyGlobalTheme() {
        return NightModeUtils.isApplyGlobalTheme(getContext());
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    /** Shows or hides the title (it keeps its place in the bar). */
    public void setHighlightVisibility(boolean visible) {
        mTitleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleTextSize(int unit, float size) {
        mTitleView.setTextSize(unit, size);
    }

    public void setTitleTypeface(Typeface typeface) {
        mTitleView.setTypeface(typeface);
    }

    /** true: the title is centred in the bar; false: it starts after the navigation button. */
    public void showInCenter(boolean center) {
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | (center ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    public void setTitleDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opacity (0..1) of the bar's background, so content scrolled under it shows through less. */
    public void setVToolbarBlureAlpha(float alpha) {
        mBlurBackground.setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }

    public void setNavigationIcon(int icon) {
        mNavButton.setImageDrawable(isResourceId(icon) ? getContext().getDrawable(icon) : new BackArrowDrawable(dp(2)));
        mNavButton.setVisibility(View.VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        mNavButton.setOnClickListener(listener);
    }

    public View getNavButtonView() {
        return mNavButton;
    }

    /** Adds an icon menu item with the given id; the view takes that id too. */
    public void addMenuItem(int iconRes, final int itemId) {
        final MenuItem item = mMenu.add(Menu.NONE, itemId, mMenu.size(), null);
        ImageButton view = new ImageButton(getContext());
        view.setId(itemId);
        view.setBackground(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        mMenuItemViews.put(itemId, view);
        mMenuLayout.addView(view, new LinearLayout.LayoutParams(dp(48), dp(48)));
        updateMenuItem(itemId, iconRes);
    }

    public View getMenuItemView(int itemId) {
        return mMenuItemViews.get(itemId);
    }

    /** Sets the item's icon; 0 leaves the item without one. */
    public void updateMenuItem(int itemId, int iconRes) {
        ImageButton view = mMenuItemViews.get(itemId);
        MenuItem item = mMenu.findItem(itemId);
        if (view == null || item == null) {
            return;
        }
        Drawable icon = iconRes == 0 ? null : getContext().getDrawable(iconRes);
        item.setIcon(icon);
        view.setImageDrawable(icon);
    }

    public void setMenuItemVisibility(int itemId, boolean visible) {
        View view = mMenuItemViews.get(itemId);
        MenuItem item = mMenu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    private static boolean isResourceId(int id) {
        return (id >>> 24) != 0;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The bar's own back icon: a chevron pointing to the start. */
    private static final class BackArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        BackArrowDrawable(int strokeWidth) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        public int getIntrinsicWidth() {
            return 12 * (int) mPaint.getStrokeWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return getIntrinsicWidth();
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            mPath.reset();
            mPath.moveTo(getBounds().left + w * 0.62f, getBounds().top + h * 0.2f);
            mPath.lineTo(getBounds().left + w * 0.32f, getBounds().top + h * 0.5f);
            mPath.lineTo(getBounds().left + w * 0.62f, getBounds().top + h * 0.8f);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
