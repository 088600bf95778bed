/*
 * Shows one storage location as a preference row, with the path as title, the formatted size as
 * subtitle and a clear button whose label is the clear text followed by the path. The listener
 * given to setClearClickListener runs from the button, and from the whole row while accessibility
 * is on. In that case the button is hidden from accessibility services and its label becomes part
 * of the row's spoken description.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceViewHolder;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

public class ClearCachePreference extends VivoPreference {
    private View.OnClickListener clearClickListener;
    private VButton clearButton;
    private Context context;
    private String pathText;
    private long sizeBytes;

    public ClearCachePreference(Context context) {
        super(context);
        this.context = context;
        setWidgetLayoutResource(R.layout.storage_item_pref_widget);
        setWidgetVisibility(true);
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // setStorageInfo and setClearClickListener should run before binding; a null path would
        // appear as the text "null" in the label.
        VButton vButton = (VButton) preferenceViewHolder.findViewById(R.id.clear_button);
        this.clearButton = vButton;
        vButton.setText(this.context.getResources().getString(R.string.quick_app_settings_clear) + this.pathText);
        this.clearButton.setOnClickListener(this.clearClickListener);
        // Returning false when accessibility is off leaves the row click unhandled here.
        setOnPreferenceClickListener(preference -> onPreferenceClick(preference));
        // The theme color applies only on ROM version 15 or later when the system color feature is
        // not supported.
        if (RomVersionUtils.getRomVersion(this.context) >= 15.0f && !ThemeIconUtils.isSystemColorSupported()) {
            int color = this.context.getColor(R.color.settings_theme_color_rom15);
            this.clearButton.setTextColor(color);
            VButton button = this.clearButton;
            // Theme color with the button's current alpha
            button.setFillColor((color & 0xFFFFFF) | (button.getFillColor() & (-16777216)));
        }
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the button and reach its
        // action through the row.
        this.clearButton.setImportantForAccessibility(2);
    }

    private boolean onPreferenceClick(Preference preference) {
        if (SystemPropertiesUtils.isAccessibilityEnabled(this.context)) {
            // Throws NullPointerException if no listener was set.
            this.clearClickListener.onClick(this.clearButton);
            return true;
        }
        return false;
    }

    @Override // androidx.preference.Preference
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfoCompat);
        if (this.clearButton != null) {
            StringBuilder sb = new StringBuilder();
            // Read the size after the decimal point digit by digit
            CharSequence subtitle = this.subtitle;
            if (subtitle != null) {
                // For "12.5 MB" the dot is at index 2, giving "12", the decimal point word, then
                // 5, space, M and B, all comma-separated.
                int dotIndex = subtitle.toString().indexOf(".");
                // A dot at index 0 or no dot at all reads the subtitle unchanged.
                if (dotIndex > 0) {
                    sb.append(subtitle.subSequence(0, dotIndex));
                    sb.append(",");
                    sb.append(this.context.getString(R.string.decimal_point));
                    sb.append(",");
                    int length = subtitle.length();
                    for (int index = dotIndex + 1; index < length; index++) {
                        sb.append(subtitle.charAt(index));
                        if (index < length - 1) {
                            sb.append(",");
                        }
                    }
                } else {
                    sb.append(subtitle);
                }
            }
            // Joins title, spoken size, button label and the generic button word with full-width
            // commas.
            accessibilityNodeInfoCompat.setContentDescription(getTitle() + "，" + sb + "，" + this.clearButton.getButtonTextView().getText() + " " + this.context.getString(R.string.talkback_common_button));
        }
    }

    public void setStorageInfo(String pathText, long sizeBytes) {
        this.pathText = pathText;
        this.sizeBytes = sizeBytes;
        setTitle(pathText);
        setSubtitle(org.brivirel.common.utils.PlatformFileUtils.formatSize(sizeBytes));
    }

    public void setClearClickListener(View.OnClickListener onClickListener) {
        this.clearClickListener = onClickListener;
    }

    public void setSize(long sizeBytes) {
        this.sizeBytes = sizeBytes;
        // Updates only the subtitle; the title and the button label keep the path set earlier.
        setSubtitle(org.brivirel.common.utils.PlatformFileUtils.formatSize(sizeBytes));
    }
}
