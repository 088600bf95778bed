/*
 * Shows a non-selectable date header row in a permission-access timeline list, with its title in a
 * fixed typeface. In card style it uses the card layout with horizontal margins and only sets the
 * row's top margin: 0 for the first item and 6dp otherwise. Otherwise it sizes the vertical line
 * segments inside a layered icon to the row's height. A layout-change listener kept in the row's
 * tag calls updateDividerSize whenever the row height changes, and onBindViewHolder also calls it
 * directly when the row already has a height.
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

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.FontUtils;

/**
 * 权限访问详情日期preference
 */
public class RpkPermissionAccessDatePreference extends CustomPreference {

    private String title;
    private TextView titleView;
    private ImageView iconView;
    /**
     * True for the first row; it makes the top line segment transparent and removes the card top
     * margin.
     */
    private boolean firstItem;

    public RpkPermissionAccessDatePreference(Context context) {
        this(context, null);
    }

    public RpkPermissionAccessDatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public RpkPermissionAccessDatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        // Makes the row non-selectable, so it does not react to clicks.
        setSelectable(false);
        if (isCardStyle) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.pref_card_def_padding_horizontal);
            setMarginStartAndEnd(padding);
            setLayoutResource(R.layout.preference_rpk_permission_access_date_rom15);
        } else {
            setLayoutResource(R.layout.preference_rpk_permission_access_date);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (TextView) holder.findViewById(R.id.text_title);
        titleView.setText(title);
        titleView.setTypeface(FontUtils.getTypeface(context, 60, 0));
        if (isCardStyle) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (mlp != null) {
                // The first item gets a 0dp top margin and later ones 6dp, converted to pixels.
                mlp.topMargin = DensityUtils.dp2px(context, firstItem ? 0.0F : 6.0F);
            }
        } else {
            iconView = (ImageView) holder.findViewById(R.id.image_icon);
            // mutate() gives this icon its own drawable state, so the size and alpha changes in
            // updateDividerSize do not reach other views built from the same drawable resource.
            iconView.setImageDrawable(iconView.getDrawable().mutate());
            // Recycled row views keep the listener in their tag. Reusing it and repointing its
            // preference avoids adding another listener on each bind, which would also resize on
            // behalf of a stale preference.
            DateLayoutListener weakLayoutListenerRef = (DateLayoutListener) holder.itemView.getTag(R.id.tag_itemLayoutChangeListener);
            if (weakLayoutListenerRef == null) {
                weakLayoutListenerRef = new DateLayoutListener(this);
                holder.itemView.setTag(R.id.tag_itemLayoutChangeListener, weakLayoutListenerRef);
                holder.itemView.addOnLayoutChangeListener(weakLayoutListenerRef);
            } else {
                weakLayoutListenerRef.preference = this;
            }

            // A height of 0 means the row has not been laid out yet, and the listener handles the
            // first layout instead.
            if (holder.itemView.getHeight() != 0) {
                updateDividerSize(holder.itemView);
            }
        }
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
        // 卡片布局，需要刷新
        refresh();
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Splits the row height into a top and a bottom segment around a gap of twice the radius. For
     * example, a 100px row with a 10px radius gives two 40px segments and a 20px gap. The
     * placeholder layer takes the full height so the layer drawable spans the row. It reads
     * iconView, which is only set by a non-card bind.
     */
    void updateDividerSize(View view) {
        int height = view.getHeight();
        int radius = DensityUtils.dp2px(context, 5.0F);
        LayerDrawable layerDrawable = (LayerDrawable) iconView.getDrawable();
        GradientDrawable topDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_top);
        // The first date has nothing above it, so its top segment is made transparent.
        topDrawable.setAlpha(firstItem ? 0 : 255);
        int width = topDrawable.getIntrinsicWidth();
        topDrawable.setSize(width, height / 2 - radius);
        GradientDrawable bottomDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_vline_bottom);
        bottomDrawable.setSize(bottomDrawable.getIntrinsicWidth(), height / 2 - radius);
        GradientDrawable placeholderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_placeholder);
        placeholderDrawable.setSize(placeholderDrawable.getIntrinsicWidth(), height);
    }

    private static final class DateLayoutListener implements View.OnLayoutChangeListener {
        RpkPermissionAccessDatePreference preference;

        DateLayoutListener(RpkPermissionAccessDatePreference preference) {
            this.preference = preference;
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a change in height matters; a move or a width change leaves the segments as
            // they are.
            if ((bottom - top) != (oldBottom - oldTop)) {
                preference.updateDividerSize(view);
            }
        }
    }
}
