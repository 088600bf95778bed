/*
 * Defines a footer row for a preference list.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.VivoPreference;

import com.vivo.hybrid.R;

public class ListFooterPreference extends VivoPreference {

    public ListFooterPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ListFooterPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListFooterPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListFooterPreference(Context context) {
        this(context, null);
        // Only the context-only constructor applies the footer layout, sets card type -1 and makes
        // the row non-selectable; the XML constructors keep the inherited defaults.
        setLayoutResource(R.layout.pref_list_footer);
        setCardType(-1);
        setSelectable(false);
    }
}
