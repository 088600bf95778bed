/*
 * Builds a bottom tab bar as a vertical LinearLayout that holds a one-pixel border line above a
 * horizontal row of equally weighted tabs. setUp turns a TabBarStyle's list of TabItems into Tab
 * objects. Each Tab is paired with a DefaultTabView whose click comes back to this view's onClick,
 * which updates the selection and then notifies the TabClickListener. mTabs and the container's
 * children are kept in the same order, so an index means the same tab in getTab and in setSelect.
 * Later calls change colors, items, red dots and badges by index, and DefaultTabView places its
 * icon, title and dot or badge by hand.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.brivirel.webviewapp.util.DimensionUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBarView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "TabBarView";

    public static final int BORDER_STYLE_WHITE = 1;
    public static final int BORDER_STYLE_BLACK = 2;
    public static final int CONTAINER_PADDING = 6;
    /**
     * Holds the tab views; its child order matches mTabs because addTab appends to both and
     * removeAllTabs clears both.
     */
    private final LinearLayout mTabContainer;
    /**
     * One-pixel strip above the tabs; setBorderStyle changes only its background color.
     */
    private final ImageView mBorderLine;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private TabClickListener mOnTabClickListener;

    public TabBarView(Context context) {
        this(context, null);
    }

    /**
     * The border line is added before the container, so it is drawn above the tabs; the black
     * border style is the default.
     */
    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mBorderLine = new ImageView(context);
        mBorderLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                1));
        addView(mBorderLine);

        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(HORIZONTAL);
        mTabContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Height 0 with weight 1 lets the row fill all the height left over after the one-pixel
        // border.
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                0);
        containerLayoutParams.weight = 1;
        mTabContainer.setLayoutParams(containerLayoutParams);
        mTabContainer.setPadding(DimensionUtil.dpToPx(context, CONTAINER_PADDING),
                0,
                DimensionUtil.dpToPx(context, CONTAINER_PADDING),
                0);
        addView(mTabContainer);
        setBorderStyle(BORDER_STYLE_BLACK);
    }

    public void setOnTabClickListener(TabClickListener onTabClickListener) {
        this.mOnTabClickListener = onTabClickListener;
    }

    /**
     * Only clicks from a DefaultTabView with an attached Tab are handled. The selection changes
     * before the listener runs, so the listener already sees the clicked tab as selected.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof DefaultTabView) {
            Tab tab = ((DefaultTabView) v).getTab();
            if (tab != null) {
                setSelect(tab.getIndex());
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabClick(tab.getIndex(), tab);
                }
            }
        }
    }

    /**
     * A null style returns before anything changes, including the background. A null or empty item
     * list clears every tab. Otherwise the old tabs are dropped, one Tab is built per item with
     * its list position as index, all tabs share one ColorStateList, and the first tab is
     * selected.
     */
    public void setUp(TabBarStyle style, String mBasePath) {
        if (style == null) {
            return;
        }
        setBackgroundColor(style.getBackgroundColor());
        List<TabItem> items = style.getItems();
        if (items == null || items.isEmpty()) {
            removeAllTabs();
        } else {
            ColorStateList colorStateList = createColorStateList(style.getNormalColor(),
                    style.getSelectedColor());
            removeAllTabs();
            for (int i = 0; i < items.size(); i++) {
                TabItem item = items.get(i);
                Tab tab = newTab();
                tab.tabBar = this;
                tab.setIndex(i);
                tab.setTitle(item.getText());
                tab.setTitleColor(colorStateList);
                tab.setIcon(item.getIconPath(), item.getSelectedIconPath(), mBasePath);
                this.addTab(tab);
            }
            setSelect(0);
        }
    }

    private void removeAllTabs() {
        mTabs.clear();
        mTabContainer.removeAllViews();
    }

    // Selected state uses selectedColor, every other state falls back to normalColor.
    private ColorStateList createColorStateList(int normalColor, int selectedColor) {
        // Order matters: ColorStateList uses the first entry whose state set matches, and the
        // empty set matches every state, so it has to come last.
        int[][] states = new int[][]{
                SELECTED_STATE_SET,
                EMPTY_STATE_SET
        };
        int[] colors = new int[]{
                selectedColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The Tab constructor is private, so tabs are created only here. attach links the view back to
     * its Tab so that onClick can find the Tab from the clicked view.
     */
    private Tab newTab() {
        Tab tab = new Tab();
        tab.tabBar = this;
        tab.tabView = new DefaultTabView(getContext());
        tab.tabView.attach(tab);
        tab.tabView.setClickable(true);
        tab.tabView.setOnClickListener(this);
        return tab;
    }

    public void addTab(Tab tab) {
        mTabs.add(tab);
        mTabContainer.addView(tab.tabView, createLayoutParamsForTab());
    }

    /**
     * Width 0 and weight 1 split the row width equally, so four tabs in 400 px of content width
     * get 100 px each.
     */
    private LayoutParams createLayoutParamsForTab() {
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        return layoutParams;
    }

    /**
     * Every child's selected flag is rewritten, so at most the tab at index ends up selected. An
     * index at or past the child count leaves the current selection alone. A negative index passes
     * the check and deselects every tab.
     */
    public void setSelect(int index) {
        int count = mTabContainer.getChildCount();
        if (index < count) {
            for (int i = 0; i < count; i++) {
                View tab = mTabContainer.getChildAt(i);
                tab.setSelected(i == index);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored because getTab returns null for them; showing the dot
     * replaces any badge.
     */
    public void showTabbarRedDot(int index) {
        Tab tab = getTab(index);
        if (tab != null) {
            tab.tabView.showRedDot();
        }
    }

    public void hideTabbarRedDot(int index) {
        Tab tab = getTab(index);
        if (tab != null) {
            tab.tabView.hideRedDot();
        }
    }

    /**
     * Setting a badge replaces any red dot that is showing.
     */
    public void setTabbarBadge(int index, String text) {
        Tab tab = getTab(index);
        if (tab != null) {
            tab.tabView.setBadge(text);
        }
    }

    public void removeTabbarBadge(int index) {
        Tab tab = getTab(index);
        if (tab != null) {
            tab.tabView.removeBadge();
        }
    }

    /**
     * The border changes only for "white" or "black", in any letter case; any other value, null
     * included, keeps the current line color. Each tab gets its own new ColorStateList with the
     * same colors.
     */
    public void setTabBarStyle(int normalColor, int selectedColor, int backgroundColor, String
            borderColor) {
        setBackgroundColor(backgroundColor);
        if ("white".equalsIgnoreCase(borderColor)) {
            setBorderStyle(TabBarView.BORDER_STYLE_WHITE);
        } else if ("black".equalsIgnoreCase(borderColor)) {
            setBorderStyle(TabBarView.BORDER_STYLE_BLACK);
        }
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTitleColor(createColorStateList(normalColor, selectedColor));
        }
    }

    /**
     * Unlike the other per-index setters, a missing tab here is logged. The layout is requested
     * because the new title and icon can change the tab's size.
     */
    public void setTabBarItem(int index, String text, String iconPath, String selectedIconPath,
                              String mBasePath) {
        Tab tab = getTab(index);
        if (tab != null) {
            tab.setTitle(text);
            tab.setIcon(iconPath, selectedIconPath, mBasePath);
            tab.tabView.requestLayout();
        } else {
            Log.e(TAG, "setTabBarItem fail index=" + index);
        }
    }

    /**
     * Returns null instead of throwing for negative indexes and for indexes at or past the tab
     * count.
     */
    public Tab getTab(int index) {
        if (index >= 0 && index < mTabs.size()) {
            return mTabs.get(index);
        }
        return null;
    }

    /**
     * Any value other than the two constants leaves the line color unchanged.
     */
    public void setBorderStyle(int style) {
        if (BORDER_STYLE_WHITE == style) {
            mBorderLine.setBackgroundColor(0xffffffff);
        } else if (BORDER_STYLE_BLACK == style) {
            mBorderLine.setBackgroundColor(0x50000000);
        }
    }

    public interface TabClickListener {
        void onTabClick(int index, Tab tab);
    }

    public static final class Tab {
        TabBarView tabBar;
        /**
         * Stays -1 until setUp assigns the tab's list position.
         */
        private int index = -1;
        private DefaultTabView tabView;

        private Tab() {
        }

        /**
         * Each setter does nothing while no view is linked.
         */
        public void setTitle(String text) {
            if (this.tabView != null) {
                tabView.setTitle(text);
            }
        }

        public void setTitleColor(ColorStateList colorStateList) {
            if (this.tabView != null) {
                tabView.setTitleColor(colorStateList);
            }
        }

        public int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }

        void setIcon(String normalIconRes, String selectedIconRes,
                     String mBasePath) {
            if (this.tabView == null) {
                return;
            }
            this.tabView.setIcon(normalIconRes, selectedIconRes, mBasePath);
        }
    }

    /**
     * Immutable holder for one tab's text and icon paths, which setUp reads.
     */
    public static final class TabItem {
        private String text;
        private String iconPath;
        private String selectedIconPath;

        public TabItem(String text, String iconPath, String selectedIconPath) {
            this.text = text;
            this.iconPath = iconPath;
            this.selectedIconPath = selectedIconPath;
        }

        public String getText() {
            return text;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getSelectedIconPath() {
            return selectedIconPath;
        }
    }

    public static final class TabBarStyle {
        private int normalColor;
        private int selectedColor;
        private int backgroundColor;
        private int borderColor;
        private List<TabItem> items;

        public TabBarStyle(int normalColor, int selectedColor, int backgroundColor,
                           int borderColor, List<TabItem> items) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
            this.backgroundColor = backgroundColor;
            this.borderColor = borderColor;
            this.items = items;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public List<TabItem> getItems() {
            return items;
        }
    }

    /**
     * A ViewGroup that positions its children at fixed pixel offsets instead of using layout
     * params. The dot and the badge are not children until showRedDot or setBadge adds them, and
     * at most one of them is attached at a time.
     */
    public static class DefaultTabView extends ViewGroup {
        private SelectImageView mIcon;
        private TextView mTitle;
        private TabDot mDotView;
        private TabBadge mBadgeView;
        private Context mContext;
        private Tab mTab;
        private int iconWidth = 0;
        private int iconPaddingTop = 0;
        private int titlePaddingTop = 0;
        private int titleTextSize = 0;
        private int titleTextSizeBig = 0;
        private boolean mShowIcon = true;

        public DefaultTabView(Context context) {
            super(context);
            mContext = context;
            init(context);
        }

        public void attach(Tab tab) {
            this.mTab = tab;
        }

        public Tab getTab() {
            return mTab;
        }

        /**
         * Pixel sizes are computed once by passing 24, 8, 33, 13 and 16 through dpToPx. The title
         * text size is then set in px units because the value is already in pixels.
         */
        private void init(Context context) {
            iconWidth = DimensionUtil.dpToPx(mContext, 24);
            iconPaddingTop = DimensionUtil.dpToPx(mContext, 8);
            titlePaddingTop = DimensionUtil.dpToPx(mContext, 33);
            titleTextSize = DimensionUtil.dpToPx(mContext, 13);
            titleTextSizeBig = DimensionUtil.dpToPx(mContext, 16);
            mIcon = new SelectImageView(context);
            mTitle = new TextView(context);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            mDotView = new TabDot(context);
            mBadgeView = new TabBadge(context);
            addView(mIcon);
            addView(mTitle);
        }

        /**
         * The icon is forced to an exact square of iconWidth. measure(0, 0) is an UNSPECIFIED
         * spec, so the title, dot and badge take their natural sizes. super.onMeasure sets this
         * view's own size from the specs it was given.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int iconSize = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
            mIcon.measure(iconSize, iconSize);
            mTitle.measure(0, 0);
            mDotView.measure(0, 0);
            mBadgeView.measure(0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * With an icon, the icon is centered horizontally at iconPaddingTop and the title at
         * titlePaddingTop. For example, a width of 100 and an icon of 24 give iconX = 38.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (mShowIcon) {
                int iconY = iconPaddingTop;
                int iconX = (getWidth() - mIcon.getMeasuredWidth()) / 2;
                mIcon.layout(iconX, iconY, iconX + mIcon.getMeasuredWidth(), iconY + mIcon
                        .getMeasuredHeight());
                if (mBadgeView.getParent() == this) {
                    // Centers the badge on the icon's right edge: with iconX 38, icon 24 and a
                    // badge width of 20, badgeX = 38 + 24 - 10 = 52.
                    int badgeX = iconX + mIcon.getMeasuredWidth() - mBadgeView.getMeasuredWidth() /
                            2;
                    int badgeY = iconY;
                    mBadgeView.layout(badgeX, badgeY, badgeX + mBadgeView.getMeasuredWidth(),
                            badgeY + mBadgeView.getMeasuredHeight());
                } else if (mDotView.getParent() == this) {
                    // The dot's left edge sits on the icon's right edge and its top lines up with
                    // the icon's top.
                    int dotX = iconX + mIcon.getMeasuredWidth();
                    int dotY = iconY;
                    mDotView.layout(dotX, dotY, dotX + mDotView.getMeasuredWidth(), dotY +
                            mDotView.getMeasuredHeight());
                }
                int titleY = titlePaddingTop;
                int titleX = (getWidth() - mTitle.getMeasuredWidth()) / 2;
                mTitle.layout(titleX, titleY, titleX + mTitle.getMeasuredWidth(), titleY + mTitle
                        .getMeasuredHeight());
            } else {
                // Without an icon, the title is centered both ways, and the badge or dot is
                // anchored to the title's right edge with the same arithmetic.
                int titleY = (getHeight() - mTitle.getMeasuredHeight()) / 2;
                int titleX = (getWidth() - mTitle.getMeasuredWidth()) / 2;
                mTitle.layout(titleX, titleY, titleX + mTitle.getMeasuredWidth(), titleY + mTitle
                        .getMeasuredHeight());
                if (mBadgeView.getParent() == this) {
                    int badgeX = titleX + mTitle.getMeasuredWidth() - mBadgeView.getMeasuredWidth()
                            / 2;
                    int badgeY = titleY;
                    mBadgeView.layout(badgeX, badgeY, badgeX + mBadgeView.getMeasuredWidth(),
                            badgeY + mBadgeView.getMeasuredHeight());
                } else if (mDotView.getParent() == this) {
                    int dotX = titleX + mTitle.getMeasuredWidth();
                    int dotY = titleY;
                    mDotView.layout(dotX, dotY, dotX + mDotView.getMeasuredWidth(), dotY +
                            mDotView.getMeasuredHeight());
                }
            }
        }

        public void setTitle(String text) {
            mTitle.setText(text);
        }

        /**
         * onLayout branches on mShowIcon, so a layout is requested. The title uses the 13-unit
         * size when the icon is shown and the 16-unit size when it is not.
         */
        public void setIcon(String normalIconRes, String selectedIconRes, String mBasePath) {
            mIcon.setImagePath(normalIconRes, selectedIconRes, mBasePath);
            mShowIcon = mIcon.shouldBeShown();
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mShowIcon ? titleTextSize :
                    titleTextSizeBig);
            requestLayout();
        }

        /**
         * The getParent check avoids adding the dot twice, since addView throws for a child that
         * already has a parent. The badge is removed first so that only one marker shows.
         */
        public void showRedDot() {
            if (mDotView.getParent() != this) {
                removeView(mBadgeView);
                addView(mDotView);
            }
        }

        public void hideRedDot() {
            removeView(mDotView);
        }

        /**
         * The text is updated even when the badge is already attached; attaching it removes the
         * dot.
         */
        public void setBadge(String text) {
            mBadgeView.setText(text);
            if (mBadgeView.getParent() != this) {
                removeView(mDotView);
                addView(mBadgeView);
            }
        }

        /**
         * The text is cleared before the badge is detached.
         */
        public void removeBadge() {
            mBadgeView.setText("");
            removeView(mBadgeView);
        }

        public void setTitleColor(ColorStateList colorStateList) {
            mTitle.setTextColor(colorStateList);
        }

        @Override
        public void setSelected(boolean selected) {
            // The selected flag is also passed explicitly to the icon, so its state follows the
            // tab's.
            super.setSelected(selected);
            mIcon.setSelected(selected);
        }
    }
}
