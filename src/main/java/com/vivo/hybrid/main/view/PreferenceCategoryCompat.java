/*
 * A preference category whose bound row, on Android 9 and 10 only, becomes a single screen-reader
 * stop instead of exposing its heading view's children one by one. On other versions binding is
 * left entirely to PreferenceCategory.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class PreferenceCategoryCompat extends PreferenceCategory {

    /**
     * Each constructor passes straight to the matching PreferenceCategory constructor.
     */
    public PreferenceCategoryCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategoryCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryCompat(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Android P、Q 上由整项获取读屏焦点，标题视图及其子视图不再单独参与无障碍
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Nothing changes when headingView is null.
            if (headingView != null) {
                // The item takes focus only while the title is visible. headingView's descendants are
                // hidden from accessibility either way.
                if (headingView.getTitleView().getVisibility() == View.VISIBLE) {
                    // setScreenReaderFocusable exists from API 28, which the version check above
                    // guarantees.
                    holder.itemView.setScreenReaderFocusable(true);
                    holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                headingView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }
}
