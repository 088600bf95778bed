/*
 * Shows and edits the per-app settings page for one installed quick app, identified by the static
 * pkg and pkgName taken from the launching intent or its URI. onCreate reads the intent and builds
 * the preference rows. Each onResume starts three AsyncTasks that fill those rows: ClearTask
 * measures storage, NotifySettingsLoadTask reads notification flags and PermissionLoadTask reads
 * permission modes. Switch listeners only change in-memory fields, and onPause writes them back:
 * notification flags through NotifySettingsModel, and changed permissions through
 * PermissionUpdateTask. ClearTask is also used for clearing cache or data and for uninstalling.
 * Several fields are static, so they are shared by every instance and are reset in onDestroy.
 */
package com.vivo.hybrid.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.event.RemoveAppItemEvent;
import com.vivo.hybrid.main.push.PushUtils;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.main.traffic.TrafficManager;
import com.vivo.hybrid.main.traffic.view.TrafficActivity;
import com.vivo.hybrid.main.view.ClearCachePreference;
import com.vivo.hybrid.main.view.PreferenceCategoryCompat;
import com.vivo.hybrid.msgcenter.VMCSProxy;
import com.vivo.hybrid.util.PlatformProcessUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.common.utils.WebViewUtils;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.vivo.main.notification.NotificationUtils2;

/**
 * Settings screen for one quick app. The notification and permission fields are instance state
 * that the nested tasks and listeners write through weak or outer references, while the package
 * and size fields are static and are read directly by ClearTask.
 */
public class QuickAppSettingActivity extends PreferenceActivityCompat {
    /**
     * Static so that the nested ClearTask and NotifySettingsLoadTask can read it without an
     * activity reference. A second instance overwrites it for every instance that is still alive.
     */
    private static String pkg;
    private static org.brivirel.bridge.InstalledAppContext appContext;
    private static org.brivirel.cache.PackageCache cacheManager;
    /**
     * Byte counts published by ClearTask in mode 0 and cleared again by onPreExecute and
     * onDestroy. They are volatile because doInBackground runs on a worker thread.
     */
    private static volatile long totalSize;
    private static volatile long dataSize;
    private static volatile long cacheSize;
    private static volatile long extraSize;
    /**
     * Launch source code. It defaults to 1, is set to 9 for the single-notify action, and is reset
     * to 1 in onDestroy. ClearTask reads it to decide whether clearing data relaunches the app.
     */
    private static int sourceFrom = 1;
    /**
     * sourceFrom values that allow wide-screen fitting on fold devices. They are checked by
     * isWideScreenSource.
     */
    private static final int[] WIDE_SCREEN_SOURCES = new int[] {2, 3, 4, 6, 7, 8};
    private PreferenceCategory storageCategory;
    private PreferenceCategory notifyCategory;
    private PreferenceCategory permissionCategory;
    private ClearCachePreference cachePreference;
    private ClearCachePreference dataPreference;
    private CheckBoxPreference jumpAllSwitch;
    private CheckBoxPreference adRecommSwitch;
    private CheckBoxPreference notifyAllSwitch;
    private CheckBoxPreference notifyCommonSwitch;
    private CheckBoxPreference notifyPushSwitch;
    private Dialog deleteDialog;
    /**
     * In-memory copies of the three stored notification flags. NotifySwitchChangeListener updates
     * them, and saveNotifySettings and reportPageLeave read them.
     */
    private boolean notifyAllAllow;
    private boolean notifyCommonAllow;
    private boolean notifyPushAllow;
    /**
     * Becomes true only after NotifySettingsLoadTask has applied stored values, so a pause before
     * that cannot overwrite storage with the default false flags.
     */
    private boolean notifySettingsLoaded = false;
    private com.torviria.widget.snackbar.SnackbarBuilder snackbar = null;
    /**
     * When true, the system notification state comes from NotificationManagerCompat and the guide
     * opens the system notification settings. Otherwise NotificationUtils2 is used and the guide
     * opens ManageQuickAppSettingActivity.
     */
    protected boolean useSystemNotifySettings = false;
    private boolean systemNotifyEnabled;
    /**
     * permissionMap holds the user's current choices (0 granted, anything else denied).
     * lastPermissionMap is the snapshot last loaded or last sent to PermissionUpdateTask.
     * Comparing the two decides what is written on pause.
     */
    private Map<String, Integer> permissionMap;
    private Map<String, Integer> lastPermissionMap;
    /**
     * Ensures only one row is added for all bluetooth permissions. It is reset on each onResume
     * and set when that row is added.
     */
    private boolean permissionNotified = false;
    private String pkgName;
    private org.brivirel.bridge.c.SystemPermissions permissionResolver;
    private long resumeTime;
    protected boolean wideScreenFit;
    /**
     * Stays null below Android S, which turns off the merged bluetooth row, because
     * ListUtils.isEmpty is checked before contains.
     */
    private List<String> bluetoothPermissions;
    /**
     * Used as the margin offset in applyWindowMargins. It holds 88 until onAttachedToWindow
     * replaces it with the measured cutout height.
     */
    private int cutoutHeight = 88;

