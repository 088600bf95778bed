/*
 * Shows a row with a drop-down spinner. Its items, selected index and selection listener are kept
 * in fields, so they can be set before the row is bound and are reapplied on every bind. Each
 * setter saves its value and also pushes it to the spinner once one has been bound.
 * onBindViewHolder finds the spinner again, adjusts its margins and text size in card style, and
 * replays the stored state.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.preference.PreferenceViewHolder;

import com.torviria.widget.spinner.VSpinner;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.DensityUtils;

public class DropDownPreference extends CustomPreference {

    private VSpinner spinner;
    private com.torviria.widget.spinner.OnItemSelectedListener itemSelectedListener;
    private Object[] items;
    private int selectedIndex = -1;

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor path runs initView exactly once: the three-argument form goes through
        // this one, and the two-argument form calls the superclass directly and runs initView
        // itself.
        initView();
    }

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DropDownPreference(Context context) {
        this(context, null);
    }

    private void initView() {
        setLayoutResource(R.layout.drop_down_preference);
        if (isCardStyle) {
            setMarginStartAndEnd(context.getResources()
                    .getDimensionPixelSize(R.dimen.pref_card_def_padding_horizontal));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        spinner = (VSpinner) holder.findViewById(R.id.spinner);
        if (isCardStyle) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    spinner.getLayoutParams();
            lp.topMargin = DensityUtils.dp2px(context, 14.0f);
            lp.bottomMargin = DensityUtils.dp2px(context, 11.0f);
            spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                    .getDimensionPixelSize(R.dimen.global_font_size_13));
        }
        // Items are restored before the index, so the index refers to the newly set adapter.
        if (items != null) {
            setItems(items);
        }
        // -1 means no index has been set, and the spinner keeps its default selection.
        if (selectedIndex != -1) {
            setSelectedIndex(selectedIndex);
        }
        setOnItemSelectedListener(itemSelectedListener);
    }

    public void setOnItemSelectedListener(com.torviria.widget.spinner.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
        if (spinner != null) {
            spinner.setOnSpinnerItemSelectedListener(listener);
        }
    }

    public void setItems(Object... items) {
        // A null array becomes an empty one, so the spinner gets an empty adapter rather than
        // none.
        if (items == null) {
            items = new Object[0];
        }
        this.items = items;
        if (spinner != null) {
            spinner.setAdapter(new com.torviria.widget.spinner.SpinnerAdapter<>(context, items));
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (spinner != null) {
            spinner.setSelectedIndex(index);
        }
    }

    /**
     * Returns the last value passed to setSelectedIndex, or -1; the spinner itself is not read.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
