/*
 * Settings screen for a master URL-service switch stored in AppPrefs, with one checkbox row for
 * each recently used installed app and a "learn more" entry. initViews wires the master checkbox
 * to SwitchChangeListener and builds the learn-more entry. Every onResume calls
 * refreshListPreference, which rebuilds the app rows from getSortedApps. Outside card style it
 * also decides whether learn more sits in a footer or at the end of the list. The master state
 * lives in the static allSwitchOn and in AppPrefs, and each confirmed change updates both. onPause
 * reports every row's allowed state and the time spent since onResume.
 */
package com.vivo.hybrid.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.view.AppItemCheckBoxPreference;
import com.vivo.hybrid.main.view.LearnMorePreference;
import com.vivo.hybrid.main.view.PreferenceCategoryCompat;
import com.vivo.hybrid.ui.RoundedIconUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.IconLoader;

public class JumpSwichSettingsActivity extends PreferenceActivityCompat {

    private static final String TAG = "JumpSwichActivity";
    /**
     * Master switch state, static and so shared with SwitchChangeListener. It is loaded from
     * AppPrefs in initViews, updated on each accepted or confirmed change, and used to enable or
     * grey the app rows.
     */
    private static boolean allSwitchOn = true;
    private static final int FROM_MAIN_ACTIVITY = 1;
    /**
     * Category holding the app rows, found by key in initViews. refreshListPreference,
     * addAppPreferences and reportListStatus each null-check it before use.
     */
    private static PreferenceCategory listContainerPreference;
    private String pageName;

