/*
 * Shows one row of a permission-usage record list: the permission's label, a use-count text and a
 * progress bar measured against a shared maximum. Callers supply the data through
 * setPermissionPair and setMaxCount. Neither setter touches the views, so new values appear only
 * on the next bind.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.PermissionUtils;
import com.vivo.hybrid.ui.RoundedIconUtils;

public class RpkPermissionRecordPreference extends CustomPreference {

    /**
     * first is the permission key used to look up the label; second is the use count as a decimal
     * string.
     */
    private Pair<String, String> permissionPair;
    private TextView nameView;
    private TextView countView;
    private VProgressBar progressBar;
    private int maxCount;

    public RpkPermissionRecordPreference(Context context) {
        this(context, null);
    }

    public RpkPermissionRecordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public RpkPermissionRecordPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        setLayoutResource(R.layout.rpk_permission_record_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        nameView = (TextView) holder.findViewById(R.id.quick_app_name);
        countView = (TextView) holder.findViewById(R.id.permission_count);
        progressBar = (VProgressBar) holder.findViewById(R.id.progress_horizontal);

        // The max is set before the progress so the count is measured against this row's maximum;
        // for example, max 10 and count 4 fill about 40% of the bar.
        progressBar.setMax(maxCount);
        if (permissionPair != null) {
            nameView.setText(PermissionUtils.getPermissionLabel(context, permissionPair.first));
            // The second value must parse as an integer, because parseInt throws
            // NumberFormatException otherwise and binding stops.
            int count = Integer.parseInt(permissionPair.second);
            progressBar.setProgress(count);
            countView.setText(context.getResources().getQuantityString(R.plurals.time, count, count));
            RoundedIconUtils.applyTextStyles(nameView, countView, null);
        }

        // ROM version 15 and later use their own name and count colors.
        if (RomVersionUtils.getRomVersion(context) >= 15.0F) {
            nameView.setTextColor(context.getColor(R.color.rpk_perm_records_perm_name_text_color_rom15));
            countView.setTextColor(context.getColor(R.color.rpk_perm_records_perm_count_text_color_rom15));
        }
    }

    public void setPermissionPair(Pair<String, String> permissionPair) {
        this.permissionPair = permissionPair;
    }

    public Pair<String, String> getPermissionPair() {
        return permissionPair;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
