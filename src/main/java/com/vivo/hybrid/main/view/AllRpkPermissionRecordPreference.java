/*
 * Shows one app's permission-use record as a preference row, with an icon, the app's title, a
 * count text and a horizontal progress bar that fills by the count against a shared maximum. The
 * owner supplies the data through setRecordInfo, setAppIcon and setMaxProgress. onBindViewHolder
 * copies that state into freshly looked-up views on every bind, so the setters must run before the
 * row is bound for their values to appear.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.ui.RoundedIconUtils;

public class AllRpkPermissionRecordPreference extends CustomPreference {

    private TextView permissionCount;
    private TextView quickAppName;
    private ImageView quickAppIcon;
    private VProgressBar progressBar;
    private ViewGroup itemContainer;

    /**
     * first is the app key looked up in AppManager for the title, second is the use count as
     * decimal text; null leaves name, count and progress untouched.
     */
    private Pair<String, String> recordInfo;
    private Drawable appIcon;
    /**
     * Upper bound for the bar; it stays 0 if setMaxProgress is never called.
     */
    private int maxProgress;

    public AllRpkPermissionRecordPreference(Context context) {
        this(context, null);
    }

    public AllRpkPermissionRecordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor ends here, so each row inflates the same layout.
        initLayoutResource();
    }

    public AllRpkPermissionRecordPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutResource();
    }

    private void initLayoutResource() {
        setLayoutResource(R.layout.all_rpk_permission_record_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        itemContainer = (ViewGroup) holder.findViewById(R.id.item_container);
        quickAppIcon = (ImageView) holder.findViewById(R.id.quick_app_icon);
        quickAppName = (TextView) holder.findViewById(R.id.quick_app_name);
        permissionCount = (TextView) holder.findViewById(R.id.permission_count);
        progressBar = (VProgressBar) holder.findViewById(R.id.progress_horizontal);
        progressBar.setMax(maxProgress);
        if (appIcon != null) {
            quickAppIcon.setImageDrawable(appIcon);
        }
        if (recordInfo != null) {
            quickAppName.setText(AppManager.getInstance().getAppItem(recordInfo.first).getTitle());

            // Example: a record whose second value is "3" gives progress 3 of maxProgress, and the
            // quantity-3 form of R.plurals.time with 3 formatted into it.
            final int times = Integer.parseInt(recordInfo.second);
            progressBar.setProgress(times);
            permissionCount.setText(getContext().getResources().getQuantityString(R.plurals.time, times, times));
            RoundedIconUtils.applyTextStyles(quickAppName, permissionCount, null);
        }

        // This runs after applyTextStyles, so on ROM version 15 or later these two colors replace
        // whatever that call set.
        if (RomVersionUtils.getRomVersion(getContext()) >= 15.f) {
            quickAppName.setTextColor(getContext().getColor(R.color.all_rpk_perm_records_rpk_name_text_color_rom15));
            permissionCount.setTextColor(getContext().getColor(R.color.all_rpk_perm_records_perm_count_text_color_rom15));
        }
    }

    public void setRecordInfo(Pair<String, String> recordInfo) {
        this.recordInfo = recordInfo;
    }

    public Pair<String, String> getRecordInfo() {
        return recordInfo;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
