/*
 * Shows one non-selectable time entry in a permission-access timeline: a title, a subtitle with
 * how many times access was allowed or denied, and a layered icon whose line segments are sized to
 * the row. Values from setTitleText, setAccessTimes and the line-hidden setters are kept in
 * fields, so they may arrive before or after binding, and onBindViewHolder re-applies them to the
 * new views. A layout-change listener kept in the row's tag calls updateDividerSize when the row
 * height changes, and bind calls it directly if the row is already laid out. Card style widens the
 * icon and controls line visibility and color.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.FontUtils;

/**
 * 权限访问详情时间preference
 */
public class RpkPermissionAccessTimePreference extends CustomPreference {

    private ImageView iconView;
    private TextView titleView;
    private String titleText;
    private TextView subtitleView;
    /**
     * Used only in card style, both in the setters and in updateDividerSize. They are kept so a
     * later bind or resize keeps the choice.
     */
    private boolean topLineHidden;
    private boolean bottomLineHidden;
    private boolean accessAllowed;
    /**
     * A count of 0 shows no subtitle text.
     */
    private int accessCount;

    public RpkPermissionAccessTimePreference(Context context) {
        this(context, null);
    }

    public RpkPermissionAccessTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public RpkPermissionAccessTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        setLayoutResource(R.layout.preference_rpk_permission_access_time);
        setSelectable(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        iconView = (ImageView) holder.findViewById(R.id.image_icon);
        // mutate() keeps this row's size and alpha changes from reaching other views built from
        // the same drawable resource.
        iconView.setImageDrawable(iconView.getDrawable().mutate());
        titleView = (TextView) holder.findViewById(R.id.text_title);
        subtitleView = (TextView) holder.findViewById(R.id.text_subtitle);

        // Re-applies values that may have been set before these views existed.
        setTitleText(titleText);
        titleView.setTypeface(FontUtils.getTypeface(context, 60, 0));
        setAccessTimes(accessCount, accessAllowed);
        subtitleView.setTypeface(FontUtils.getTypeface(context, 60, 0));

        // ROM version 15 and later use their own title and subtitle colors.
        if (RomVersionUtils.getRomVersion(context) >= 15.0F) {
            titleView.setTextColor(context.getColor(R.color.rpk_perm_access_details_time_text_color_rom15));
            subtitleView.setTextColor(context.getColor(R.color.rpk_perm_access_details_perm_result_text_color_rom15));
        }

        if (isCardStyle) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            int width = context.getResources().getDimensionPixelSize(R.dimen.rpk_perm_access_details_time_item_icon_width_rom15);
            // Card style takes the icon width from a dedicated dimension resource.
            layoutParams.width = width;
        }

        // Reuses the listener kept in a recycled row's tag and repoints it to this preference, so
        // a row never gets a second listener.
        TimeLayoutListener weakLayoutListenerRef = (TimeLayoutListener) holder.itemView.getTag(R.id.tag_itemLayoutChangeListener);
        if (weakLayoutListenerRef == null) {
            weakLayoutListenerRef = new TimeLayoutListener(this);
            holder.itemView.setTag(R.id.tag_itemLayoutChangeListener, weakLayoutListenerRef);
            holder.itemView.addOnLayoutChangeListener(weakLayoutListenerRef);
        } else {
            weakLayoutListenerRef.preference = this;
        }

        if (holder.itemView.getHeight() != 0) {
            updateDividerSize(holder.itemView);
        }
    }

    public void setTopLineHidden(boolean topLineHidden) {
        this.topLineHidden = topLineHidden;
        // Before the first bind iconView is null, so only the field is stored and
        // updateDividerSize applies it later. Outside card style the flag has no effect.
        if (isCardStyle && iconView != null) {
            LayerDrawable layerDrawable = (LayerDrawable) iconView.getDrawable();
            GradientDrawable top = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_top);
            top.setAlpha(topLineHidden ? 0 : 255);
        }
    }

    public void setBottomLineHidden(boolean bottomLineHidden) {
        this.bottomLineHidden = bottomLineHidden;
        if (isCardStyle && iconView != null) {
            LayerDrawable layerDrawable = (LayerDrawable) iconView.getDrawable();
            GradientDrawable bottom = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_bottom);
            bottom.setAlpha(bottomLineHidden ? 0 : 255);
        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setAccessTimes(int times, boolean allow) {
        this.accessCount = times;
        this.accessAllowed = allow;

        if (subtitleView != null) {
            // A count of 0 clears the subtitle. Otherwise the plural resource depends on the allow
            // flag, and the count both picks the plural form and fills it. For example,
            // setAccessTimes(3, false) formats denied_access_time with 3.
            if (times == 0) {
                subtitleView.setText(null);
            } else {
                subtitleView.setText(context.getResources().getQuantityString(allow ? R.plurals.access_time : R.plurals.denied_access_time,
                        times, times));
            }
        }

    }

    /**
     * Gives the top and bottom segments half the row height each, so they meet at the middle: a
     * 120px row gets two 60px segments. The placeholder spans the full height. It reads iconView,
     * so it only runs after a bind.
     */
    void updateDividerSize(View view) {
        int height = view.getHeight();

        LayerDrawable layerDrawable = (LayerDrawable) iconView.getDrawable();
        GradientDrawable topDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_top);
        GradientDrawable bottomDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_bottom);
        GradientDrawable dotDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_dot);
        GradientDrawable placeholderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_placeholder);
        int width = topDrawable.getIntrinsicWidth();
        // Integer division: an odd height such as 121 gives 60 + 60.
        int topHeight = height / 2;
        int bottomHeight = height / 2;
        topDrawable.setSize(width, topHeight);
        bottomDrawable.setSize(bottomDrawable.getIntrinsicWidth(), bottomHeight);
        if (isCardStyle) {
            topDrawable.setAlpha(topLineHidden ? 0 : 255);
            bottomDrawable.setAlpha(bottomLineHidden ? 0 : 255);
            int color = context.getColor(R.color.rpk_perm_access_details_list_item_icon_vline_color_rom15);
            topDrawable.setColor(color);
            bottomDrawable.setColor(color);
        } else {
            // Outside card style the dot layer is hidden.
            dotDrawable.setAlpha(0);
        }
        placeholderDrawable.setSize(placeholderDrawable.getIntrinsicWidth(), height);
    }

    private static final class TimeLayoutListener implements View.OnLayoutChangeListener {
        RpkPermissionAccessTimePreference preference;

        TimeLayoutListener(RpkPermissionAccessTimePreference preference) {
            this.preference = preference;
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a change in height resizes the segments.
            if ((bottom - top) != (oldBottom - oldTop)) {
                preference.updateDividerSize(view);
            }
        }
    }

}
