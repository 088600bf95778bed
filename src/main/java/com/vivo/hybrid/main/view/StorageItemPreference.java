/*
 * Shows one storage row with a name, a formatted size and a clear button. setData,
 * setClearListener, setEnabled and setSizeAndDisable only store values; onBindView copies them
 * onto freshly found views, so a change shows only on the next bind. Disabling affects the clear
 * button alone, while the row itself is always re-enabled so the button can still receive clicks.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.hybrid.R;

import org.brivirel.common.utils.PlatformFileUtils;

/**
 * Preference for displaying an item, its size and a clear button.
 */
public class StorageItemPreference extends Preference {
    private TextView nameView;
    private TextView sizeView;
    private Button clearButton;

    private String name;
    private long size;
    /**
     * Controls only the clear button; it starts true so the button is usable until disabled.
     */
    private boolean clearEnabled = true;
    private View.OnClickListener clearListener;
    private Context context;

    public StorageItemPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The default view is discarded and the custom layout is returned instead, inflated
        // without attaching it to the parent.
        super.onCreateView(parent);

        final LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout =
                layoutInflater.inflate(R.layout.storage_item_preference, parent, false);

        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        nameView = (TextView) view.findViewById(R.id.item_name);
        sizeView = (TextView) view.findViewById(R.id.item_size);
        clearButton = (Button) view.findViewById(R.id.clear_button);

        nameView.setText(name);
        sizeView.setText(PlatformFileUtils.formatSize(size));
        // The label joins the clear string directly with the item name, with no separator added.
        clearButton.setText(context.getResources().getString(R.string.quick_app_settings_clear)+name);
        clearButton.setOnClickListener(clearListener);
        clearButton.setEnabled(clearEnabled);
        // A disabled button is also dimmed to 30% opacity so the state is visible.
        clearButton.setAlpha(clearEnabled ? 1 : 0.3f);
        // Keep the row enabled so its children stay clickable.
        view.setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Mirrors the preference's enabled state onto the clear button at the next bind.
        this.clearEnabled = enabled;
    }

    public void setData(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public void setClearListener(View.OnClickListener listener) {
        this.clearListener = listener;
    }

    /**
     * Disables clearing without calling super.setEnabled, so the preference itself keeps its
     * current enabled state.
     */
    public void setSizeAndDisable(long size) {
        clearEnabled = false;
        this.size = size;
    }

}
