/*
 * Adjusts the padding and background of preference rows for card-style lists. The constructor
 * decides once whether the row uses card style. On each bind, onBindViewHolder sets horizontal
 * padding: from marginStart in card style, otherwise from phone or pad dimension resources. For a
 * ListCardView row it then calls setListBackground and adds the card's extra top and bottom
 * padding. setListBackground picks corner rounding, divider visibility and a reused background
 * drawable from getCardType(), and hands any other view type to the superclass.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceViewHolder;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.VComponentProxyAccessor;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.hybrid.R;

public class CustomPreference extends VivoPreference {

    /**
     * Read once when the class loads and shared by every instance and subclass; it selects the pad
     * margin resources when card style is off.
     */
    protected static final boolean isPadDevice = com.torviria.core.shape.ResultCallback.isPad();

    /**
     * Subclasses such as the drop-down row read this in their own constructors, after the super
     * constructor has set it.
     */
    protected final boolean isCardStyle;

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Fixed at construction: card style needs RomVersionUtils.getRomVersion(context) to be at least 15 and isCardGroup()
        // to be true. Later changes to either are not picked up.
        isCardStyle = RomVersionUtils.getRomVersion(context) >= 15.0f && isCardGroup();
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        // The two-argument form resolves the default style from the theme's preferenceStyle
        // attribute, falling back to the platform attribute, so XML-inflated rows get the themed
        // preference style.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle,
                android.R.attr.preferenceStyle));
    }

    public CustomPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // 获取用户设置的上下内边距
        int paddingTop, paddingBottom;
        // For a ListCardView the live padding already includes the extra card padding, so reading
        // it would add cardPaddingTop and cardPaddingBottom again on every rebind. The user padding
        // excludes them.
        if (holder.itemView instanceof ListCardView) {
            ListCardView v = (ListCardView) holder.itemView;
            paddingTop = v.getUserPaddingTop();
            paddingBottom = v.getUserPaddingBottom();
        } else {
            paddingTop = holder.itemView.getPaddingTop();
            paddingBottom = holder.itemView.getPaddingBottom();
        }
        if (isCardStyle) {
            // Card style uses marginStart on both left and right, so the row's horizontal padding
            // is symmetric.
            holder.itemView.setPadding(marginStart, paddingTop, marginStart, paddingBottom);
        } else {
            // 设置标准模式左右边距
            int leftMargin, rightMargin;
            if (isPadDevice) {
                leftMargin = R.dimen.pad_preference_left_margin;
                rightMargin = R.dimen.pad_preference_right_margin;
            } else {
                leftMargin = R.dimen.preference_left_margin;
                rightMargin = R.dimen.preference_right_margin;
            }
            // Resource ids are chosen first and only resolved to pixels here; the top and bottom
            // values read above pass through unchanged.
            int left = context.getResources().
                    getDimensionPixelSize(leftMargin);
            int right = context.getResources().
                    getDimensionPixelSize(rightMargin);
            holder.itemView.setPadding(left, paddingTop, right, paddingBottom);
        }
        // Must come after setPadding, which on a ListCardView stores the user padding that
        // cardPaddingTop and cardPaddingBottom are then added to.
        if (holder.itemView instanceof ListCardView) {
            setListBackground(itemView, isSelectable());
            ListCardView v = (ListCardView) holder.itemView;
            // Example: user top padding 8 and cardPaddingTop 12 give a live top padding of 20, and
            // the next bind reads 8 again, so the total stays 20 instead of growing.
            v.increasePaddingTop(cardPaddingTop);
            v.increasePaddingBottom(cardPaddingBottom);
        }
    }

    @Override
    public void setListBackground(View view, boolean isQuickLauncherCustom) {
        if (view instanceof ListCardView) {
            ListCardView lcv = (ListCardView) view;
            // The card type drives everything below, and it is saved to lastCardType at the end
            // for any ListCardView, including the -1 case.
            int newShapeType = getCardType();
            // -1 means no card shape. A selectable item gets the list selector, tinted with
            // itemClickBackground when itemClickBackground is nonzero. A non-selectable one loses
            // its background.
            if (newShapeType == -1) {
                if (itemClickBackground != 0 && isQuickLauncherCustom) {
                    lcv.showListItemSelector(itemClickBackground);
                } else if (!isQuickLauncherCustom) {
                    ViewCompat.setBackground(lcv, null);
                } else {
                    lcv.showListItemSelector();
                }
            } else {
                // Type 1 rounds all four corners, type 2 only the top two, type 3 only the bottom
                // two, and any other value none.
                switch (newShapeType) {
                    case 1:
                        lcv.setCornerRadius(cardRadius, true, true, true, true);
                        break;
                    case 2:
                        lcv.setCornerRadius(cardRadius, true, true, false, false);
                        break;
                    case 3:
                        lcv.setCornerRadius(cardRadius, false, false, true, true);
                        break;
                    default:
                        lcv.setCornerRadius(cardRadius, false, false, false, false);
                        break;
                }
                // Types 1 and 3, the ones with rounded bottom corners, never show the card
                // divider; other types follow cardDividerShow, and dividerLineShow selects the
                // half-width line.
                if (newShapeType == 1 || newShapeType == 3) {
                    lcv.showDividerLine(false, dividerLineShow);
                } else {
                    lcv.showDividerLine(cardDividerShow, dividerLineShow);
                }
                // backgroundDrawable is created on first use and reused; later calls only update its
                // shape, radius and colors.
                if (backgroundDrawable == null) {
                    backgroundDrawable = VComponentProxyAccessor.
                            createBackgroundDrawable(context, newShapeType, true);
                }
                // updateColors runs before the overrides below, so a nonzero cardBackground or
                // itemClickBackground replaces the theme color, while zero keeps the theme value.
                backgroundDrawable.setShapeType(newShapeType);
                backgroundDrawable.setRadius(cardRadius);
                backgroundDrawable.setAnimateOnState(isQuickLauncherCustom);
                backgroundDrawable.updateColors(context);
                if (cardBackground != 0) { // 卡片颜色
                    backgroundDrawable.setFillColor(ColorStateList.valueOf(cardBackground));
                }
                if (itemClickBackground != 0) { // 点击反馈色
                    backgroundDrawable.setPressColor(ColorStateList.valueOf(itemClickBackground));
                }
                view.setBackground(backgroundDrawable);
                if (dividerLineColor != 0) { // 分隔线颜色
                    lcv.setDividerLineColor(dividerLineColor);
                }
            }
            lastCardType = newShapeType;
        } else {
            // Rows that are not a ListCardView get the superclass background handling unchanged.
            super.setListBackground(view, isQuickLauncherCustom);
        }
    }
}
