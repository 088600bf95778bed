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

/**
 * Pads the item view by style, and when that view is a ListCardView also sets its card background,
 * corners and divider.
 */
public class CustomPreference extends VivoPreference {

    protected static final boolean isPadDevice = com.torviria.core.shape.ResultCallback.isPad();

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
        // it would add V and W again on every rebind. The user padding excludes them.
        if (holder.itemView instanceof ListCardView) {
            ListCardView v = (ListCardView) holder.itemView;
            paddingTop = v.getUserPaddingTop();
            paddingBottom = v.getUserPaddingBottom();
        } else {
            paddingTop = holder.itemView.getPaddingTop();
            paddingBottom = holder.itemView.getPaddingBottom();
        }
        if (isCardStyle) {
            // Only the left and right padding change; the top and bottom keep the user values.
            holder.itemView.setPadding(w, paddingTop, w, paddingBottom);
        } else {
            // 设置标准模式左右边距
            int leftMargin, rightMargin;
            if (isPadDevice) {
                // These are resource ids; they are turned into pixels below.
                leftMargin = R.dimen.pad_preference_left_margin;
                rightMargin = R.dimen.pad_preference_right_margin;
            } else {
                leftMargin = R.dimen.preference_left_margin;
                rightMargin = R.dimen.preference_right_margin;
            }
            int left = context.getResources().
                    getDimensionPixelSize(leftMargin);
            int right = context.getResources().
                    getDimensionPixelSize(rightMargin);
            holder.itemView.setPadding(left, paddingTop, right, paddingBottom);
        }
        // Must come after setPadding, which on a ListCardView stores the user padding that V and W
        // are then added to.
        if (holder.itemView instanceof ListCardView) {
            setListBackground(c, isSelectable());
            ListCardView v = (ListCardView) holder.itemView;
            v.increasePaddingTop(V);
            v.increasePaddingBottom(W);
        }
    }

    @Override
    public void setListBackground(View view, boolean isQuickLauncherCustom) {
        if (view instanceof ListCardView) {
            ListCardView lcv = (ListCardView) view;
            int newShapeType = getCardType();
            // -1 means no card shape. A selectable item gets the list selector, tinted with E when
            // E is nonzero. A non-selectable one loses its background.
            if (newShapeType == -1) {
                if (E != 0 && isQuickLauncherCustom) {
                    lcv.showListItemSelector(E);
                } else if (!isQuickLauncherCustom) {
                    ViewCompat.setBackground(lcv, null);
                } else {
                    lcv.showListItemSelector();
                }
            } else {
                // Shape 1 rounds all four corners, 2 only the top, 3 only the bottom, and any
                // other value none.
                switch (newShapeType) {
                    case 1:
                        lcv.setCornerRadius(Z, true, true, true, true);
                        break;
                    case 2:
                        lcv.setCornerRadius(Z, true, true, false, false);
                        break;
                    case 3:
                        lcv.setCornerRadius(Z, false, false, true, true);
                        break;
                    default:
                        lcv.setCornerRadius(Z, false, false, false, false);
                        break;
                }
                // Shapes 1 and 3 round the bottom corners, so they never show a divider.
                if (newShapeType == 1 || newShapeType == 3) {
                    lcv.showDividerLine(false, ac);
                } else {
                    lcv.showDividerLine(ab_2, ac);
                }
                // d is created on first use and reused; later calls only update its shape, radius
                // and colors.
                if (d == null) {
                    d = VComponentProxyAccessor.
                            createBackgroundDrawable(context, newShapeType, true);
                }
                d.setShapeType(newShapeType);
                d.setRadius(Z);
                d.setAnimateOnState(isQuickLauncherCustom);
                d.updateColors(context);
                if (F != 0) { // 卡片颜色
                    d.setFillColor(ColorStateList.valueOf(F));
                }
                if (E != 0) { // 点击反馈色
                    d.setPressColor(ColorStateList.valueOf(E));
                }
                view.setBackground(d);
                if (G != 0) { // 分隔线颜色
                    lcv.setDividerLineColor(G);
                }
            }
            // Records the applied shape, including -1.
            X = newShapeType;
        } else {
            super.setListBackground(view, isQuickLauncherCustom);
        }
    }
}