    CheckBoxPreference jumpAllSwitch;
    /**
     * Set in onResume so onPause can report the time spent on the page in milliseconds.
     */
    private long resumeTime;
    /**
     * Rounded fallback icon for apps without a readable icon; stays null if the resource fails to
     * decode.
     */
    private Drawable placeholderIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getApplicationContext().getString(R.string.jump_all_management_preference);
        super.setupToolbar(pageName);
        // initViews looks up preferences from this XML by key, so it runs after the fragment is
        // added.
        super.addPreferenceFragment(savedInstanceState != null, TAG, R.xml.activity_jump_swich);
        initViews();
    }


    public void initViews() {
        final com.vivo.hybrid.main.activity.JumpSwichSettingsActivity.SwitchChangeListener switchChangeListener = new JumpSwichSettingsActivity.SwitchChangeListener(this);
        jumpAllSwitch = (CheckBoxPreference) findPreferenceByKey("system_setting_switch_jump_all");
        allSwitchOn = AppPrefs.isUrlServiceSwitch(this);
        jumpAllSwitch.setChecked(AppPrefs.isUrlServiceSwitch(this));
        // Turning the switch on is saved at once; turning it off goes through a confirmation
        // dialog first.
        jumpAllSwitch.setOnPreferenceChangeListener(switchChangeListener);
        listContainerPreference = (PreferenceCategory) findPreferenceByKey("jump_settings_list");

        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.notify_placeholder);
        if (placeholder != null) {
            placeholderIcon = RoundedIconUtils.createRoundedIcon(this, placeholder);
        }
        // In card style the learn-more entry becomes a preference card appended to the screen and
        // the layout's footer view is removed. refreshListPreference therefore skips the footer
        // measuring in updateFooterLearnMore.
        if (isCardStyle()) {
            PreferenceCategory learnMoreCategory = new PreferenceCategoryCompat(this);
            VivoPreference learnMorePreference = new VivoPreference(this) {
                @Override
                protected void onBindVivoHolder(View view) {
                    super.onBindVivoHolder(view);
                    // The title color follows the system theme: a fixed color by default, the
                    // system primary color on ROM 13 and lower, and entries 2 and 1 of the theme
                    // palette in day and night mode.
                    ThemeIconUtils.applySystemColors(context, true, new ThemeIconUtils.ThemeColorCallback() {
                        @Override
                        public void setViewDefaultColor() {
                            setTitleColor(getColor(R.color.settings_theme_color_rom15));
                        }

                        @Override
                        public void setSystemColorRom13AndLess(float alpha) {
                            setTitleColor(ThemeIconUtils.getSystemPrimaryColor());
                        }

                        @Override
                        public void setSystemColorByDayModeRom14(int[] colors) {
                            setTitleColor(colors[2]);
                        }

                        @Override
                        public void setSystemColorNightModeRom14(int[] colors) {
                            setTitleColor(colors[1]);
                        }

                        void setTitleColor(int color) {
                            TextView titleTextView = listContent.getTitleView();
                            if (titleTextView != null) {
                                titleTextView.setTextColor(color);
                            }
                        }
                    });

                }

                @Override
                public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(info);
                    // TalkBack reads the title followed by a button label.
                    info.setContentDescription(getTitle() + " " + getString(R.string.talkback_common_button));
                }
            };
            learnMorePreference.setKey("learn_more");
            learnMorePreference.setTitle(R.string.quickapp_learn_more);
            learnMorePreference.setWidgetVisibility(false);
            learnMorePreference.setOnPreferenceClickListener(preference -> openLearnMore(preference));
            getPreferenceScreen().addPreference(learnMoreCategory);
            learnMoreCategory.addPreference(learnMorePreference);
            learnMoreCategory.refreshCardStyle();
            View learnMore = findViewById(R.id.footer_learn_more);
            ViewGroup parent = (ViewGroup) learnMore.getParent();
            parent.removeView(learnMore);
        } else if (SystemPropertiesUtils.isTablet()) {
            VButton learnMore = findViewById(R.id.learn_more);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                    learnMore.getLayoutParams();
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.pad_preference_left_margin);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pad_learn_more_btn_margin_top);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pad_preference_right_margin);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pad_learn_more_btn_margin_bottom);
            learnMore.setFontWeight(70);
            learnMore.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.pad_learn_more_btn_text_size));
            View parent = (View) learnMore.getParent();
            parent.setPadding(0, parent.getPaddingTop(), 0,
                    parent.getPaddingBottom());
        }
    }

    /**
     * Returns whether the click was handled; a rapid repeat click is ignored and returns false.
     */
    private static boolean openLearnMore(Preference preference) {
        if (MiscUtils.isRapidClick()) {
            return false;
        }
        Intent intent = new Intent(preference.getContext(), LearnMoreActivity.class);
        preference.getContext().startActivity(intent);
        return true;
    }

    /**
     * Appends learn more as the last category of the root screen, as a row that cannot be
     * selected; the category key lets removeLearnMorePreference find it again.
     */
    private void addLearnMorePreference() {
        PreferenceCategory preferenceCategory = new PreferenceCategoryCompat(this);
        preferenceCategory.setKey("learn_more_category");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreferenceByKey("jump_switch_root");
        preferenceScreen.addPreference(preferenceCategory);
        Preference preference = new LearnMorePreference(this);
        preference.setSelectable(false);
        preference.setKey("learn_more");
        preferenceCategory.addPreference(preference);
    }

    private void removeLearnMorePreference() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreferenceByKey("learn_more_category");
        if (preferenceCategory != null) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreferenceByKey("jump_switch_root");
            preferenceScreen.removePreference(preferenceCategory);
        }
    }

    /**
     * Chooses between the footer button and an in-list learn-more row once the list has laid out.
     * Each refresh calls this, so any earlier in-list row is removed first to avoid stacking them.
     */
    private void updateFooterLearnMore() {
        final ViewGroup footer = findViewById(R.id.footer_learn_more);
        removeLearnMorePreference();
        // When the overt entry is disabled, neither form of learn more is shown.
        if (!QuickAppSwitch.getInstance(this).isOvertEnabled()) {
            footer.setVisibility(View.GONE);
            Logger.debug(TAG,
                    "QuickAppSwitch overt entry not enable");
            return;
        }
        // INVISIBLE keeps the footer's space in the layout without showing it before the choice
        // below is made.
        if (footer.getVisibility() == View.GONE) {
            footer.setVisibility(View.INVISIBLE);
        }
        final RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            // Posted so the check runs after the preference list has an adapter; a null adapter
            // reposts the same runnable until one is set.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter == null) {
                        Logger.warn(TAG,
                            "list adapter is null, retry");
                        recyclerView.post(this);
                        return;
                    }
                    recyclerView.requestLayout();
                    final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                    // Runs on the next layout pass only, then removes itself.
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int itemCount = adapter.getItemCount();
                            int viewCount = recyclerView.getChildCount();
                            Logger.info(TAG,
                                "itemCount = " + itemCount + ", childCount = " + viewCount);
                            // A footer that has become GONE again by then is left as it is.
                            if (footer.getVisibility() == View.INVISIBLE || footer.getVisibility() == View.VISIBLE) {
                                // longList stays true when some items have no child view, and such
                                // a list is treated as filling the screen. Only when every item
                                // has a view is content height compared with list height. Example:
                                // 4 items, 4 children, extent 600 plus padding 20 and 20 gives
                                // 640, below a height of 1200, so the footer is shown.
                                boolean longList = true;
                                if (itemCount <= viewCount) {
                                    int listContentHeight = setupScrollBar(recyclerView);
                                    int height = recyclerView.getHeight();
                                    Logger.info(TAG,
                                        "footerHeight = " + footer.getHeight() + ", listViewHeight = "
                                            + height
                                            + ", contentHeight = " + listContentHeight);
                                    if (listContentHeight >= height) {
                                        longList = true;
                                    } else {
                                        longList = false;
                                    }
                                } if (longList) {
                                    Logger.info(TAG,
                                        "listview fill");
                                    footer.setVisibility(View.GONE);
                                    // For a long list, learn more moves to the end of the list,
                                    // where it is reached by scrolling.
                                    addLearnMorePreference();
                                } else {
                                    Logger.info(TAG,
                                        "listview not fill");
                                    footer.setVisibility(View.VISIBLE);
                                    final VButton button = (VButton) footer.findViewById(R.id.learn_more);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (MiscUtils.isRapidClick()) {
                                                return;
                                            }
                                            // Reported with status -1 and the button label as the
                                            // name.
                                            reportSwitchEvent(button.getButtonTextView().getText(), -1);
                                            Intent intent = new Intent(JumpSwichSettingsActivity.this, LearnMoreActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Height of the visible content: vertical scroll extent plus top and bottom padding.
     */
    private int setupScrollBar(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollExtent() + recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume so the list matches the current app data.
        refreshListPreference();
        resumeTime = SystemClock.elapsedRealtime();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Row states are reported before the page-duration event.
        reportListStatus();
        Map<String, String> params = new HashMap<>();
        params.put("class_name", JumpSwichSettingsActivity.class.getName());
        params.put("page", pageName);
        params.put("from", String.valueOf(FROM_MAIN_ACTIVITY));
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTime));
        ReportHelper2.reportTraceDelay("", 1, params);

    }


    /**
     * Rebuilds all rows from scratch, so repeated calls never duplicate them, and greys the whole
     * category while the master switch is off.
     */
    private void refreshListPreference() {

        if (listContainerPreference != null) {
            listContainerPreference.removeAll();
            addAppPreferences();
            listContainerPreference.setEnabled(allSwitchOn);
        } else {
            Logger.error(TAG, "mListContainerPreference is null when refreshListPreference");
        }
        if (!isCardStyle()) {
            updateFooterLearnMore();
        }

    }

    private void reportSwitchEvent(Preference preference, int status) {
        reportSwitchEvent(preference.getTitle(), status);
    }

    /**
     * Logs a switch event with the given name and status: 1 when the master switch turns on, 0
     * when it is turned off, -1 for the learn-more button. App rows send their own name and status
     * through their change callback.
     */
    private Void reportSwitchEvent(CharSequence name, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("class_name", JumpSwichSettingsActivity.class.getName());
        params.put("page", pageName);
        params.put("", String.valueOf(status));
        params.put("sw_name", String.valueOf(name));
        ReportHelper2.reportTraceDelay("", 1, params);
        return null;
    }



    /**
     * Confirmation dialog whose positive button carries the close label and whose negative button
     * carries the keep-on label; a cancel goes to cancelListener.
     */
    private void showConfirmDialog(String title,
                                   String message,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        VAlertDialogBuilder builder = new VAlertDialogBuilder(this, R.style.Custom_Vigour_VDialog_Alert);
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.close), positiveListener)
            .setNegativeButton(getString(R.string.dialog_keep_on), negativeListener)
            .setOnCancelListener(cancelListener)
            .create().show();
    }

    /**
     * Handles the master checkbox. Turning it on is saved at once, while turning it off is
     * rejected until the user confirms in the dialog. The activity is held weakly, and a change is
     * dropped if the activity is gone, destroyed or finishing.
     */
    private class SwitchChangeListener implements Preference.OnPreferenceChangeListener {

        private WeakReference<JumpSwichSettingsActivity> activityRef;

        public SwitchChangeListener(JumpSwichSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, Object newVal) {
            // Returning false rejects the change, so the checkbox keeps its old state.
            if (MiscUtils.isRapidClick()) {
                return false;
            }

            final JumpSwichSettingsActivity activity = activityRef.get();
            if (activity == null
                    || activity.isDestroyed()
                    || activity.isFinishing()) {
                return false;
            }

            if (!(newVal instanceof Boolean)) {
                return false;
            }

            switch (preference.getKey()) {
                case "system_setting_switch_jump_all":
                    // Turning off returns false so the box stays checked; onCloseConfirmed
                    // unchecks it only after the user agrees.
                    if (!(Boolean) newVal) {
                        activity.showConfirmDialog(activity.getString(R.string.dialog_close_app_to_rpk),
                                activity.getString(R.string.switch_jump_all_close_message),
                                (dialog, which) -> onCloseConfirmed(activity, preference, dialog, which),
                                (dialog, which) -> onKeepOnClick(activity, dialog, which),
                                dialog -> onDialogCancel(activity, dialog));
                        return false;
                    }
                    // Turning on is stored, mirrored in allSwitchOn, re-enables the rows and is
                    // reported with status 1.
                    AppPrefs.setUrlServiceSwitch(activity, true);
                    allSwitchOn = true;
                    refreshListPreference();
                    reportSwitchEvent(preference, 1);
                    break;
                // Other keys are accepted without side effects.
                default:
                    break;
            }
            return true;
        }

        /**
         * Resets the two toast preferences to 0 along with turning the switch off. It then
         * unchecks the box itself, because the original change was rejected.
         */
        private void onCloseConfirmed(JumpSwichSettingsActivity activity, Preference preference, DialogInterface dialog, int which) {
            AppPrefs.setLongPreference(activity, "prefs.show_switch_toast_timestamp", 0L);
            AppPrefs.setLongPreference(activity, "prefs.show_switch_toast_count", 0L);
            AppPrefs.setUrlServiceSwitch(activity, false);
            reportSwitchEvent(preference, 0);
            activity.jumpAllSwitch.setChecked(false);
            allSwitchOn = false;
            refreshListPreference();
        }

        /**
         * Keep-on leaves the stored switch on; the box is set off and back on so it ends checked.
         */
        private static void onKeepOnClick(JumpSwichSettingsActivity activity, DialogInterface dialog, int which) {
            activity.jumpAllSwitch.setChecked(false);
            activity.jumpAllSwitch.setChecked(true);
            dialog.dismiss();
        }

        /**
         * A cancelled dialog is handled the same way as keep-on.
         */
        private static void onDialogCancel(JumpSwichSettingsActivity activity, DialogInterface dialog) {
            activity.jumpAllSwitch.setChecked(false);
            activity.jumpAllSwitch.setChecked(true);
            dialog.dismiss();
        }

    }


    /**
     * Adds one checkbox row per sorted app, each with its rounded icon or the placeholder and a
     * change callback that reports the row's toggles.
     */
    private void addAppPreferences() {
        if (listContainerPreference == null) {
            Logger.error(TAG, "mListContainerPreference is null when refreshListPreference");
            return;
        }
        List<AppItem> apps = getSortedApps();
        Context context;
        // With romVersion 11.0 or above the rows are built on the application context, below it on
        // the activity.
        if (romVersion >= 11.0f) {
            context = getApplicationContext();
        } else {
            context = this;
        }
        for (AppItem appItem : apps) {
            AppItemCheckBoxPreference preference = new AppItemCheckBoxPreference(context);
            preference.setAppInfo(appItem);
            // enabled as the master switch stands before the row is bound, where it is read again
            preference.setEnabled(allSwitchOn);
            preference.setChangeCallback((name, status) -> reportSwitchEvent(name, status));
            String packageName = appItem.getPackageName();
            // The icon is read from the icon URI of the app's package cache entry; when no bitmap
            // is returned the row uses placeholderIcon.
            Bitmap iconBitmap = IconLoader.readIcon(this, PackageCache.getInstance(this).getCachedPackage(packageName).readIconUri());
            if (iconBitmap != null) {
                preference.setAppIcon(RoundedIconUtils.createRoundedIcon(this, iconBitmap));
            } else {
                preference.setAppIcon(placeholderIcon);
            }
            listContainerPreference.addPreference(preference);
        }
    }


    /**
     * Keeps only non-null installed apps with a last use time above 0, then sorts them.
     */
    private List<AppItem> getSortedApps() {
        List<AppItem> list = AppManager.getInstance().getAppItemList();
        List<AppItem> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            AppItem item = list.get(i);
            if (item != null && item.getLastUseTime() > 0 && item.isInstalled()) {
                result.add(item);
            }
        }

        Collections.sort(result, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                return compareApps(o1, o2);
            }
            // The com.quickapp.center package is placed first and the rest go newest first.
            // Example: last use times 100, 300 and 200 sort as 300, 200, 100.
            int compareApps(AppItem o1, AppItem o2) {
                if ("com.quickapp.center".equals(o1.getPackageName())) {
                    return -1;
                } else if ("com.quickapp.center".equals(o2.getPackageName())) {
                    return 1;
                } else {
                    return Long.compare(o2.getLastUseTime(), o1.getLastUseTime());
                }
            }
        });
        return result;
    }

    /**
     * Reports the master state and two comma-separated lists of row URLs, allowed and not allowed,
     * each ending in a comma: allowed rows a and b give "a,b,". Every child of the category is
     * cast to AppItemCheckBoxPreference, the type addAppPreferences adds.
     */
    private void reportListStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("all_status", String.valueOf(allSwitchOn));
        StringBuilder openApps = new StringBuilder();
        StringBuilder backApps = new StringBuilder();
        if (listContainerPreference != null) {
            for (int i = 0; i < listContainerPreference.getPreferenceCount(); i++) {
                AppItemCheckBoxPreference preference = (AppItemCheckBoxPreference) listContainerPreference.getPreference(i);
                if (preference.isAllowed()) {
                    openApps.append(preference.getUrl());
                    openApps.append(",");
                } else {
                    backApps.append(preference.getUrl());
                    backApps.append(",");
                }
            }
        }
        params.put("close_status_rpk", backApps.toString());
        params.put("open_staus_rpk", openApps.toString());
        ReportHelper2.reportTraceDelay("", 1, params);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jumpsetting_jovi_layout;
    }

    @Override
    protected boolean useCustomLayout() {
        return true;
    }
}
