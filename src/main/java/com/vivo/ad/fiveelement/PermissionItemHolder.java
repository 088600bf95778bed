/*
 * Builds one permission row as a vertical stack of a larger dark title and a smaller grey
 * description. Each time data is set, it fills both texts from the bound Permission item.
 */
package com.vivo.ad.fiveelement;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.Permission;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Description : adapter holder
 * PackageName : com.vivo.ad.fiveelement
 */
public class PermissionItemHolder extends BaseViewHolder<Permission> {

    private TextView nameView;
    private TextView describeView;
    private LinearLayout container;

    public PermissionItemHolder(Context context) {
        super(context);
    }


    @Override
    protected void bindView() {
        Permission permission = getData();

        // A null item leaves the previous texts in place, which on a recycled row belong to the
        // earlier item.
        if (permission != null) {
            nameView.setText(permission.getTitle());
            describeView.setText(permission.getDescribe());
        }
    }

    @Override
    protected View createView() {
        // Runs inside the BaseViewHolder constructor, so context is the one passed to that
        // constructor.
        if (context == null) {
            return null;
        }

        // Title at 15dip in dark grey, description below it at 11dip in light grey.
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(Color.parseColor("#333333"));

        describeView = new TextView(context);
        describeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        describeView.setTextColor(Color.parseColor("#B2B2B2"));

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(nameView);
        container.addView(describeView);

        int paddingLeft = DisplayUtils.dpToPxByTypedValue(context, 20);
        int paddingTop = DisplayUtils.dpToPxByTypedValue(context, 20);
        int paddingRight = DisplayUtils.dpToPxByTypedValue(context, 38.33f);
        int paddingBottom = DisplayUtils.dpToPxByTypedValue(context, 23);
        // Left and top insets of 20dp are converted to pixels for the screen density; right and
        // bottom padding are zero.
        container.setPadding(paddingLeft, paddingTop, 0, 0);

        return container;
    }
}