    /**
     * Resolves the target app, decides wide-screen and notification modes, and builds the
     * preferences. Everything runs inside one try block, so an exception part way through is only
     * logged, and the fields set after that point keep their defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String fitMode = "";

            // Extras take priority. sourceFrom defaults to 1 when the extra is absent, and the
            // notify action below overrides it with 9 whatever the extra says.
            Intent intent = getIntent();
            if (intent != null) {
                pkg = intent.getStringExtra("pkg");
                pkgName = intent.getStringExtra("pkgName");
                sourceFrom = intent.getIntExtra("sourceFrom", 1);
                if ("com.vivo.hybrid.action.QUICKAPP_NOTIFY_SINGLE".equals(intent.getAction())) {
                    sourceFrom = 9;
                }
                fitMode = intent.getStringExtra("wide_screen_fit_mode");
            }

            // The URI query is used only when neither extra was given. getQueryParameter already
            // decodes the values. If sourceFrom fails to parse, the catch below is reached and
            // sourceFrom keeps its earlier state.
            if (pkgName == null && pkg == null && intent != null) {
                Uri uri = intent.getData();
                try {
                    if (uri != null) {
                        pkgName = uri.getQueryParameter("pkgName");
                        pkg = uri.getQueryParameter("pkg");
                        sourceFrom = Integer.parseInt(uri.getQueryParameter("sourceFrom"));
                    } else {
                        Logger.error("QuickAppSettingActivity", "uri can not be null");
                    }
                } catch (Exception e) {
                    Logger.warn("QuickAppSettingActivity", "Unsupported encoding scheme of app name", e);
                }
            }

            // On a fold device with no fit mode supplied, "fillScreen" is assumed. A non-fold
            // device keeps whatever mode came in, but enabled is false for it anyway.
            boolean isFlodDevice = SystemPropertiesUtils.isFoldable();
            fitMode = (isFlodDevice && TextUtils.isEmpty(fitMode)) ? "fillScreen" : fitMode;
            // Wide-screen fit needs a fold device, a source from WIDE_SCREEN_SOURCES, and a mode
            // for which org.brivirel.common.utils.WideScreenHelper.isNonFitMode returns false.
            boolean enabled = isFlodDevice && isWideScreenSource(sourceFrom) && !org.brivirel.common.utils.WideScreenHelper.isNonFitMode(fitMode);
            this.wideScreenFit = enabled;

            // romVersion is compared as a float. Both the ROM version and the API level must reach
            // 9.0 and P.
            if (romVersion >= 9.0F && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                useSystemNotifySettings = true;
            }

            cacheManager = org.brivirel.cache.PackageCache.getInstance(getApplicationContext());
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(pkgName)) {
                finish();
            }
            // Adding the two permissions only from S onward makes updatePermissionPreferences
            // merge them into one row. On older releases each appears as its own row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bluetoothPermissions = new ArrayList<>();
                bluetoothPermissions.add("android.permission.BLUETOOTH_SCAN");
                bluetoothPermissions.add("android.permission.BLUETOOTH_CONNECT");
            }
            // appContext must exist before initPreferences and before any report, because
            // reportEventInternal and ClearTask's directory lookups read it.
            appContext = new org.brivirel.bridge.InstalledAppContext(getApplicationContext(), pkg);
            setupToolbar(pkgName);
            addPreferenceFragment(savedInstanceState != null, "QuickAppSettingActivity", com.vivo.hybrid.R.xml.quickapp_settings);
            initPreferences();
            // Created here so it exists before onResume starts PermissionLoadTask, whose result is
            // sorted through permissionResolver.getLabel.
            permissionResolver = org.brivirel.bridge.c.SystemPermissions.getInstance();
            // Registered last, so doFinish receives RemoveAppItemEvent only when every earlier
            // step succeeded.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Logger.warn("QuickAppSettingActivity", "onCreate get error", e);
        }
    }

    /**
     * Looks up the XML-defined rows, sets their initial checked states, then adds the storage and
     * notification rows. In card style it also appends an uninstall row, and on tablets it
     * restyles the footer button.
     */
    private void initPreferences() {
        storageCategory = (PreferenceCategory) findPreferenceByKey("storage_category");
        notifyCategory = (PreferenceCategory) findPreferenceByKey("notify_category");
        permissionCategory = (PreferenceCategory) findPreferenceByKey("permission_category");
        getPreferenceScreen();
        jumpAllSwitch = (CheckBoxPreference) findPreferenceByKey("jump_all_swich");
        PreferenceScreen trafficRecord = (PreferenceScreen) findPreferenceByKey("traffic_record");
        // One listener serves the jump switch, the traffic row and the ad switch. It tells them
        // apart by preference key in onPreferenceClick.
        PreferenceClickListener preferenceListener = new PreferenceClickListener(pkg, pkgName, nightModeType, this);
        jumpAllSwitch.setOnPreferenceClickListener(preferenceListener);
        JSONArray localBlackList = ConfigManager2.getInstance(this).getJSONArray("local_url_black_List");
        // Membership is an exact match against the array's entries. The switch is checked when pkg
        // is not found in local_url_black_List.
        if (localBlackList != null && JsonMapUtils.arrayContainsString(localBlackList, pkg)) {
            // Example: if the blacklist array holds ["a.b", "c.d"] and pkg is "c.d", the switch
            // starts unchecked. A null array leaves it checked.
            jumpAllSwitch.setChecked(false);
        } else {
            jumpAllSwitch.setChecked(true);
        }

        // The per-app jump switch can be changed only while the global URL service switch from
        // AppPrefs is on. The checked state above is still shown when it is disabled.
        jumpAllSwitch.setEnabled(AppPrefs.isUrlServiceSwitch(this));
        trafficRecord.setOnPreferenceClickListener(preferenceListener);
        // The traffic row is removed from "other_category" when TrafficManager reports no
        // subdivision support, so its click listener never fires in that case.
        if (!TrafficManager.isSupportSubDivision()) {
            ((PreferenceCategory) findPreferenceByKey("other_category")).removePreference(trafficRecord);
        }

        adRecommSwitch = (CheckBoxPreference) findPreferenceByKey("ad_recomm_switch");
        adRecommSwitch.setOnPreferenceClickListener(preferenceListener);
        // The initial ad switch state comes from AdHelper for this package. updateAdRecomm writes
        // changes into the "adRecommLocal" config.
        boolean isOpen = AdHelper.canPersonalRecommend(this, pkg);
        adRecommSwitch.setChecked(isOpen);
        // These create the storage and notification rows that ClearTask and NotifySettingsLoadTask
        // later fill. They must run before onResume starts those tasks.
        initDataPreferences();
        initNotifyPreferences();
        // In card style the uninstall action is a row in its own category, and the footer view is
        // removed from the hierarchy. That is why onResume skips setupFooterLayout in this style.
        if (isCardStyle()) {
            PreferenceCategory preferenceCategory = new PreferenceCategoryCompat(this);
            VivoPreference uninstallPreference = new VivoPreference(this) {
                @Override
                protected void onBindVivoHolder(View view) {
                    super.onBindVivoHolder(view);
                    // Chooses the title color by ROM theme path: the rom15 theme color by default,
                    // the system primary color for ROM 13 and lower, and entries 2 and 1 of the
                    // supplied list for ROM 14 day and night.
                    ThemeIconUtils.applySystemColors(context, true, new ThemeIconUtils.ThemeColorCallback() {
                        @Override
                        public void setViewDefaultColor() {
                            int themeColor = QuickAppSettingActivity.this.getColor(com.vivo.hybrid.R.color.settings_theme_color_rom15);
                            this.applyTitleColor(themeColor);
                        }

                        @Override
                        public void setSystemColorRom13AndLess(float currentRom) {
                            int systemPrimaryColor = ThemeIconUtils.getSystemPrimaryColor();
                            this.applyTitleColor(systemPrimaryColor);
                        }

                        @Override
                        public void setSystemColorByDayModeRom14(int[] colorList) {
                            this.applyTitleColor(colorList[2]);
                        }

                        @Override
                        public void setSystemColorNightModeRom14(int[] colorList) {
                            this.applyTitleColor(colorList[1]);
                        }

                        // Colors the row title only once the holder has a title view. A null view
                        // is skipped.
                        void applyTitleColor(int color) {
                            TextView titleView = listContent.getTitleView();
                            if (titleView != null) {
                                titleView.setTextColor(color);
                            }

                        }
                    });
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(info);
                    // TalkBack reads the title followed by the common button suffix, so the row is
                    // announced as a button even though it looks like a plain row.
                    String contentDescription = this.getTitle() + " " + QuickAppSettingActivity.this.getString(com.vivo.hybrid.R.string.talkback_common_button);
                    info.setContentDescription(contentDescription);
                }
            };
            // The key "uninstall" makes PreferenceClickListener map the click to type 3, which
            // opens showDeleteDialog.
            uninstallPreference.setKey("uninstall");
            uninstallPreference.setTitle(com.vivo.hybrid.R.string.quick_app_delete);
            uninstallPreference.setWidgetVisibility(false);
            PreferenceClickListener uninstallListener = new PreferenceClickListener(pkg, pkgName, nightModeType, this);
            uninstallPreference.setOnPreferenceClickListener(uninstallListener);
            this.getPreferenceScreen().addPreference(preferenceCategory);
            preferenceCategory.addPreference(uninstallPreference);
            preferenceCategory.refreshCardStyle();
            // Assumes the layout contains footer_learn_more. Once removed, later findViewById
            // calls for it return null.
            View footer = this.findViewById(com.vivo.hybrid.R.id.footer_learn_more);
            ViewGroup parent = (ViewGroup) footer.getParent();
            parent.removeView(footer);
        } else if (SystemPropertiesUtils.isTablet()) {
            VButton learnMoreButton = this.findViewById(com.vivo.hybrid.R.id.learn_more);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) learnMoreButton.getLayoutParams();
            layoutParams.leftMargin = this.getResources().getDimensionPixelSize(com.vivo.hybrid.R.dimen.pad_preference_left_margin);
            layoutParams.topMargin = this.getResources().getDimensionPixelSize(com.vivo.hybrid.R.dimen.pad_learn_more_btn_margin_top);
            layoutParams.rightMargin = this.getResources().getDimensionPixelSize(com.vivo.hybrid.R.dimen.pad_preference_right_margin);
            layoutParams.bottomMargin = this.getResources().getDimensionPixelSize(com.vivo.hybrid.R.dimen.pad_learn_more_btn_margin_bottom);
            learnMoreButton.setFontWeight(70);
            // The pixel dimension is used as is.
            learnMoreButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getResources().getDimensionPixelSize(com.vivo.hybrid.R.dimen.pad_learn_more_btn_text_size));
            View parent = (View) learnMoreButton.getParent();
            // Keeps the parent's top and bottom padding and sets only the left and right padding
            // to 0.
            parent.setPadding(0, parent.getPaddingTop(), 0, parent.getPaddingBottom());
        }

    }

    /**
     * Decides after layout whether the uninstall action shows as a footer button or as a list row.
     * When the list content fills its height, the footer is hidden and a "delete_rpk" category is
     * appended. Otherwise the footer button is shown and opens showDeleteDialog.
     */
    private void setupFooterLayout() {
        ViewGroup footerLayout = this.findViewById(com.vivo.hybrid.R.id.footer_learn_more);
        // Removes any row added by an earlier onResume first, so repeated resumes never stack two
        // delete categories and the content height is measured without it.
        this.removeDeleteRpkPreference();
        // A footer hidden as GONE by an earlier pass
        // must be set back to INVISIBLE, or the layout check below skips it.
        if (footerLayout.getVisibility() == View.GONE) {
            footerLayout.setVisibility(View.INVISIBLE);
        }

        final RecyclerView listView = this.getListView();
        if (listView != null) {
            // Posting defers the check until the list is attached. If the adapter is not set yet,
            // the same Runnable posts itself again and keeps retrying until one exists.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    final RecyclerView.Adapter<?> adapter = listView.getAdapter();
                    if (adapter == null) {
                        Logger.warn("QuickAppSettingActivity", "list adapter is null, retry");
                        listView.post(this);
                    } else {
                        listView.requestLayout();
                        // requestLayout forces a new layout pass, and the listener runs once after
                        // it. It removes itself at the end, whichever branch was taken.
                        final ViewTreeObserver observer = listView.getViewTreeObserver();
                        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int itemCount = adapter.getItemCount();
                                int childCount = listView.getChildCount();
                                Logger.info("QuickAppSettingActivity", "itemCount = " + itemCount + ", childCount = " + childCount);
                                if (footerLayout.getVisibility() == View.INVISIBLE || footerLayout.getVisibility() == View.VISIBLE) {
                                    // the list counts as filled unless all items are shown and the content is shorter than the list
                                    boolean fillScreen = true;
                                    // The list counts as not filled only when every item has a
                                    // child view and the content is shorter than the list.
                                    // Example: itemCount 6, childCount 6, content 900 px, list
                                    // 1600 px gives not filled and shows the footer. itemCount 10
                                    // with childCount 7 counts as filled without measuring.
                                    if (itemCount <= childCount) {
                                        int contentHeight = getContentHeight(listView);
                                        int listViewHeight = listView.getHeight();
                                        Logger.info("QuickAppSettingActivity", "footerHeight = " + footerLayout.getHeight() + ", listViewHeight = " + listViewHeight + ", contentHeight = " + contentHeight);
                                        if (contentHeight < listViewHeight) {
                                            fillScreen = false;
                                        }
                                    }

                                    // Filled lists get the uninstall action as a row at the end of
                                    // the list instead of a footer that would sit below the
                                    // visible area.
                                    if (fillScreen) {
                                        Logger.info("QuickAppSettingActivity", "listview fill");
                                        footerLayout.setVisibility(View.GONE);
                                        addDeleteRpkPreference();
                                    } else {
                                        Logger.info("QuickAppSettingActivity", "listview not fill");
                                        footerLayout.setVisibility(View.VISIBLE);
                                        VButton learnMoreButton = footerLayout.findViewById(com.vivo.hybrid.R.id.learn_more);
                                        String learnMoreLabel = getString(com.vivo.hybrid.R.string.quick_app_delete);
                                        learnMoreButton.setText(learnMoreLabel);
                                        learnMoreButton.setContentDescription(learnMoreLabel);
                                        View.OnClickListener buttonClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // MiscUtils.isRapidClick filters repeated taps, so a
                                                // quick double tap opens at most one delete dialog.
                                                if (!MiscUtils.isRapidClick()) {
                                                    showDeleteDialog();
                                                }
                                            }
                                        };
                                        learnMoreButton.setOnClickListener(buttonClickListener);
                                    }
                                }

                                // Also runs when the footer was GONE at this point, so a stale
                                // listener never reacts to later layouts.
                                observer.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Visible content height: the vertical scroll extent plus top and bottom padding. It is
     * compared with the list's own height to detect a list that does not fill the screen.
     */
    private int getContentHeight(RecyclerView listView) {
        return listView.computeVerticalScrollExtent() + (listView.getPaddingTop() + listView.getPaddingBottom());
    }

    /**
     * Appends a "delete_rpk" category with a single "uninstall" row that uses the
     * settings_uninstall_btn layout. Its click goes through PreferenceClickListener to
     * showDeleteDialog, as the card-style row does.
     */
    private void addDeleteRpkPreference() {
        PreferenceCategory rpkPreferenceCategory = new PreferenceCategoryCompat(this);
        rpkPreferenceCategory.setKey("delete_rpk");
        rpkPreferenceCategory.setDividerVisibility(true);
        this.getPreferenceScreen().addPreference(rpkPreferenceCategory);
        Preference uninstallBtn = new Preference(this);
        uninstallBtn.setKey("uninstall");
        uninstallBtn.setTitle(com.vivo.hybrid.R.string.quick_app_delete);
        uninstallBtn.setLayoutResource(com.vivo.hybrid.R.layout.settings_uninstall_btn);
        PreferenceClickListener uninstallListener = new PreferenceClickListener(pkg, pkgName, nightModeType, this);
        uninstallBtn.setOnPreferenceClickListener(uninstallListener);
        rpkPreferenceCategory.addPreference(uninstallBtn);
    }

    /**
     * Does nothing when no "delete_rpk" category is present, so it can run on every resume.
     */
    private void removeDeleteRpkPreference() {
        PreferenceCategory rpkPreferenceCategory = (PreferenceCategory) this.findPreferenceByKey("delete_rpk");
        if (rpkPreferenceCategory != null) {
            this.getPreferenceScreen().removePreference(rpkPreferenceCategory);
        }

    }

    /**
     * Refreshes every value the user may have changed elsewhere while the page was hidden: the
     * system notification switch, storage sizes, stored notification flags and permission modes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reset so the next permission rebuild can add the merged bluetooth row again.
        permissionNotified = false;
        // Read before NotifySettingsLoadTask starts, because its onPostExecute uses
        // systemNotifyEnabled to choose between the enabled, disabled and guide states.
        if (useSystemNotifySettings) {
            systemNotifyEnabled = NotificationManagerCompat.from(this.getApplicationContext()).areNotificationsEnabled();
        } else {
            systemNotifyEnabled = NotificationUtils2.isSystemNotifySwitchOn(this);
        }

        // The start point for the "duration" value reported in onPause.
        resumeTime = SystemClock.elapsedRealtime();
        // Mode 0 of ClearTask only measures sizes. All three tasks hold the activity weakly and
        // skip their UI updates if it is finishing or destroyed by then.
        if (!TextUtils.isEmpty(pkg)) {
            (new QuickAppSettingActivity.ClearTask(this, pkg, pkgName, 0)).execute(new Void[0]);
            (new NotifySettingsLoadTask(this)).execute(new Void[0]);
            (new PermissionLoadTask(pkg, this)).execute(new Void[0]);
        } else {
            Logger.error("QuickAppSettingActivity", "pkg is null do nothing");
        }

        // Card style already placed the uninstall row in initPreferences and removed the footer,
        // so only the list style runs the fill check.
        if (!isCardStyle()) {
            setupFooterLayout();
        }

    }

    /**
     * The cutout height can only be measured once a window exists, so margins and padding are
     * applied here rather than in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.cutoutHeight = ScreenUtils.getCutoutHeight(this.getWindow());
        this.applyContentPadding(this.getResources().getConfiguration());
        this.applyWindowMargins();
    }

    /**
     * Closes this page when the activity started with request code 1000 returns RESULT_OK (-1)
     * with the "uninstall" extra set to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == -1 && data != null && data.getBooleanExtra("uninstall", false)) {
            finish();
        }

    }

    /**
     * Reports the page leave, persists notification flags, reports the time spent and then pushes
     * any changed permissions. The activity may not come back, so pause is where changes are
     * saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // reportPageLeave runs first so it reports the flags and permission choices as they stand
        // on leaving.
        reportPageLeave();
        saveNotifySettings();
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> pairs = new HashMap<>();
            pairs.put("class_name", QuickAppSettingActivity.class.getName());
            pairs.put("page", pkgName);
            pairs.put("from", String.valueOf(sourceFrom));
            pairs.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTime));
            this.reportEventInternal("028|005|02|022", pairs, true);
            // Argument order matters: this yields entries of the current choices that differ from
            // the snapshot. Example: permissionMap {CAMERA=1}, lastPermissionMap {CAMERA=0} gives
            // {CAMERA=1}, which PermissionUpdateTask rejects.
            Set<Entry<String, Integer>> diffEntries = this.diffEntries(permissionMap, lastPermissionMap);
            if (diffEntries != null && diffEntries.size() > 0) {
                // The snapshot is updated before the task runs, so a second pause without new
                // changes finds no difference and does not send the same update again.
                lastPermissionMap = new HashMap<>(permissionMap);
                (new PermissionUpdateTask(pkg, diffEntries)).execute(new Void[0]);
            }
        } else {
            Logger.error("QuickAppSettingActivity", "pkg is null do nothing");
        }

    }

    /**
     * Resets the static state that a later instance would otherwise inherit: sourceFrom back to 1
     * and all four sizes to 0. It also closes a delete or clear dialog that is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sourceFrom = 1;
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        totalSize = 0L;
        dataSize = 0L;
        cacheSize = 0L;
        extraSize = 0L;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the two storage rows. StorageClickListener action 1 is on dataPreference and action 2
     * on cachePreference, and ClearTask fills both with sizes after measuring.
     */
    private void initDataPreferences() {
        storageCategory.removeAll();
        // Action 2 clears immediately through ClearTask mode 2. Action 1 asks for confirmation and
        // then runs mode 1.
        QuickAppSettingActivity.StorageClickListener cacheListener = new QuickAppSettingActivity.StorageClickListener(2);
        this.cachePreference = new ClearCachePreference(this);
        this.cachePreference.setClearClickListener(cacheListener);
        QuickAppSettingActivity.StorageClickListener dataListener = new QuickAppSettingActivity.StorageClickListener(1);
        this.dataPreference = new ClearCachePreference(this);
        this.dataPreference.setClearClickListener(dataListener);
        storageCategory.addPreference(dataPreference);
        storageCategory.addPreference(cachePreference);
    }

    /**
     * One shared listener tells the three switches apart by key. The two sub-switches are created
     * here but enter the screen only through toggleNotifyPreferences.
     */
    private void initNotifyPreferences() {
        QuickAppSettingActivity.NotifySwitchChangeListener changeListener = new QuickAppSettingActivity.NotifySwitchChangeListener(pkg, this);
        notifyAllSwitch = (CheckBoxPreference) findPreferenceByKey("notify_swich_all");
        notifyAllSwitch.setOnPreferenceChangeListener(changeListener);
        // Not added to notifyCategory here. Their visibility depends on the master switch and the
        // system state applied by NotifySettingsLoadTask.
        notifyCommonSwitch = new CheckBoxPreference(this);
        notifyPushSwitch = new CheckBoxPreference(this);
        notifyCommonSwitch.setOnPreferenceChangeListener(changeListener);
        notifyCommonSwitch.setKey("notify_switch_common");
        notifyCommonSwitch.setTitle(getString(com.vivo.hybrid.R.string.noti_common));
        notifyCommonSwitch.setDefaultValue(true);
        notifyPushSwitch.setOnPreferenceChangeListener(changeListener);
        notifyPushSwitch.setKey("notify_switch_push");
        notifyPushSwitch.setTitle(getString(com.vivo.hybrid.R.string.noti_push));
        notifyPushSwitch.setDefaultValue(true);
    }

    /**
     * Adds or removes both sub-switches together, so they are either both shown or both hidden.
     */
    private void toggleNotifyPreferences(boolean show) {
        if (show) {
            notifyCategory.addPreference(notifyCommonSwitch);
            notifyCategory.addPreference(notifyPushSwitch);
        } else {
            notifyCategory.removePreference(notifyCommonSwitch);
            notifyCategory.removePreference(notifyPushSwitch);
        }

    }

    /**
     * Runs on every pause, and writes nothing until the stored settings have been loaded. The key
     * spelling "notifyConmmonAllow" must match the read in
     * NotifySettingsLoadTask. The push subscription is on only when both push and the master
     * switch are on.
     */
    private void saveNotifySettings() {
        if (!notifySettingsLoaded) {
            return;
        }
        // Flags are stored as 1 or 0. NotifySettingsLoadTask treats only Integer 1 as on, so a
        // missing key reads back as off.
        Map<String, Integer> newData = new HashMap<>();
        newData.put("notifyAllAllow", notifyAllAllow ? 1 : 0);
        newData.put("notifyConmmonAllow", notifyCommonAllow ? 1 : 0);
        newData.put("notifyPushAllow", notifyPushAllow ? 1 : 0);
        NotifySettingsModel.updateNotifySettings(this, pkg, newData, true);
        VMCSProxy.getInstance(this).subscribeOrUnsubscribe(this, pkg, null, notifyPushAllow && notifyAllAllow, "3", null);
    }

    /**
     * Returns the entries of oldMap that are absent from newMap or have a different value, or null
     * if either map is null. Example: old {CAMERA=0, SMS=1} and new {CAMERA=1, SMS=1} give
     * {CAMERA=0}.
     */
    private Set<Entry<String, Integer>> diffEntries(Map<String, Integer> oldMap, Map<String, Integer> newMap) {
        if (oldMap != null && newMap != null) {
            // Works on a copy, so removeAll never changes the caller's oldMap.
            Set<Entry<String, Integer>> entries = new HashMap<>(oldMap).entrySet();
            entries.removeAll(newMap.entrySet());
            return entries;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the permission rows from freshly loaded modes, but only on the first load
     * (lastPermissionMap null) or when some entry of the previous snapshot is missing or changed.
     * This keeps rows the user is toggling from being recreated on every resume.
     */
    private void updatePermissionPreferences(Map<String, Integer> permissionResults) {
        Set<Entry<String, Integer>> diffPermissions = this.diffEntries(lastPermissionMap, permissionResults);
        if (permissionCategory != null && (lastPermissionMap == null || diffPermissions != null && diffPermissions.size() > 0)) {
            // Two separate copies: lastPermissionMap stays as the loaded snapshot, while
            // permissionMap is changed by the row listeners. Keeping them apart is what lets
            // onPause detect edits.
            lastPermissionMap = new HashMap<>(permissionResults);
            permissionMap = new HashMap<>(permissionResults);
            permissionCategory.removeAll();
            TreeMap<String, Entry<String, Integer>> sortedPermissions = this.sortPermissions(lastPermissionMap);
            // An app with no permissions gets a single informational row. Its click action is
            // removed from accessibility so TalkBack does not announce it as actionable.
            if (permissionMap.size() < 1) {
                VivoPreference noPermissionPreference = new VivoPreference(this) {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(info);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        info.setClickable(false);
                    }
                };
                noPermissionPreference.setTitle(this.getString(com.vivo.hybrid.R.string.no_permission_tips));
                noPermissionPreference.setWidgetVisibility(false);
                permissionCategory.addPreference(noPermissionPreference);
            } else {
                // Rows appear in collated label order. Example: for BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT on Android S and later, only the first one reached adds the
                // shared bluetooth row.
                Iterator<Entry<String, Entry<String, Integer>>> it = sortedPermissions.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, Entry<String, Integer>> permissionEntry = it.next();
                    Entry<String, Integer> permission = sortedPermissions.get(permissionEntry.getKey());
                    boolean isBluetoothPermission = !ListUtils.isEmpty(bluetoothPermissions) && this.bluetoothPermissions.contains(permission.getKey());
                    if (isBluetoothPermission) {
                        // all bluetooth permissions share a single switch
                        if (permissionNotified) {
                            continue;
                        }
                        addBluetoothPermissionPreference(permission);
                        permissionNotified = true;
                        continue;
                    }

                    addPermissionPreference(permission, permissionEntry);
                }
            }
        } else {
            Logger.info("QuickAppSettingActivity", "permission not change");
        }

    }

    /**
     * One row controls every entry in bluetoothPermissions. Its checked state comes from whichever
     * bluetooth permission was reached first, where 0 means checked (granted).
     */
    private void addBluetoothPermissionPreference(Entry<String, Integer> permission) {
        CheckBoxPreference permissionCheckBoxPreference = new CheckBoxPreference(this);
        permissionCategory.addPreference(permissionCheckBoxPreference);
        // Keys combine pkg and the permission name, so they stay distinct from the fixed keys that
        // NotifySwitchChangeListener and PreferenceClickListener look for.
        permissionCheckBoxPreference.setKey(pkg + permission.getKey());
        permissionCheckBoxPreference.setTitle(com.vivo.hybrid.R.string.bluetooth_permission_desc);
        permissionCheckBoxPreference.setChecked(permission.getValue() == 0);
        Preference.OnPreferenceChangeListener permissionChangeListener = this::onBluetoothPermissionChanged;
        permissionCheckBoxPreference.setOnPreferenceChangeListener(permissionChangeListener);
    }

    /**
     * Writes the new state to every bluetooth permission, not only the one the row was built from:
     * checked stores 0, unchecked stores 1. Returning true lets the checkbox change.
     */
    private boolean onBluetoothPermissionChanged(Preference preference, Object newValue) {
        for (int i = 0; i < bluetoothPermissions.size(); i++) {
            permissionMap.put(bluetoothPermissions.get(i), (Boolean) newValue ? 0 : 1);
        }

        reportSwitchEvent("075|001|01|022", preference.getTitle(), (Boolean) newValue ? 1 : 0);
        return true;
    }

    /**
     * Adds one checkbox per permission, titled with its resolved label and checked when the mode
     * is 0. The listener holds that permission's entry to know which key to update.
     */
    private void addPermissionPreference(final Entry<String, Integer> permission, Entry<String, Entry<String, Integer>> permissionEntry) {
        final CheckBoxPreference permissionCheckBoxPreference = new CheckBoxPreference(this);
        permissionCategory.addPreference(permissionCheckBoxPreference);
        permissionCheckBoxPreference.setKey(pkg + permission.getKey());
        permissionCheckBoxPreference.setTitle(permissionEntry.getKey());
        permissionCheckBoxPreference.setChecked(permission.getValue() == 0);
        Preference.OnPreferenceChangeListener permissionChangeListener = (pref, newValue) -> this.onPermissionChanged(permission, pref, newValue);
        permissionCheckBoxPreference.setOnPreferenceChangeListener(permissionChangeListener);
    }

    /**
     * Changes only permissionMap in memory. The change reaches the permission provider in onPause
     * through PermissionUpdateTask.
     */
    private boolean onPermissionChanged(Entry<String, Integer> permission, Preference preference, Object newValue) {
        permissionMap.put(permission.getKey(), (Boolean) newValue ? 0 : 1);
        this.reportSwitchEvent("075|001|01|022", preference.getTitle(), (Boolean) newValue ? 1 : 0);
        return true;
    }

    /**
     * Orders permissions by display label with the default-locale Collator. Labels that compare
     * equal share one TreeMap key, so only the entry put last is kept.
     */
    private TreeMap<String, Entry<String, Integer>> sortPermissions(Map<String, Integer> permissionMap) {
        TreeMap<String, Entry<String, Integer>> sortedPermissions = new TreeMap<>((o1, o2) -> compareLabels(o1, o2));
        Iterator<Entry<String, Integer>> it = permissionMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            sortedPermissions.put(permissionResolver.getLabel(this, entry.getKey()), entry);
        }

        return sortedPermissions;
    }

    /**
     * Builds a new Collator on each call and compares collation keys, giving locale-aware ordering
     * instead of plain char order.
     */
    private static int compareLabels(String label1, String label2) {
        Collator collator = Collator.getInstance();
        return collator.getCollationKey(label1).compareTo(collator.getCollationKey(label2));
    }

    /**
     * Stores the dialog in deleteDialog so onDestroy can dismiss it if it is still showing.
     */
    private void showDeleteDialog() {
        reportEvent("029|003|01|022", false);
        deleteDialog = createConfirmDialog(this.getString(com.vivo.hybrid.R.string.quick_app_delete_for_dialog),
                this.getString(com.vivo.hybrid.R.string.delete_message),
                this.getString(com.vivo.hybrid.R.string.delete),
                this::onDeleteConfirmed, this::onDeleteCancelled);
    }

    /**
     * Starts ClearTask mode 3, whose onPostExecute broadcasts the uninstall, sets the result and
     * finishes this page.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        reportEvent("031|001|01|022", false);
        // After this, doFinish no longer receives RemoveAppItemEvent, so once the uninstall is
        // confirmed only ClearTask closes the page.
        EventBus.getDefault().unregister(this);
        (new QuickAppSettingActivity.ClearTask(this, pkg, pkgName, 3)).execute(new Void[0]);
    }

    /**
     * Records the cancel, then closes the dialog explicitly.
     */
    private void onDeleteCancelled(DialogInterface dialog, int which) {
        reportEvent("031|002|01|022", false);
        dialog.dismiss();
    }

    /**
     * Adds pkg to the URL blacklist when the switch is turned off, and removes it when turned on.
     * The result is saved as {"local_url_black_List": [...]} under the key "url_black_list" on a
     * background thread.
     */
    private void updateBlackList(boolean on) {
        JSONArray localUrlBlackListCopy = ConfigManager2.getInstance(this).getJSONArray("local_url_black_List");

        try {
            // A missing list is created only for turning off. Turning on with no list saves
            // nothing and just logs, because there is nothing to remove pkg from.
            if (localUrlBlackListCopy == null && !on) {
                localUrlBlackListCopy = new JSONArray();
            }

            if (localUrlBlackListCopy != null) {
                // Copying into a HashSet drops duplicate entries. Entry order in the saved array
                // can therefore differ from the original.
                HashSet<String> newUrlBlackList = new HashSet<>();

                for (int i = 0; i < localUrlBlackListCopy.length(); ++i) {
                    newUrlBlackList.add(localUrlBlackListCopy.getString(i));
                }

                if (on) {
                    newUrlBlackList.remove(pkg);
                } else {
                    newUrlBlackList.add(pkg);
                }

                final HashSet<String> blackList = newUrlBlackList;
                // The JSON building and DataShareModel write run off the main thread. A
                // JSONException there is logged, and the stored list then stays as it was.
                org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String blacklistJson = String.valueOf((new JSONObject()).put("local_url_black_List", new JSONArray(blackList)));
                            DataShareModel.saveData(QuickAppSettingActivity.this, "url_black_list", blacklistJson);
                        } catch (JSONException e) {
                            Logger.warn("QuickAppSettingActivity", "save open rpk switch fail", e);
                        }

                    }
                });
            } else {
                Logger.error("QuickAppSettingActivity", "black list is null");
            }
        } catch (JSONException e) {
            Logger.warn("QuickAppSettingActivity", "LoadTask JSONException: ", e);
        }
    }

    /**
     * Records the ad recommendation choice for pkg in the "adRecommLocal" object, saves it on a
     * background thread wrapped as {"adRecommLocal": {...}}, and reports the click.
     */
    private void updateAdRecomm(boolean open) {
        JSONObject adObj = ConfigManager2.getInstance(this).getJSONObject("adRecommLocal");
        if (adObj == null) {
            adObj = new JSONObject();
        }

        try {
            // Example: with stored {"x.y": true}, turning off for "a.b" saves {"x.y": true, "a.b":
            // false}. Entries for other packages are kept.
            adObj.put(pkg, open);
        } catch (JSONException e) {
            Logger.warn("QuickAppSettingActivity", "save ad switch fail", e);
        }

        final JSONObject finalAdObj = adObj;
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonValue = (new JSONObject()).put("adRecommLocal", finalAdObj);
                    DataShareModel.saveData(QuickAppSettingActivity.this.getApplicationContext(),
                            "adRecommLocal", jsonValue.toString());
                } catch (JSONException e) {
                    Logger.warn("QuickAppSettingActivity", "save ad data fail", e);
                }

            }
        });
        this.reportAdRecommClick(open);
    }

    /**
     * checked is 1 or 0 for switches. Button-like rows such as traffic and storage clearing pass
     * -1.
     */
    private void reportSwitchEvent(String event, CharSequence name, int checked) {
        Map<String, String> pairs = new HashMap<>();
        pairs.put("class_name", QuickAppSettingActivity.class.getName());
        pairs.put("page", pkgName);
        pairs.put("sw_ck", String.valueOf(checked));
        pairs.put("sw_name", String.valueOf(name));
        this.reportEventInternal(event, pairs, false);
    }

    private void reportEvent(String event, boolean shouldReportPageFrom) {
        this.reportEventInternal(event, new HashMap<>(), shouldReportPageFrom);
    }

    /**
     * Events are dropped, not queued, while cacheManager.isInstalled(pkg) is false or the app info is null.
     */
    private void reportEventInternal(String event, Map<String, String> pairs, boolean shouldReportPageFrom) {
        if (cacheManager != null && appContext != null && cacheManager.isInstalled(pkg)) {
            org.brivirel.model.BaseAppInfo appInfo = appContext.appInfo();
            if (appInfo != null) {
                pairs.put("package", appInfo.getPackage());
                pairs.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
                if (shouldReportPageFrom) {
                    pairs.put("e_from", String.valueOf(sourceFrom));
                }

                ReportHelper2.reportTraceImmediate(event, 5, pairs);
            } else {
                Logger.warn("QuickAppSettingActivity", "info is null not report");
            }

        } else {
            Logger.warn("QuickAppSettingActivity", "manifest.json is not available, can not get app info, report failed.");
        }
    }

    /**
     * Builds and shows the dialog at once and returns it, so callers only keep the reference for
     * dismissal. The cancel button uses the platform cancel string and the caller's negative
     * listener.
     */
    private Dialog createConfirmDialog(String title, String content, String confirmLabel, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        final VAlertDialog builder = (new com.torviria.widget.dialog.VAlertDialogBuilder(this, -3)).setTitle(title).setMessage(content).setPositiveButton(confirmLabel, positiveListener).setNegativeButton(getString(android.R.string.cancel), negativeListener).create();
        builder.show();
        return builder;
    }

    /**
     * Reports an ad switch change with its own key set, including the result both as true or false
     * and as 1 or 0. It is skipped under the same install and app info checks as
     * reportEventInternal.
     */
    private void reportAdRecommClick(boolean clickResult) {
        if (cacheManager != null && appContext != null && cacheManager.isInstalled(pkg)) {
            org.brivirel.model.BaseAppInfo appInfo = appContext.appInfo();
            if (appInfo != null) {
                Map<String, String> pairs = new HashMap<>();
                pairs.put("rpk_package", appInfo.getPackage());
                pairs.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
                pairs.put("click_result", String.valueOf(clickResult));
                pairs.put("e_from", String.valueOf(sourceFrom));
                pairs.put("class_name", QuickAppSettingActivity.class.getName());
                pairs.put("page", pkgName);
                pairs.put("sw_ck", String.valueOf(clickResult ? 1 : 0));
                pairs.put("sw_name", String.valueOf(adRecommSwitch.getTitle()));
                ReportHelper2.reportTraceImmediate("028|009|01|022", 5, pairs);
            } else {
                Logger.warn("QuickAppSettingActivity", "info is null not report");
            }

        } else {
            Logger.warn("QuickAppSettingActivity", "manifest.json is not available, can not get app info, report failed.");
        }
    }

    /**
     * Sends a one-off summary of the page state on leaving: notification flags and selected
     * permissions as 1 or 2, and the jump switch as 1 when checked or 2 when not.
     */
    private void reportPageLeave() {
        if (cacheManager != null && appContext != null && cacheManager.isInstalled(pkg)) {
            org.brivirel.model.BaseAppInfo appInfo = appContext.appInfo();
            if (appInfo == null) {
                Logger.warn("QuickAppSettingActivity", "info is null not report");
            } else {
                Map<String, String> pairs = new HashMap<>();
                pairs.put("rpk_package", appInfo.getPackage());
                pairs.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
                pairs.put("e_from", String.valueOf(sourceFrom));
                // Notification flags use 1 for on and 2 for off.
                pairs.put("notice_acceptance", String.valueOf(this.notifyAllAllow ? 1 : 2));
                pairs.put("push_notice", String.valueOf(this.notifyPushAllow ? 1 : 2));
                pairs.put("common_notice", String.valueOf(this.notifyCommonAllow ? 1 : 2));
                if (permissionMap != null && permissionMap.size() > 0) {
                    // 1 = granted, 2 = denied
                    for (Entry<String, Integer> entry : permissionMap.entrySet()) {
                        // Fine and coarse location report under the same key, so when both are
                        // present the one iterated last decides the value.
                        if ("android.permission.ACCESS_FINE_LOCATION".equals(entry.getKey())
                                || "android.permission.ACCESS_COARSE_LOCATION".equals(entry.getKey())) {
                            pairs.put("position_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.READ_PHONE_STATE".equals(entry.getKey())) {
                            pairs.put("get_phone_info", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.READ_SMS".equals(entry.getKey())) {
                            pairs.put("read_info", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.CAMERA".equals(entry.getKey())) {
                            pairs.put("camera_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.WRITE_CALENDAR".equals(entry.getKey())) {
                            pairs.put("write_calendar", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(entry.getKey())) {
                            pairs.put("wstorage_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.READ_EXTERNAL_STORAGE".equals(entry.getKey())) {
                            pairs.put("rstorage_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.RECORD_AUDIO".equals(entry.getKey())) {
                            pairs.put("microphone_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.READ_CONTACTS".equals(entry.getKey())) {
                            pairs.put("readcontacts_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("android.permission.SEND_SMS".equals(entry.getKey())) {
                            pairs.put("sendsms_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        // Bluetooth keys are reported only from Android S onward, matching where
                        // bluetoothPermissions exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if ("android.permission.BLUETOOTH_ADVERTISE".equals(entry.getKey())) {
                                pairs.put("bluetooth_advertise_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                            }

                            if ("android.permission.BLUETOOTH_SCAN".equals(entry.getKey())) {
                                pairs.put("bluetooth_scan_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                            }

                            if ("android.permission.BLUETOOTH_CONNECT".equals(entry.getKey())) {
                                pairs.put("bluetooth_connect_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                            }
                        }

                        if ("hap.permission.ACCESS_CLIPBOARD".equals(entry.getKey())) {
                            pairs.put("access_clipboard_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }

                        if ("hap.permission.WRITE_CLIPBOARD".equals(entry.getKey())) {
                            pairs.put("write_clipboard_permission", String.valueOf(entry.getValue() == 0 ? 1 : 2));
                        }
                    }
                }

                // Reports the current checked state of the jump switch, not the stored blacklist.
                pairs.put("url_status", String.valueOf(jumpAllSwitch.isChecked() ? 1 : 2));
                ReportHelper2.reportEvent("00157|022", pairs);
            }
        } else {
            Logger.warn("QuickAppSettingActivity", "manifest.json is not available, can not get app info, report failed.");
        }

    }

    /**
     * EventBus delivers this on the main thread. Events for other packages are ignored, and the
     * finishing and destroyed checks avoid calling finish twice.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void doFinish(RemoveAppItemEvent event) {
        if (TextUtils.equals(event.getPackageName(), pkg) && !this.isFinishing() && !this.isDestroyed()) {
            this.finish();
        }

    }

    /**
     * Re-applies the wide-screen padding and margins when orientation or size changes. Both
     * methods do nothing unless wideScreenFit is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.applyContentPadding(newConfig);
        this.applyWindowMargins();
    }

    /**
     * Linear membership test over WIDE_SCREEN_SOURCES. Example: 3 returns true, while 1 and 9
     * return false.
     */
    private boolean isWideScreenSource(int sourceFrom) {
        for (int source : WIDE_SCREEN_SOURCES) {
            if (sourceFrom == source) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shifts the content sideways by half the cutout height when the display is rotated 90 (1) or
     * 270 (3) degrees. Other rotations reset both margins to 0.
     */
    private void applyWindowMargins() {
        if (this.wideScreenFit) {
            ViewGroup contentView = this.findViewById(android.R.id.content);
            if (contentView == null) {
                return;
            }

            int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
            int leftMargin = 0;
            int rightMargin = 0;
            // Example: with cutoutHeight 88 at rotation 1, left is -44 and right 44. At rotation 3
            // the values swap.
            if (rotation == 1) {
                leftMargin = -(this.cutoutHeight / 2);
                rightMargin = this.cutoutHeight / 2;
            } else if (rotation == 3) {
                leftMargin = this.cutoutHeight / 2;
                rightMargin = -(this.cutoutHeight / 2);
            }

            // Assumes the content view's parent is a LinearLayout, since its layout params are
            // cast to LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            contentView.setLayoutParams(params);
        }

    }

    /**
     * On wide-screen fit, centers the content at the secondary display's width by padding both
     * sides equally. On extreme aspect ratios it locks portrait and uses no padding instead.
     */
    protected void applyContentPadding(Configuration newConfig) {
        if (this.wideScreenFit) {
            ViewGroup contentView = this.findViewById(android.R.id.content);
            if (contentView == null) {
                Logger.debug("QuickAppSettingActivity", "content view in null");
                return;
            }

            int padding;
            if (SystemPropertiesUtils.isExtremeAspectRatio(this.getApplicationContext())) {
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                padding = 0;
            } else {
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                DisplayMetrics dm = this.getResources().getDisplayMetrics();
                int secondaryDisplayWidth = SystemPropertiesUtils.getSecondaryDisplayWidth(this.getApplicationContext());
                // Example: widthPixels 2200 and a secondary width of 1080 give (2200 - 1080) / 2 =
                // 560 px on each side. A narrower screen would give negative padding.
                padding = (dm.widthPixels - secondaryDisplayWidth) / 2;
            }

            contentView.setPadding(padding, 0, padding, 0);
        }

    }

    /**
     * Custom layout that holds the preference list together with the footer_learn_more view used
     * by setupFooterLayout.
     */
    @Override
    protected int getLayoutResId() {
        return com.vivo.hybrid.R.layout.activity_jumpsetting_jovi_layout;
    }

    @Override
    protected boolean useCustomLayout() {
        return true;
    }

    /**
     * Applies changed permission modes to the "permission" provider in the background. It holds no
     * activity reference, so it also completes after the page is gone.
     */
    private static class PermissionUpdateTask extends AsyncTask<Void, Void, Void> {
        private String pkg;
        private Set<Entry<String, Integer>> entries;

        public PermissionUpdateTask(String pkg, Set<Entry<String, Integer>> entries) {
            this.pkg = pkg;
            this.entries = entries;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The provider is looked up by name on each run and cast to AppPermissionProvider.
            org.brivirel.bridge.c.AppPermissionProvider provider = (org.brivirel.bridge.c.AppPermissionProvider) ProviderManager.getDefault().getProvider("permission");
            Iterator<Entry<String, Integer>> it = entries.iterator();

            while (it.hasNext()) {
                Entry<String, Integer> entry = it.next();
                // Mode 0 grants. Any other value rejects with true as the third argument.
                if (entry.getValue() == 0) {
                    provider.grantPermissions(this.pkg, new String[] {entry.getKey()});
                } else {
                    provider.rejectPermissions(this.pkg, new String[] {entry.getKey()}, true);
                }
            }

            return null;
        }
    }

    /**
     * Loads the permission modes for pkg off the main thread and hands them to
     * updatePermissionPreferences. A null result or a gone activity leaves the rows untouched.
     */
    private static class PermissionLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        private String pkg;
        private WeakReference<QuickAppSettingActivity> activityRef;

        public PermissionLoadTask(String pkg, QuickAppSettingActivity activity) {
            this.pkg = pkg;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... voids) {
            QuickAppSettingActivity activity = this.activityRef.get();
            // The check is repeated in onPostExecute, because the activity can finish between the
            // background work and the callback.
            return activity != null && !activity.isFinishing() && !activity.isDestroyed() ? org.brivirel.g.AppPermissionStore.getModes(activity, this.pkg) : null;
        }

        @Override
        protected void onPostExecute(Map<String, Integer> permissionMap) {
            QuickAppSettingActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && permissionMap != null) {
                activity.updatePermissionPreferences(permissionMap);
            }

        }
    }

    /**
     * Loads the stored notification flags and sets up the master switch, the sub-switches and the
     * guide snackbar from them together with the system notification state.
     */
    private static class NotifySettingsLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        private WeakReference<QuickAppSettingActivity> activityRef;

        public NotifySettingsLoadTask(QuickAppSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... voids) {
            QuickAppSettingActivity activity = this.activityRef.get();
            // pkg here is the outer class's static field, so the query always uses the package of
            // the most recently created page.
            return activity != null && !activity.isDestroyed() && !activity.isFinishing() ? NotifySettingsModel.queryNotifySettings(activity, pkg) : null;
        }

        @Override
        protected void onPostExecute(Map<String, Integer> result) {
            QuickAppSettingActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && result != null) {
                // Only Integer 1 counts as allowed. Example: a missing key or 0 gives false.
                activity.notifyAllAllow = Integer.valueOf(1).equals(result.get("notifyAllAllow"));
                activity.notifyCommonAllow = Integer.valueOf(1).equals(result.get("notifyConmmonAllow"));
                activity.notifyPushAllow = Integer.valueOf(1).equals(result.get("notifyPushAllow"));
                // Set before any UI work, so saveNotifySettings may write from the next pause
                // onward.
                activity.notifySettingsLoaded = true;
                // Three states: stored allowed with system on shows the sub-switches; stored off
                // with system on hides them; system off disables and unchecks the master switch
                // and offers a way to turn notifications on.
                if (activity.notifyAllAllow && activity.systemNotifyEnabled) {
                    activity.toggleNotifyPreferences(true);
                    activity.notifyAllSwitch.setEnabled(true);
                    activity.notifyAllSwitch.setChecked(activity.notifyAllAllow);
                } else if (!activity.notifyAllAllow && activity.systemNotifyEnabled) {
                    activity.toggleNotifyPreferences(false);
                    activity.notifyAllSwitch.setEnabled(true);
                    activity.notifyAllSwitch.setChecked(activity.notifyAllAllow);
                } else {
                    // The stored notifyAllAllow value stays unchanged here, even though the switch
                    // shows unchecked, because only the UI is changed.
                    activity.toggleNotifyPreferences(false);
                    activity.notifyAllSwitch.setEnabled(false);
                    activity.notifyAllSwitch.setChecked(false);
                    Intent intent = new Intent();
                    // Target for the guide's action: the system notification settings with this
                    // app's package, label and uid, or ManageQuickAppSettingActivity when system
                    // settings are not used.
                    if (activity.useSystemNotifySettings) {
                        intent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                        intent.putExtra("pkg", activity.getPackageName());
                        intent.putExtra("label", activity.getString(com.vivo.hybrid.R.string.app_name));
                        intent.putExtra("uid", activity.getApplicationInfo().uid);
                    } else {
                        intent = new Intent(activity, ManageQuickAppSettingActivity.class);
                    }

                    showNotifyGuide(activity, intent);
                }

                // Sub-switch states are set even while hidden, so they are correct once
                // toggleNotifyPreferences shows them.
                activity.notifyCommonSwitch.setChecked(activity.notifyCommonAllow);
                activity.notifyPushSwitch.setChecked(activity.notifyPushAllow);
                // These two packages never show the sub-switches. NotifySwitchChangeListener
                // applies the same rule when the master switch is turned on.
                if ("com.quickapp.center".equals(pkg) || "com.vivo.quickgamecenter".equals(pkg)) {
                    activity.toggleNotifyPreferences(false);
                }
            } else {
                Logger.info("QuickAppSettingActivity", "can not get data cause illegal state");
            }

        }

        /**
         * Reuses one snackbar per activity and replaces its action on each call, so repeated loads
         * do not create new snackbars.
         */
        private void showNotifyGuide(final QuickAppSettingActivity activity, final Intent intent) {
            if (activity.snackbar == null) {
                activity.snackbar = HybridSnackbar.make(activity, activity.findViewById(com.vivo.hybrid.R.id.container_fragment), activity.getString(com.vivo.hybrid.R.string.open_noti_switch_msg));
            }

            // The start is wrapped because the target may not be resolvable. A failure is only
            // logged.
            activity.snackbar.setAction(activity.getString(com.vivo.hybrid.R.string.open_msg), (view) -> {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.error("QuickAppSettingActivity", "can not startActivity");
                }

            });
            activity.snackbar.show();
        }
    }

    /**
     * Handles all three notification switches through their keys. Changes stay in memory until
     * saveNotifySettings runs on pause.
     */
    private static class NotifySwitchChangeListener implements Preference.OnPreferenceChangeListener {
        private String pkg;
        private WeakReference<QuickAppSettingActivity> activityRef;

        public NotifySwitchChangeListener(String pkg, QuickAppSettingActivity activity) {
            this.pkg = pkg;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false rejects the change, so the checkbox keeps its state on a rapid
            // repeat tap.
            if (MiscUtils.isRapidClick()) {
                return false;
            } else {
                QuickAppSettingActivity activity = this.activityRef.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    // The master switch overrides both sub-flags and their checkboxes. Example:
                    // turning it off sets common and push to false as well, and hides their rows.
                    switch(preference.getKey()) {
                        case "notify_switch_common":
                            activity.notifyCommonAllow = (Boolean)newValue;
                            break;
                        case "notify_switch_push":
                            activity.notifyPushAllow = (Boolean)newValue;
                            break;
                        case "notify_swich_all":
                            activity.notifyAllAllow = (Boolean)newValue;
                            if (activity.notifyAllAllow) {
                                if (!"com.quickapp.center".equals(this.pkg) && !"com.vivo.quickgamecenter".equals(this.pkg)) {
                                    activity.toggleNotifyPreferences(true);
                                }
                            } else {
                                activity.toggleNotifyPreferences(false);
                            }

                            activity.notifyCommonAllow = activity.notifyAllAllow;
                            activity.notifyPushAllow = activity.notifyAllAllow;
                            activity.notifyCommonSwitch.setChecked(activity.notifyAllAllow);
                            activity.notifyPushSwitch.setChecked(activity.notifyAllAllow);
                    }

                    // Reported for every accepted change, with 1 for on and 0 for off.
                    activity.reportSwitchEvent("075|001|01|022", preference.getTitle(), (Boolean)newValue ? 1 : 0);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Storage worker keyed by mode: 0 measures sizes, 2 deletes the "extra" directories, 1 clears
     * app state then also does mode 2's work, and 3 uninstalls then also does mode 1 and mode 2
     * work through fall-through.
     */
    public static class ClearTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<QuickAppSettingActivity> activityRef;
        private String pkg;
        private String pkgName;
        /**
         * Besides 0 to 3, any other mode returns from doInBackground without work and logs
         * "unexpected mode" in onPostExecute.
         */
        private int mode;
        /**
         * Per-task byte counters filled on the worker thread and copied into the static sizes only
         * in onPostExecute.
         */
        private long totalBytes;
        private long dataBytes;
        private long cacheBytes;
        private long extraBytes;

        public ClearTask(QuickAppSettingActivity activity, String pkg, String pkgName, int mode) {
            this.activityRef = new WeakReference<>(activity);
            this.pkg = pkg;
            this.mode = mode;
            this.pkgName = pkgName;
        }

        @Override
        protected void onPreExecute() {
            // Zeroing the shared sizes first means the page shows 0 until the new measurement
            // arrives, not a figure from an earlier app.
            if (mode == 0) {
                QuickAppSettingActivity.totalSize = 0L;
                QuickAppSettingActivity.dataSize = 0L;
                QuickAppSettingActivity.cacheSize = 0L;
                QuickAppSettingActivity.extraSize = 0L;
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            QuickAppSettingActivity activity = this.activityRef.get();
            // A finishing or destroyed activity skips every mode, including uninstall, and only
            // logs.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                switch(mode) {
                    case 0:
                        // Each list sums PlatformFileUtils.getFileSize over its directories.
                        // Example: data dirs 3 MB + 1 MB, cache dirs 2 MB and extra dirs 5 MB give
                        // dataBytes 4 MB, cacheBytes 2 MB, extraBytes 5 MB.
                        for (File file : this.getDataDirs()) {
                            dataBytes += org.brivirel.common.utils.PlatformFileUtils.getFileSize(file);
                        }

                        for (File file : this.getCacheDirs(activity)) {
                            cacheBytes += org.brivirel.common.utils.PlatformFileUtils.getFileSize(file);
                        }

                        for (File file : this.getExtraDirs(activity)) {
                            extraBytes += org.brivirel.common.utils.PlatformFileUtils.getFileSize(file);
                        }

                        // The total shown on the data row combines data and cache bytes. Example:
                        // 4 MB + 2 MB = 6 MB. extraBytes is shown separately on the cache row.
                        totalBytes = dataBytes + cacheBytes;
                        break;
                    case 3:
                        // uninstall: drop the app itself, then also clear everything that clearing data clears
                        PushUtils.unsubscribePush(pkg);
                        // Runs before the data directories are deleted: shortcuts and the install
                        // record go first, then the package files, then stored permission usage
                        // records.
                        SystemPropertiesUtils.removeShortcuts(pkg, pkgName, activity);
                        AppManager.getInstance().uninstallApp(pkg);
                        for (File file : this.getDataDirs()) {
                            org.brivirel.common.utils.PlatformFileUtils.deleteFile(file);
                        }
                        PermissionUsageModel.deleteAppRecords(activity, pkg);
                        // fall through
                    case 1:
                        // Only a plain data clear removes the cache entry here. Mode 3 passes
                        // through this case after AppManager.uninstallApp already removed the app.
                        if (mode == 1) {
                            AppManager.getInstance().deleteCacheEntry(activity.getApplicationContext(), pkg);
                        }

                        // Stored permission modes are cleared and the app process is killed before
                        // its databases, files and preferences are deleted.
                        org.brivirel.g.AppPermissionStore.clear(activity, pkg);
                        PlatformProcessUtils.killApp(activity, pkg);
                        for (File file : this.getCacheDirs(activity)) {
                            org.brivirel.common.utils.PlatformFileUtils.deleteFile(file);
                        }

                        this.clearMmkvCache(pkg);
                        // Clearing the quick app center also resets its privacy consent in MMKV
                        // and AppPrefs.
                        if ("com.quickapp.center".equals(pkg)) {
                            MMKVUtils.putBoolean(activity.getApplicationContext(), "appwidget_privacy_authorize", "key_privacy_status", false);
                            AppPrefs.setQuickAppCenterPrivacyStatus(activity, false);
                        }

                        if ((QuickAppSettingActivity.sourceFrom == 4 || QuickAppSettingActivity.sourceFrom == 3) && mode == 1) {
                            String cacheUri = "hap://app/" + pkg;
                            Intent i = new Intent(activity, DispatcherActivity.class);
                            i.setAction("android.intent.action.VIEW");
                            i.setData(Uri.parse(cacheUri));
                            activity.startActivity(i);
                            activity.finish();
                        }
                        // fall through
                    case 2:
                        // Reached by modes 1, 2 and 3 through fall-through. It deletes the extra
                        // directories and the video proxy cache.
                        for (File file : this.getExtraDirs(activity)) {
                            org.brivirel.common.utils.PlatformFileUtils.deleteFile(file);
                        }

                        this.clearVideoCache();
                        break;
                    default:
                        return null;
                }
            } else {
                Logger.warn("QuickAppSettingActivity", "do not need to execute task");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            QuickAppSettingActivity activity = this.activityRef.get();
            // isFinishing is not checked here, because mode 3 and mode 1 still need to broadcast
            // after the page has started finishing.
            if (activity != null && !activity.isDestroyed()) {
                // Mode 3 broadcasts the uninstall and returns RESULT_OK (-1) with "uninstall" set
                // to true, which is what onActivityResult in a caller of this page checks for.
                if (3 == mode) {
                    Intent i = new Intent("com.vivo.hybrid.ACTION_UNINSTALL");
                    i.putExtra("EXTRA_APP", pkg);
                    activity.sendBroadcast(i);
                    Intent uninstallResultIntent = new Intent();
                    uninstallResultIntent.putExtra("uninstall", true);
                    activity.setResult(-1, uninstallResultIntent);
                    activity.finish();
                } else if (mode == 0) {
                    if (!activity.isFinishing()) {
                        // Sizes are published only while the page is still active. A finishing
                        // page keeps the zeros set in onPreExecute.
                        QuickAppSettingActivity.totalSize = totalBytes;
                        QuickAppSettingActivity.dataSize = dataBytes;
                        QuickAppSettingActivity.cacheSize = cacheBytes;
                        QuickAppSettingActivity.extraSize = extraBytes;
                        // The data row shows totalSize, and it is enabled only when cacheSize, the
                        // measured cache-dir bytes, is above zero.
                        activity.dataPreference.setStorageInfo(activity.getResources().getString(com.vivo.hybrid.R.string.quick_app_data), QuickAppSettingActivity.totalSize);
                        activity.dataPreference.setEnabled(QuickAppSettingActivity.cacheSize > 0L);

                        // The cache row shows and is enabled by extraSize, the bytes in the extra
                        // directories.
                        activity.cachePreference.setStorageInfo(activity.getResources().getString(com.vivo.hybrid.R.string.quick_app_cache), QuickAppSettingActivity.extraSize);
                        activity.cachePreference.setEnabled(QuickAppSettingActivity.extraSize > 0L);
                    } else {
                        Logger.warn("QuickAppSettingActivity", "do not need to update activity");
                    }
                } else if (1 == mode) {
                    Intent i = new Intent("com.vivo.hybrid.ACTION_CLEAR_DATA");
                    i.putExtra("EXTRA_APP", pkg);
                    activity.sendBroadcast(i);
                } else {
                    // Mode 2 also ends here, since it has no post-step. Only the log line is
                    // written.
                    Logger.warn("QuickAppSettingActivity", "unexpected mode");
                }
            } else {
                Logger.warn("QuickAppSettingActivity", "can not send broadcast");
            }

        }

        /**
         * Deletes the video proxy cache directory under the app context's cache dir. With no
         * appContext nothing is deleted, and any exception is only logged.
         */
        private void clearVideoCache() {
            try {
                Context context = appContext != null ? appContext.context() : null;
                File cacheRootDir = context != null ? new File(context.getCacheDir(), "proxyCache_com.vivo.hybrid_com.vivo.hybrid") : null;
                if (cacheRootDir != null) {
                    org.brivirel.common.utils.PlatformFileUtils.deleteFile(cacheRootDir);
                }
            } catch (Exception e) {
                Logger.debug("QuickAppSettingActivity", "clearVideoCacheData failed");
            }

        }

        /**
         * Clears the key-value store for pkg. An empty pkg is skipped, and failures are only
         * logged.
         */
        private void clearMmkvCache(String pkg) {
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    org.brivirel.features.storage.data.a.AppKeyValueStores.getInstance().clear(pkg);
                } catch (Exception e) {
                    Logger.debug("QuickAppSettingActivity", "clear MMKV cache data failed");
                }

            }
        }

        /**
         * Directories counted as data: app cache, code cache, WebView data and the cached package
         * directory. It uses the outer static appContext and cacheManager, so they must be set.
         */
        private ArrayList<File> getDataDirs() {
            ArrayList<File> list = new ArrayList<File>();
            list.add(appContext.cacheDir());
            list.add(appContext.codeCacheDir());
            list.add(appContext.webviewDataDir());
            list.add(cacheManager.getCachedPackage(pkg).getPackageDir());
            return list;
        }

        /**
         * Directories counted as cache: databases, files and shared preferences, plus the WebView
         * cache on Android P and later.
         */
        private ArrayList<File> getCacheDirs(Context context) {
            ArrayList<File> list = new ArrayList<File>();
            list.add(appContext.databasesDir());
            list.add(appContext.filesDir());
            list.add(appContext.sharedPrefsDir());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                list.add(WebViewUtils.getCacheDir(context, pkg));
            }

            return list;
        }

        /**
         * Directories counted as extra: external data, the media cache, and on Android P and later
         * the WebView data directory.
         */
        private ArrayList<File> getExtraDirs(Context context) {
            ArrayList<File> list = new ArrayList<File>();
            list.add(appContext.externalDataDir());
            list.add(org.brivirel.common.utils.MediaCacheUtils.getMediaCacheDir(context, pkg));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                list.add(WebViewUtils.getDataDir(context, pkg));
            }

            return list;
        }
    }

    /**
     * Click handler for the clear buttons inside the storage rows. Action 2 clears the cache at
     * once. Action 1 asks for confirmation through createConfirmDialog before clearing data.
     */
    class StorageClickListener implements View.OnClickListener {
        private int action;

        public StorageClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // The row is zeroed and disabled right away, without waiting for ClearTask mode 2 to
            // finish. The next resume measures the real value again.
            if (2 == action) {
                reportSwitchEvent("029|002|01|022", cachePreference.getTitle(), -1);
                (new QuickAppSettingActivity.ClearTask(QuickAppSettingActivity.this, pkg, pkgName, 2)).execute(new Void[0]);
                cachePreference.setSize(0L);
                cachePreference.setEnabled(false);
            } else if (1 == action) {
                reportSwitchEvent("029|001|01|022", dataPreference.getTitle(), -1);
                StorageClickListener self = this;
                deleteDialog = createConfirmDialog(
                        QuickAppSettingActivity.this.getString(com.vivo.hybrid.R.string.clear_title),
                        QuickAppSettingActivity.this.getString(com.vivo.hybrid.R.string.data_clear_message),
                        QuickAppSettingActivity.this.getString(com.vivo.hybrid.R.string.clear_confirm),
                        (dialog, which) -> self.onClearDataConfirmed(dialog, which),
                        (dialog, which) -> self.onClearDataCancelled(dialog, which)
                );
            }

        }

        /**
         * Starts ClearTask mode 1, then updates the rows without waiting for it: the cache row
         * goes to 0 and both rows are disabled.
         */
        private void onClearDataConfirmed(DialogInterface dialog, int which) {
            reportEvent("030|001|01|022", false);
            (new QuickAppSettingActivity.ClearTask(QuickAppSettingActivity.this, pkg, pkgName, 1)).execute(new Void[0]);
            cachePreference.setSize(0L);
            // dataSize is the data-dir byte count from the last measurement, not the combined
            // total the row showed before.
            dataPreference.setSize(dataSize);
            cachePreference.setEnabled(false);
            dataPreference.setEnabled(false);
        }

        private void onClearDataCancelled(DialogInterface dialog, int which) {
            reportEvent("030|002|01|022", false);
            dialog.dismiss();
        }
    }

    /**
     * Handles clicks on the jump switch, traffic row, ad switch and uninstall rows. It maps each
     * key to a type, then acts on it.
     */
    private class PreferenceClickListener implements Preference.OnPreferenceClickListener {
        private String pkg;
        private String pkgName;
        private int nightModeType;
        private WeakReference<QuickAppSettingActivity> activityRef;

        public PreferenceClickListener(String pkg, String pkgName, int nightModeType, QuickAppSettingActivity activity) {
            this.pkg = pkg;
            this.pkgName = pkgName;
            this.nightModeType = nightModeType;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            int type;
            // CheckBoxPreference has already toggled when this listener runs. Returning false
            // after reverting leaves the switch as it was.
            if (MiscUtils.isRapidClick()) {
                // undo the toggle made by the ignored click
                if (preference instanceof CheckBoxPreference) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                    checkBoxPreference.setChecked(!checkBoxPreference.isChecked());
                }

                return false;
            } else {
                QuickAppSettingActivity activity = this.activityRef.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    // Keys are matched exactly, including the spelling "jump_all_swich". Unknown
                    // keys map to -1 and do nothing, but are still reported as handled.
                    switch(preference.getKey()) {
                        case "uninstall":
                            type = 3;
                            break;
                        case "traffic_record":
                            type = 1;
                            break;
                        case "jump_all_swich":
                            type = 0;
                            break;
                        case "ad_recomm_switch":
                            type = 2;
                            break;
                        default:
                            type = -1;
                            break;
                    }

                    switch(type) {
                        case 0:
                            // The checked state read here is the new state after the toggle, so
                            // checked removes pkg from the blacklist and unchecked adds it.
                            boolean checked = jumpAllSwitch.isChecked();
                            updateBlackList(checked);
                            reportSwitchEvent("075|001|01|022", preference.getTitle(), checked ? 1 : 0);
                            break;
                        case 1:
                            reportSwitchEvent("042|001|02|022", preference.getTitle(), -1);
                            activity.startActivity(this.buildIntent(activity, TrafficActivity.class));
                            break;
                        case 2:
                            // The new checked state goes straight to updateAdRecomm, which also
                            // reports the click.
                            updateAdRecomm(adRecommSwitch.isChecked());
                            break;
                        case 3:
                            showDeleteDialog();
                            break;
                        default:
                            break;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Gives the traffic page the same package, name and night mode values this listener was
         * created with.
         */
        private Intent buildIntent(Context context, Class<?> activity) {
            return (new Intent(context, activity)).putExtra("pkg", this.pkg).putExtra("pkgName", this.pkgName).putExtra("night_mode_type", this.nightModeType);
        }
    }
}
