/*
 * Settings row for checking updates that can show a badge and, while loading, swaps its widget for
 * a progress spinner and hides the summary. It also builds a spoken description from the title,
 * the summary and the badge. setLoading applies changes directly when list content exists and
 * otherwise calls refresh(). onBindViewHolder applies the stored loading state on every bind.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceViewHolder;

import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.listitem.VListContent;
import com.vivo.hybrid.R;

public class CheckUpdatePreference extends VivoPreference {

    /**
     * updateProgressWidget reads this flag on every bind, so it must hold the current state.
     */
    private boolean loading;
    /**
     * Mirrors the badge state passed to setBadgeVisibility; only the accessibility text reads it.
     */
    private boolean badgeVisible;
    /**
     * Created on the first loading pass and reused afterwards.
     */
    private ProgressBar progressBar;

    public CheckUpdatePreference(Context context) {
        this(context, null);
    }

    public CheckUpdatePreference(
            Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckUpdatePreference(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setSummaryText(String text) {
        setSummary(text);
    }

    /**
     * The superclass badge is updated on every call; the field only keeps a copy of that state.
     */
    public void setBadgeVisible(boolean visible) {
        setBadgeVisibility(visible);
        if (badgeVisible != visible) {
            badgeVisible = visible;
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        updateProgressWidget();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // The summary part arrives already split into characters by getAccessibilityDescription.
        info.setContentDescription(getTitle() + " " + getAccessibilityDescription());
    }

    private String getAccessibilityDescription() {
        // Spells the summary one character at a time with commas between, replacing each '.' with
        // the decimal_point string. For example, "1.2" gives "1", the decimal_point text and "2"
        // joined by commas. A null summary gives an empty result, and a visible badge appends
        // preference_has_update.
        CharSequence summary = getSummary();
        if (null == summary) {
            summary = "";
        }

        StringBuilder builder = new StringBuilder();
        String decimalPoint = getContext().getString(R.string.decimal_point);
        int length = summary.length();
        for (int i = 0; i < length; i++) {
            char c = summary.charAt(i);
            builder.append(c == '.' ? decimalPoint : c);
            if (i < length - 1) {
                builder.append(",");
            }
        }
        if (badgeVisible) {
            return builder + getContext().getResources().getString(R.string.preference_has_update);
        }

        return builder.toString();
    }

    public void setLoading(boolean loading) {
        // Does nothing when the state is unchanged. Without list content it calls refresh()
        // instead, and onBindViewHolder applies the stored flag at the next bind.
        if (this.loading != loading) {
            this.loading = loading;
            if (getListContent() != null) {
                updateProgressWidget();
            } else {
                refresh();
            }
        }
    }

    /**
     * Dereferences getListContent(), so callers need it to be non-null; setLoading checks this
     * before calling.
     */
    private void updateProgressWidget() {
        if (loading) {
            if (progressBar == null) {
                progressBar = new VProgressBar(context);
            }
            //禁用了组件的高度自适应
            setHeightAdjustDisabled(true);
            setWidget(progressBar);
        } else {
            setWidget(null);
            //启用了组件的高度自适应
            setHeightAdjustDisabled(false);
        }

        // INVISIBLE rather than GONE keeps the summary's space, so the row keeps its layout when
        // loading toggles.
        getListContent().getSummaryView().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Turns off, or back on, both the height adjustment and the minimum height of the list
     * content.
     */
    private void setHeightAdjustDisabled(boolean disabled) {
        VListContent listContent = getListContent();
        listContent.disableHeightAdjust(disabled);
        listContent.disableMinHeight(disabled);
    }
}
