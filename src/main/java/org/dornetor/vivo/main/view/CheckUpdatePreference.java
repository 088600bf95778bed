/*
 * A settings row with its own layout that shows an extra summary text and an update tip marker.
 * Both setters store their value and call notifyChanged so the row is rebound, and onBindView
 * copies the stored values into the views it finds.
 */
package org.dornetor.vivo.main.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dornetor.vivo.R;

public class CheckUpdatePreference extends Preference {
    private View tipView;
    private TextView summaryView;
    private String summaryText;
    private Boolean tipVisible = false;

    public CheckUpdatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckUpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSummaryText(String text) {
        summaryText = text;
        notifyChanged();
    }

    public void setTipVisible(boolean visible) {
        tipVisible = visible;
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The default view built by super is discarded; only the custom layout is returned.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dornetor_check_update_preference, parent, false);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        tipView = view.findViewById(R.id.update_tip);
        summaryView = (TextView)view.findViewById(R.id.summary_append);
        // A null summary leaves whatever text the layout defines.
        if (summaryText != null){
            summaryView.setText(summaryText);
        }
        // INVISIBLE rather than GONE keeps the tip's space, so the row's layout stays the same
        // when the tip toggles.
        tipView.setVisibility(tipVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
