/*
 * Shows a subscription dialog that lets the user pick message templates for a caller (a quick app,
 * a native app or an H5 page), agree to the privacy terms and optionally add desktop shortcuts or
 * allow notifications. The constructor runs initView, which fills the header from a source chosen
 * by the request's origin and target, decides which checkbox rows to show, and starts
 * SubscribeHelper.checkTemplateIdsAsync. onTemplatesLoaded fills the shared templates list and, on
 * the UI executor, hands it to TemplateAdapter, which tracks the checked template ids. Tapping
 * allow goes through doSubscribe or, for H5 requests, subscribeH5; both write the selected ids
 * back into params and subscribe through VMCS before SubscribeHelper.sendSubscribeRequest, and
 * every outcome is reported through request.callback. show and dismiss register and unregister the
 * dialog as a configuration listener, so a day/night switch restyles the views only while the
 * dialog is visible.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.NotifySettingsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.vivo.vmcssdk.OperationCallback;
import com.vivo.vmcssdk.VmcsSubscriptionManager;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.common.utils.ShortcutUtils2;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.AppInfo;
import org.brivirel.privacy.checker.RestrictedModeChecker;
import org.brivirel.runtime.ConfigurationInfo;
import org.brivirel.runtime.ConfigurationRegistry;
import org.brivirel.runtime.NightModeHelper;
import org.brivirel.source.AppSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own cancel listener (back key or tap outside), click listener (the allow button and
 * the close icon) and configuration listener (UI mode changes).
 */
public class SubscribeDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener, ConfigurationRegistry.ConfigurationListener {
    private static final String TAG = "SubscribeDialog";
    private final Activity activity;
    private final String packageName;
    /**
     * Taken from the "type" param; values 1, 2 and 3 each pick a secondary title, any other value
     * leaves that title as the layout sets it. The raw value is also reported as msg_type.
     */
    private final int msgType;
    /**
     * At most the first three template ids from params, used only as module_id in statistics, not
     * for the subscription itself.
     */
    private final JSONArray moduleIds;
    private final SubscribeHelper.SubscribeRequest request;
    private CheckBox privacyCheckBox;
    private CheckBox notificationCheckBox;
    private CheckBox shortcutCheckBox;
    private RelativeLayout notificationView;
    private RelativeLayout shortcutView;
    private RelativeLayout shortcutViewEx;
    private CheckBox shortcutCheckBoxEx;
    private TextView shortcutTextEx;
    private ListView templateList;
    /**
     * The request JSON, which is changed later: before subscribing, its "templateIds" entry is
     * replaced with the ids the user left checked.
     */
    private JSONObject params;
    /**
     * True when the stored privacy version equals 3; the privacy row then stays hidden and the
     * allow button no longer needs that box checked.
     */
    private boolean skipPrivacy = false;
    /**
     * Whether a desktop shortcut for "com.quickapp.msg" already exists; only when it does not is
     * the message-center shortcut row shown and pre-checked.
     */
    private boolean msgDeskInstalled = false;
    /**
     * Whether the caller's own shortcut already exists. It is only computed on the rpk paths of
     * initView and stays false otherwise, which makes the "Ex" checkbox decide shortcut creation.
     */
    private boolean cpShortcutInstalled = false;
    /**
     * Main-looper handler used by subscribeH5, so the shortcut install and the subscription run on
     * the UI thread in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by onTemplatesLoaded and passed by reference to the adapter, so the adapter and the
     * dialog share one list.
     */
    private List<TemplateInfo> templates = new ArrayList<TemplateInfo>();
    private TemplateAdapter adapter = new TemplateAdapter();
    /**
     * Set only on the H5 path in onTemplatesLoaded/updateRpkInfo; installShortcut reads both and
     * skips the H5 shortcut when either is empty.
     */
    private String title;
    private String iconPath;
    private String sceneId;
    private String sourceType;
    /**
     * Every dismissal path sets this before dismissing, so reportDismiss sends the reason that
     * applied; if none did, "unknown" is reported.
     */
    private String dismissReason = "unknown";//弹窗消失原因
    /**
     * Set by the show listener; reportDismiss subtracts it from the current time to get the time
     * on screen.
     */
    private long showStartTime;//弹窗开始时间

    /**
     * Reads type, scene and template ids from params before initView, because initView and the
     * reporting methods depend on these fields and on request and packageName.
     */
    public SubscribeDialog(Activity activity, JSONObject params, SubscribeHelper.SubscribeRequest request, String packageName) {
        super(activity);
        this.activity = activity;
        this.params = params;
        this.request = request;
        this.packageName = packageName;
        msgType = params.optInt("type");
        sceneId = this.params.optString("scene");
        moduleIds = limitTemplateIds(this.params.optJSONArray("templateIds"));
        // Registering lifecycle callbacks directly on an Activity is only available from Android
        // 10 (Q), hence the version check; on older versions the dialog is not tied to the
        // activity's lifecycle here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Closes the dialog together with its host activity so its window does not
                    // outlive the activity.
                    SubscribeDialog.this.dismiss();
                }
            });
        }
        initView();
    }

    /**
     * Inflates the layout, sizes the window for the device class, fills the header, chooses which
     * optional rows appear, starts the async template lookup and then wires accessibility,
     * show/dismiss listeners and the theme. Everything that looks up views must come after
     * setContentView.
     */
    private void initView() {
        final boolean isFoldable = SystemPropertiesUtils.isFoldable();
        final boolean isTablet = SystemPropertiesUtils.isTablet();
        super.setContentView(R.layout.subscribe_dialog);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only root_view's own background, which
            // applyNightMode sets, is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Foldables and phones anchor the dialog to the bottom with a y offset from the edge;
            // tablets center it with no offset and instead widen the allow button and indent the
            // two shortcut rows.
            if (isFoldable) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_width);
                layoutParams.y = activity.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_padding_bottom);
                window.setGravity(Gravity.BOTTOM);
            } else if (isTablet) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_tablet_width);
                window.setGravity(Gravity.CENTER);
                RelativeLayout subscribeAllowBtn = findViewById(R.id.subscribe_allow_btn);
                ViewGroup.LayoutParams subscribeAllowBtnLayoutParams = subscribeAllowBtn.getLayoutParams();
                subscribeAllowBtnLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.subscribe_dialog_btn_view_tablet_width);
                subscribeAllowBtn.setLayoutParams(subscribeAllowBtnLayoutParams);
                // These two rows are assigned here only for the tablet margins; both fields are
                // looked up again further down, so the other device classes still get them.
                shortcutView = findViewById(R.id.shortcut_view);
                ViewGroup.MarginLayoutParams shortcutViewMarginLayoutParams = (ViewGroup.MarginLayoutParams) shortcutView.getLayoutParams();
                shortcutViewMarginLayoutParams.setMarginStart(activity.getResources().getDimensionPixelSize(R.dimen.subscribe_dialog_shortcut_view_tablet_margin_start));
                shortcutView.setLayoutParams(shortcutViewMarginLayoutParams);
                shortcutViewEx = findViewById(R.id.shortcut_view_ex);
                ViewGroup.MarginLayoutParams shortcutViewExMarginLayoutParams = (ViewGroup.MarginLayoutParams) shortcutViewEx.getLayoutParams();
                shortcutViewExMarginLayoutParams.setMarginStart(activity.getResources().getDimensionPixelSize(R.dimen.subscribe_dialog_shortcut_view_tablet_margin_start));
                shortcutViewEx.setLayoutParams(shortcutViewExMarginLayoutParams);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_phone_width);
                layoutParams.y = activity.getResources().getDimensionPixelSize(R.dimen.dialog_phone_padding_bottom);
                window.setGravity(Gravity.BOTTOM);
            }
        }
        ImageView closeImg = (ImageView) findViewById(R.id.iv_close_dialog);
        closeImg.setOnClickListener(this);
        ImageView titleIcon = (ImageView) findViewById(R.id.subscribe_title_icon);
        TextView titlePrimary = (TextView) findViewById(R.id.subscribe_title_primary);
        TextView titleSecondary = (TextView) findViewById(R.id.subscribe_title_secondary);
        if (this.msgType == 1) {
            titleSecondary.setText(R.string.type_service_msg);
        } else if (this.msgType == 2) {
            titleSecondary.setText(R.string.type_subscribe_msg);
        } else if (this.msgType == 3) {
            titleSecondary.setText(R.string.type_long_service_msg);
        }
        templateList = (ListView) findViewById(R.id.subscribe_list);
        RelativeLayout privacyGuideView = (RelativeLayout) findViewById(R.id.privacy_guide_view);
        RelativeLayout subscribeBtn = (RelativeLayout) findViewById(R.id.subscribe_allow_btn);
        privacyCheckBox = (CheckBox) findViewById(R.id.privacy_guide_checkbox);
        TextView privacyText = (TextView) findViewById(R.id.privacy_guide_text);
        // LinkMovementMethod is needed for the ClickableSpans in the privacy text to receive taps;
        // the transparent highlight stops a coloured box from showing around a pressed link.
        privacyText.setText(buildPrivacyText(), TextView.BufferType.SPANNABLE);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(Color.TRANSPARENT);
        notificationView = (RelativeLayout) findViewById(R.id.allow_notification_view);
        notificationCheckBox = (CheckBox) findViewById(R.id.allow_notification_checkbox);
        TextView allowNotificationText = (TextView) findViewById(R.id.allow_notification_text);
        subscribeBtn.setOnClickListener(this);
        this.setOnCancelListener(this);
        shortcutViewEx = (RelativeLayout) findViewById(R.id.shortcut_view_ex);
        shortcutTextEx = (TextView) findViewById(R.id.add_shortcut_text_ex);
        shortcutCheckBoxEx = (CheckBox) findViewById(R.id.shortcut_checkbox_ex);
        // The caller's own shortcut row is offered when the request targets a quick app, or when
        // an H5 request has subject "rpk". If no shortcut exists yet the row is shown and
        // pre-checked, so the default is to create one.
        if (request.isToRpk() || (request.isFromH5() && "rpk".equals(request.getParams().optString("subject")))) {
            cpShortcutInstalled = ShortcutUtils2.hasShortcutInstalled(activity, packageName);
            if (!cpShortcutInstalled){
                Logger.info(TAG, packageName + " short not installed ");
                shortcutViewEx.setVisibility(View.VISIBLE);
                shortcutCheckBoxEx.setChecked(true);
                shortcutViewEx.setOnClickListener(v -> toggleShortcutEx(v));
            } else {
                Logger.info(TAG, packageName + " short has installed ");
            }
        }
        // Quick-app target: an H5 request takes its name from "rpkName" and loads the icon once
        // saveAppIcon reports a local file path; any other origin reads name and icon from
        // CacheManager2 when the app is cached, or waits for the icon download otherwise.
        if (request.isToRpk()) {
            if (request.isFromH5()) {
                titlePrimary.setText(params.optString("rpkName"));
                NotificationInfoUtils.saveAppIcon(activity, packageName, (String icon, String key) -> {
                    loadLocalIcon(titleIcon, icon, key);
                });
            } else {
                // Called without a callback, so on this path the header is filled from the cache
                // entry below rather than from saveAppIcon.
                NotificationInfoUtils.saveAppIcon(activity, packageName, null);
                CacheManager2 cacheManager = CacheManager2.getInstance(activity);
                CacheEntry appCahceEntry = cacheManager.getCache(packageName);
                boolean isInstalled = cacheManager.hasCache(packageName);
                if (isInstalled && appCahceEntry != null) {
                    Logger.info(TAG, "load icon from local");
                    if (appCahceEntry.getAppInfo() != null) {
                        String appName = appCahceEntry.getAppInfo().getName();
                        titlePrimary.setText(appName);
                        // Only this branch puts the app name into the shortcut label; the other
                        // paths keep the layout's default text.
                        shortcutTextEx.setText(activity.getString(R.string.subscribe_add_cp_shortcut_text, appName));
                        Uri iconUri = appCahceEntry.getIconUri();
                        if (iconUri != null) {
                            titleIcon.setImageBitmap(BitmapUtils.getBitmapFromUri(activity, iconUri));
                        }
                    } else {
                        Logger.warn(TAG, "rpk Installed but failed to get appinfo");
                    }
                } else {
                    Logger.info(TAG, "Load the icon after downloading the icon");
                    //下载场景不需要添加快应用图标
                    shortcutViewEx.setVisibility(View.GONE);
                    NotificationInfoUtils.saveAppIcon(activity, packageName, (String icon, String key) -> {
                        // In this callback the second value is used as the title text and the
                        // first as the icon file path.
                        updateTitleAsync(titlePrimary, titleIcon, icon, key);
                    });
                }
            }
        } else if (request.isToApp()) {
            if (request.isFromApp()) {
                String pkg = params.optString("appPackage");
                String appName = params.optString("appName");
                titlePrimary.setText(appName);
                shortcutViewEx.setVisibility(View.GONE);
                NotificationInfoUtils.getAppIcon(activity, pkg, iconBitmap -> {
                    setIconBitmapAsync(titleIcon, iconBitmap);
                });
            } else if (request.isFromRpk()) {
                String pkg = packageName;
                String appName = NotificationInfoUtils.getAppName(activity, pkg);
                shortcutViewEx.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(appName)) {
                    titlePrimary.setText(appName);
                    NotificationInfoUtils.getAppIcon(activity, pkg, iconBitmap -> {
                        // Unlike the app-origin branch, this passes the resulting bitmap straight
                        // through setIconBitmap; both helpers round it on the UI executor.
                        setIconBitmap(titleIcon, iconBitmap);
                    });
                } else if (request.isFromMsgCenterRpk()) {
                    String appShowName = params.optString("packageName");
                    titlePrimary.setText(appShowName);
                    String iconPath = params.optString("packageIcon");
                    NotificationInfoUtils.downloadAppIcon(activity, packageName, iconPath,
                            (String icon, String key) -> {
                                loadIconAsync(titleIcon, icon, key);
                            });
                }
            }
        } else if (request.isFromH5()) {
            Logger.warn(TAG, "mRequest.isFromH5");
            if ("rpk".equals(request.getParams().optString("subject"))) {
                cpShortcutInstalled = ShortcutUtils2.hasShortcutInstalled(activity, packageName);
            }
            boolean isFirstSubscribe = AppPrefs.getFirstTimeH5Subscribe(activity);
            if (isFirstSubscribe || !isNotificationAllowed()) {
                notificationView.setVisibility(View.VISIBLE);
                // Tapping anywhere on a row flips its checkbox; the same pattern is used for the
                // privacy and shortcut rows.
                notificationView.setOnClickListener(v -> toggleNotification(v));
            }
        }

        // Used only in the dismiss statistics.
        sourceType = request.subscribeSourceType;

        skipPrivacy = AppPrefs.getPrivacyVersion(activity) == 3;
        if (!skipPrivacy) {
            privacyGuideView.setVisibility(View.VISIBLE);
            privacyGuideView.setOnClickListener(v -> togglePrivacy(v));
        }
        shortcutView = (RelativeLayout) findViewById(R.id.shortcut_view);
        shortcutCheckBox = (CheckBox) findViewById(R.id.shortcut_checkbox);
        TextView shortcutText = (TextView) findViewById(R.id.add_shortcut_text);
        // "com.quickapp.msg" is the message center whose shortcut this row offers; the same id is
        // used for its notification settings.
        msgDeskInstalled = ShortcutUtils2.hasShortcutInstalled(activity, "com.quickapp.msg");
        if (!msgDeskInstalled) {
            shortcutView.setVisibility(View.VISIBLE);
            shortcutCheckBox.setChecked(true);
            shortcutView.setOnClickListener(v -> toggleShortcut(v));
        }

        // The lookup is asynchronous; its callback can arrive on any thread, which is why
        // onTemplatesLoaded posts its view work to the UI executor itself.
        SubscribeHelper.checkTemplateIdsAsync(request, activity, params, (JSONArray templateIds, String iconPath, String title, boolean isIn, List<String> subscribeIds) -> {
            onTemplatesLoaded(titleIcon, titlePrimary, templateIds, iconPath, title, isIn, subscribeIds);
        });
        this.setTitle(" ");

        // setupAccessibility returns early on any null argument, so rows that were never looked up
        // are skipped.
        setupAccessibility(activity, privacyGuideView, privacyCheckBox, privacyText);
        setupAccessibility(activity, notificationView, notificationCheckBox, allowNotificationText);
        setupAccessibility(activity, shortcutView, shortcutCheckBox, shortcutText);
        setupAccessibility(activity, shortcutViewEx, shortcutCheckBoxEx, shortcutTextEx);
        // Together these two listeners give the on-screen time reported when the dialog closes.
        setOnShowListener(di -> recordShowTime(di));
        setOnDismissListener(di -> reportDismiss(di));
        // Runs last because it looks up views and reads the night-mode state after all rows are
        // set up.
        applyThemeStyle();
    }

    private void toggleShortcutEx(View view) {
        shortcutCheckBoxEx.toggle();
    }

    /**
     * Posts to the UI executor because the save callback may arrive on another thread; a missing
     * file leaves the icon unchanged.
     */
    private void loadLocalIcon(ImageView titleIcon, String icon, String key) {
        BackgroundExecutor.ui().execute(() -> {
            setIconFromFile(icon, titleIcon);
        });
    }

    private void setIconFromFile(String icon, ImageView titleIcon) {
        File localIcon = new File(icon);
        if (localIcon.exists()) {
            Uri iconUri = Uri.fromFile(localIcon);
            titleIcon.setImageBitmap(BitmapUtils.getBitmapFromUri(activity, iconUri));
        }
    }

    /**
     * Posts the title and icon update to the UI executor; the name passed as key becomes the title
     * even when the icon file does not exist.
     */
    private void updateTitleAsync(TextView titlePrimary, ImageView titleIcon, String icon, String key) {
        BackgroundExecutor.ui().execute(() -> {
            updateTitleAndIcon(titlePrimary, key, icon, titleIcon);
        });
    }

    private void updateTitleAndIcon(TextView titlePrimary, String key, String icon, ImageView titleIcon) {
        titlePrimary.setText(key);
        File localIcon = new File(icon);
        if (localIcon.exists()) {
            Uri iconUri = Uri.fromFile(localIcon);
            titleIcon.setImageBitmap(BitmapUtils.getBitmapFromUri(activity, iconUri));
        }
    }

    /**
     * Rounds the bitmap on the UI executor; a null bitmap leaves the current icon in place.
     */
    private static void setIconBitmapAsync(ImageView titleIcon, Bitmap iconBitmap) {
        BackgroundExecutor.ui().execute(() -> {
            applyRoundedBitmap(iconBitmap, titleIcon);
        });
    }

    private static void applyRoundedBitmap(Bitmap iconBitmap, ImageView titleIcon) {
        if (iconBitmap != null) {
            iconBitmap = BitmapUtils.getRoundedBitmap(iconBitmap);
            titleIcon.setImageBitmap(iconBitmap);
        }
    }

    /**
     * Same effect as setIconBitmapAsync: the bitmap is rounded and set on the UI executor, or
     * ignored when null.
     */
    private static void setIconBitmap(ImageView titleIcon, Bitmap iconBitmap) {
        BackgroundExecutor.ui().execute(() -> {
            applyIconBitmap(iconBitmap, titleIcon);
        });
    }

    private static void applyIconBitmap(Bitmap iconBitmap, ImageView titleIcon) {
        if (iconBitmap != null) {
            iconBitmap = BitmapUtils.getRoundedBitmap(iconBitmap);
            titleIcon.setImageBitmap(iconBitmap);
        }
    }

    /**
     * Posts the icon update for the message-center fallback path to the UI executor; nothing
     * changes if the downloaded file is missing.
     */
    private void loadIconAsync(ImageView titleIcon, String icon, String key) {
        BackgroundExecutor.ui().execute(() -> {
            setIconFromPath(icon, titleIcon);
        });
    }

    private void setIconFromPath(String icon, ImageView titleIcon) {
        File localIcon = new File(icon);
        if (localIcon.exists()) {
            Uri iconUri = Uri.fromFile(localIcon);
            titleIcon.setImageBitmap(BitmapUtils.getBitmapFromUri(activity, iconUri));
        }
    }

    private void toggleNotification(View view) {
        notificationCheckBox.toggle();
    }

    private void togglePrivacy(View view) {
        privacyCheckBox.toggle();
    }

    private void toggleShortcut(View view) {
        shortcutCheckBox.toggle();
    }

    /**
     * H5 requests keep only templates not already subscribed, and none at all when subscriberdIds
     * is null; other origins keep every template. Example: ids [a, b, c] with subscribed [b] give
     * a and c for H5 and all three otherwise. A JSONException stops the loop and skips the adapter
     * update, leaving any parsed entries in the list.
     */
    private void onTemplatesLoaded(ImageView titleIcon, TextView titlePrimary, JSONArray templateIds, String iconPath, String title, boolean isIn, List subscriberdIds) {
        if (templateIds != null) {
            //解析返回
            try {
                for (int i = 0; i < templateIds.length(); i++) {
                    JSONObject object = templateIds.getJSONObject(i);
                    String templateId = object.optString("templateId");
                    String templateName = object.optString("name");
                    if (request.isFromH5()) {
                        if (subscriberdIds != null && !subscriberdIds.contains(templateId)) {
                            templates.add(new TemplateInfo(templateId, templateName));
                        }
                    } else {
                        templates.add(new TemplateInfo(templateId, templateName));
                    }
                }
                BackgroundExecutor.ui().execute(() -> {
                    onTemplatesReady(isIn);
                });
            } catch (JSONException e) {
                Logger.warn(TAG, "parse templates detail error : " + e);
            }
        }
        // iconPath is stored before the UI post so a later installShortcut for H5 can build the
        // shortcut from it.
        if (request.isFromH5() && !TextUtils.isEmpty(iconPath)) {
            this.iconPath = iconPath;
            BackgroundExecutor.ui().execute(() -> {
                updateRpkInfo(iconPath, titleIcon, title, titlePrimary);
            });
        }
    }

    /**
     * Binds the list, then, for H5 only, either ends the flow when isIn reports every template
     * already subscribed (callback code 20010, dismiss, finish the activity) or shows the dialog.
     * Other origins are not shown from here.
     */
    private void onTemplatesReady(boolean isIn) {
        adapter.setTemplates(templates);
        templateList.setAdapter(adapter);
        if (request.isFromH5()) {
            if (isIn) {
                request.callback(1, 20010, "already subscribed");
                dismissReason = "all template subscribed in H5";
                dismiss();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                show();
            }
        }
    }

    /**
     * Sets the icon only if the file exists and replaces the title only when a non-empty one
     * arrives; storing it in the field makes it available to installShortcut.
     */
    private void updateRpkInfo(String iconPath, ImageView titleIcon, String title, TextView titlePrimary) {
        try {
            File icon = new File(iconPath);
            if (icon.exists()) {
                Uri iconUri = Uri.fromFile(icon);
                titleIcon.setImageBitmap(BitmapUtils.getBitmapFromUri(activity, iconUri));
            }
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
                titlePrimary.setText(title);
            }
        } catch (Exception e) {
            Logger.error(TAG, "update title or icon error : " + e);
        }
    }

    // 弹窗显示时记录时间戳
    private void recordShowTime(DialogInterface dialog) {
        // The timestamp is taken when the dialog is actually shown, not when it is built.
        showStartTime = System.currentTimeMillis();
    }

    //弹窗消失上报埋点
    private void reportDismiss(DialogInterface dialog) {
        // If the dialog is dismissed without having been shown, showStartTime is still 0, so the
        // value becomes the full current epoch time in milliseconds.
        long durationTime = System.currentTimeMillis() - showStartTime;

        Map<String, String> data = new HashMap<>();
        data.put("source_type", sourceType);
        data.put("dismiss_reason", dismissReason);
        data.put("duration_time", String.valueOf(durationTime));
        StatisticsReporter.report(activity, "A613|8|2|14", data);
    }

    /**
     * Applies the night-mode handling helpers to the decor view and the title icon, then the
     * colours for the current mode. Nothing happens if the window is null.
     */
    private void applyThemeStyle() {
        Window window = getWindow();
        if (window != null) {
            View dialogView = window.getDecorView();
            DialogNightModeUtils.applyNightModeNever(dialogView);
            ImageView subscriberIcon = dialogView.findViewById(R.id.subscribe_title_icon);
            DialogNightModeUtils.applyIconNightMode(subscriberIcon);
            applyNightMode(NightModeHelper.isNightMode());
        }
    }

    /**
     * Swaps every background, text colour and close icon between its day and night resource.
     * Privacy text is rebuilt because its span colours are fixed when built, and the adapter is
     * notified so getView reapplies item colours.
     */
    private void applyNightMode(boolean isNightMode) {
        final Window window = getWindow();
        View dialogView = window.getDecorView();

        final LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.root_view);

        rootView.setBackgroundResource(isNightMode ? R.drawable.subscribe_dialog_shape_night : R.drawable.subscribe_dialog_shape);
        //title
        final TextView subscribeTitlePrimary = (TextView) dialogView.findViewById(R.id.subscribe_title_primary);
        subscribeTitlePrimary.setTextColor(activity.getResources().getColor(isNightMode ? R.color.title_text_night : R.color.title_text));
        final TextView subscribeTitleSecondary = (TextView) dialogView.findViewById(R.id.subscribe_title_secondary);
        subscribeTitleSecondary.setTextColor(activity.getResources().getColor(isNightMode ? R.color.secondary_title_text_night : R.color.secondary_title_text));
        final ImageView btnCloseSubscribeDialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
        btnCloseSubscribeDialog.setImageResource(isNightMode ? R.drawable.subscribe_dialog_close_night : R.drawable.subscribe_dialog_close);

        final TextView privacyGuideText = (TextView) dialogView.findViewById(R.id.privacy_guide_text);
        privacyGuideText.setTextColor(activity.getResources().getColor(isNightMode ? R.color.privacy_guide_text_night : R.color.privacy_guide_text));

        final TextView allowNotificationText = (TextView) dialogView.findViewById(R.id.allow_notification_text);
        allowNotificationText.setTextColor(activity.getResources().getColor(isNightMode ? R.color.privacy_guide_text_night : R.color.privacy_guide_text));

        final TextView addShortcutText = (TextView) dialogView.findViewById(R.id.add_shortcut_text);
        addShortcutText.setTextColor(activity.getResources().getColor(isNightMode ? R.color.subscribe_dialog_shortcut_text_color_night : R.color.subscribe_dialog_shortcut_text_color));

        final TextView addShortcutTextEx = (TextView) dialogView.findViewById(R.id.add_shortcut_text_ex);
        addShortcutTextEx.setTextColor(activity.getResources().getColor(isNightMode ? R.color.subscribe_dialog_shortcut_text_color_night : R.color.subscribe_dialog_shortcut_text_color));

        //subscribe_allow_btn_tv
        final TextView subscribeAllowBtn = (TextView) dialogView.findViewById(R.id.subscribe_allow_btn_tv);
        subscribeAllowBtn.setTextColor(activity.getResources().getColor(isNightMode ? R.color.subscribe_btn_allow_text_night : R.color.subscribe_btn_allow_text));

        ((TextView) findViewById(R.id.privacy_guide_text)).setText(buildPrivacyText(), TextView.BufferType.SPANNABLE);

        adapter.notifyDataSetChanged();
    }

    /**
     * 无障碍下设置不可点击，并随勾选状态更新内容描述
     */
    private void setupAccessibility(Context context, View view, CheckBox button, TextView textView) {
        if (context == null || view == null || button == null || textView == null) return;
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        view.setContentDescription(buildContentDescription(context, button, textView));
        button.setOnCheckedChangeListener((buttonView, isChecked) -> updateContentDescription(view, context, button, textView, buttonView, isChecked));
    }

    private void updateContentDescription(View view, Context context, CheckBox checkBox, TextView textView, CompoundButton buttonView, boolean isChecked) {
        view.setContentDescription(buildContentDescription(context, checkBox, textView));
    }

    /**
     * Example: a checked box labelled L gives "<checked text> L <double-tap-to-uncheck text>". If
     * any argument is null a single space is returned.
     */
    private String buildContentDescription(Context context, CheckBox checkBox, TextView textView) {
        if (context == null || checkBox == null || textView == null) return " ";
        String selectText = checkBox.isChecked() ? context.getResources().getString(R.string.content_description_template_item_checked) :
                context.getResources().getString(R.string.content_description_template_item_unchecked);
        String doubleClickText = checkBox.isChecked() ? context.getResources().getString(R.string.content_description_template_item_double_click_to_cancel_check) :
                context.getResources().getString(R.string.content_description_template_item_double_click_to_check);
        String contentDescription = selectText + " " + textView.getText() + " " + doubleClickText;
        return contentDescription;
    }

    /**
     * Handles back or tap-outside cancellation: callback code 2/1061, a click_type 1 report, and
     * the host activity is finished only for H5 or app origins.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.debug(TAG, "onCancel");
        dismissReason = "user cancel by click blank";
        request.callback(2, 1061, "The user cancels by clicking on the blank space");
        reportSubscribeEvent(1, getSelectedState());
        if ((request.isFromH5() || request.isFromApp())) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.subscribe_allow_btn) {
            if (!skipPrivacy && !privacyCheckBox.isChecked()) {
                Toast.makeText(activity, R.string.subscribe_privacy_checkbox_prompt, Toast.LENGTH_SHORT).show();
                request.callback(1062, "The user click allow but not checked privacy");
            } else if (skipPrivacy || privacyCheckBox.isChecked()) {
                if (request.isFromH5()) {
                    if (notificationView.getVisibility() == View.VISIBLE) {
                        AppPrefs.setFirstTimeH5Subscribe(activity, false);
                        boolean isAllow = notificationCheckBox.isChecked();
                        openNotificationPermission(isAllow);
                    }
                    subscribeH5();
                } else {
                    doSubscribe();
                }
                dismissReason = "user click subscribe";
                dismiss();
            }
            reportSubscribeEvent(2, getSelectedState());
        } else if (viewId == R.id.iv_close_dialog) {
            Logger.debug(TAG, "cancel subscribe");
            dismissReason = "user cancel by click close button";
            dismiss();
            request.callback(2, 1060, "The user cancels by clicking close");
            if ((request.isFromH5() || request.isFromApp())) {
                activity.finish();
            }
            reportSubscribeEvent(1, getSelectedState());
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationInfo info) {
        if (info == null) {
            return;
        }
        if (info.getOldUiMode() != info.getNewUiMode()) {
            final boolean isNightMode = NightModeHelper.isNightMode();
            applyNightMode(isNightMode);
        }
    }

    @Override
    public void show() {
        ConfigurationRegistry.getInstance().addListener(this);
        super.show();
    }

    @Override
    public void dismiss() {
        ConfigurationRegistry.getInstance().removeListener(this);
        super.dismiss();
    }

    /**
     * 隐私协议选中状态
     */
    private int getSelectedState() {
        return skipPrivacy || privacyCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * 数据上报
     */
    private void reportSubscribeEvent(int clickType, int isSelected) {
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", String.valueOf(msgType));
        data.put("click_type", String.valueOf(clickType));
        data.put("is_sele_cla", String.valueOf(isSelected));
        data.put("module_id", moduleIds == null ? "" : moduleIds.toString());
        data.put("cp_pkg", packageName);
        data.put("cp_type", getCpType());
        data.put("cp_version", getCpVersion());
        data.put("scene_id", sceneId);
        if (msgDeskInstalled) {   //检测到桌面上已有消息中心图标时
            data.put("msg_desk", "1");
            data.put("is_sele_desk", "1");
        } else {    //检测到桌面上没有消息中心图标
            data.put("msg_desk", "0");
            data.put("is_sele_desk", shortcutCheckBox.isChecked() ? "1" : "0");
        }
        if (cpShortcutInstalled) {
            data.put("cp_desk", "1");
            data.put("sele_cp_desk", "1");
        } else {
            data.put("cp_desk", "0");
            data.put("sele_cp_desk", shortcutCheckBoxEx.isChecked() ? "1" : "0");
        }
        if (request.isFromH5()) {
            data.put("h5_url", params.optString("h5_url"));
            StatisticsReporter.report(activity, "A613|4|1|10", data);
        } else if (request.isFromApp()) {
            StatisticsReporter.report(activity, "A613|10|1|10", data);
        } else {
            StatisticsReporter.report(activity, "A613|3|1|10", data);
        }
    }

    /**
     * Returns null when no template is checked; each call builds a new array from the adapter's
     * selection.
     */
    public JSONArray getTemplateIds() {
        return adapter == null ? null : adapter.getSelectedIds();
    }

    /**
     * The caller shortcut is created on the scheduled executor after 1500 ms, independently of the
     * subscription, which runs on the IO executor straight away.
     */
    private void doSubscribe() {
        Logger.debug(TAG, "goSubscribe");
        if (!cpShortcutInstalled && shortcutCheckBoxEx.isChecked()) {
            Logger.info(TAG, "install short for " + packageName);
            BackgroundExecutor.scheduled().executeWithDelay(new Runnable() {
                @Override
                public void run() {
                    installShortcut();
                }
            }, 1500L);
        }

        BackgroundExecutor.io().execute(() -> {
            requestSubscribe();
        });
    }

    /**
     * Runs on the IO executor. The message-center shortcut is installed first, even if the request
     * then fails for lack of templates; with nothing selected it reports 1001 and stops before any
     * VMCS call. On VMCS success the subscription request is sent, marked for H5 or app origins.
     */
    private void requestSubscribe() {
        if (!msgDeskInstalled && shortcutCheckBox.isChecked()) {
            installMsgCenterShortcut();
        }
        JSONArray array = getTemplateIds();
        if (array == null || array.length() < 1) {
            Logger.debug(TAG, "templateIds is empty");
            request.callback(1001, "templateIds is empty");
            return;
        }
        try {
            params.put("templateIds", getTemplateIds());
        } catch (JSONException e) {
            Logger.error(TAG, "templateIds is empty ");
        }
        VMCSProxy.getInstance(activity)
                .subscribeOrUnsubscribe(activity, packageName, request, true, "1",
                        new VMCSProxy.SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                SubscribeHelper.sendSubscribeRequest(activity, params, request, packageName,
                                        request.isFromH5() || request.isFromApp());
                            }

                            @Override
                            public void onCpParamsFail(int errCode, String errMessage) {
                                // The message for invalid caller credentials depends on the
                                // origin: quick-app wording for H5 and app wording otherwise; the
                                // code from VMCS is passed through.
                                String errMessages = request.isFromH5() ?
                                        "rpkId or rpkKey error, please check again." : "appId or appKey error, please check again.";
                                request.callback(errCode, errMessages);
                            }

                            @Override
                            public void onSystemFail(int errCode, String errMessage) {
                                request.callback(errCode, errMessage);
                            }
                        });
    }

    /**
     * Both steps are posted to the main handler. The caller shortcut is posted first; the
     * subscription waits 500 ms only when the message-center shortcut is also requested, otherwise
     * its delay is 0 but it still runs after the earlier post on the same looper. Example: both
     * boxes checked gives the caller shortcut at about 0 ms, then at 500 ms the message-center
     * shortcut and the subscription.
     */
    private void subscribeH5() {
        Logger.debug(TAG, "goSubscribe for h5");
        boolean createShortcut = false;
        boolean addToMsgCenter = false;
        if (!cpShortcutInstalled && shortcutCheckBoxEx.isChecked()) {
            createShortcut = true;
        }
        if (!msgDeskInstalled && shortcutCheckBox.isChecked()) {
            addToMsgCenter = true;
        }
        long delay = 0;
        if (createShortcut) {
            //先生成应用图标，再订阅
            delay = addToMsgCenter ? 500 : 0;
            Logger.info(TAG, "install short for " + packageName);
            handler.post(() -> {
                postInstallShortcut();
            });
        }
        // Copied into an effectively final local because the lambda below cannot capture a
        // variable that was reassigned.
        boolean finalAddToMsgCenter = addToMsgCenter;
        handler.postDelayed(() -> {
            subscribeViaVmcs(finalAddToMsgCenter);
        }, delay);
    }

    private void postInstallShortcut() {
        installShortcut();
    }

    /**
     * Runs on the main thread via the handler. With no template checked it reports 2/1001 and
     * stops; otherwise it subscribes through the VMCS SDK and treats result codes 0 and 1004 as
     * success, sending the subscription request, while any other code is passed back with status
     * 2.
     */
    private void subscribeViaVmcs(boolean addToMsgCenter) {
        if (addToMsgCenter) {
            Logger.info(TAG, "install shortcut for msgCenter");
            installMsgCenterShortcut();
        }
        JSONArray array = getTemplateIds();
        if (array == null || array.length() < 1) {
            Logger.info(TAG, "templateIds is empty");
            request.callback(2, 1001, "templateIds is empty");
            return;
        }
        try {
            params.put("templateIds", getTemplateIds());
        } catch (JSONException e) {
            Logger.error(TAG, "templateIds is empty ");
        }
        VmcsSubscriptionManager.getInstance().subscribe(5, String.valueOf(VmcsHelper.appId),
                new OperationCallback() {
                    @Override
                    public void onCallback(int errorCode, String msg) {
                        Logger.info(TAG, "VMCS sdk subscriber hybrid :" + errorCode + " , s : " + msg);
                        if ((errorCode == 0) || (errorCode == 1004)) {
                            SubscribeHelper.sendSubscribeRequest(activity, params, request, packageName, true);
                        } else {
                            request.callback(2, errorCode, "subscriber hybrid err : " + msg);
                        }
                    }
                });
    }

    private void installMsgCenterShortcut() {
        AppSource source = new AppSource();
        source.putExtra("scene", "subscribe_dialog");
        Resources resources = activity.getResources();
        Uri iconIdUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + resources.getResourcePackageName(org.brivirel.features.vivo.adapter.R.mipmap.comquickappmsg)
                + "/" + resources.getResourceTypeName(org.brivirel.features.vivo.adapter.R.mipmap.comquickappmsg)
                + "/" + resources.getResourceEntryName(org.brivirel.features.vivo.adapter.R.mipmap.comquickappmsg));
        ShortcutUtils2.installShortcut(activity, "com.quickapp.msg", activity.getResources().getString(R.string.quickapp_msg_rpk_name), iconIdUri, source);
    }

    /**
     * For H5 requests the shortcut uses the title and icon path stored by onTemplatesLoaded and is
     * skipped if either is empty. For other requests it uses the cached app's name and icon, and
     * is skipped when the app is not cached or either value is missing.
     */
    private void installShortcut() {
        AppSource source = new AppSource();
        source.putExtra("scene", "subscribe_dialog");
        if (request.isFromH5()) {
            Logger.info(TAG, "start install for H5 :" + packageName + " , " + title + " , " + iconPath);
            Uri uri = TextUtils.isEmpty(iconPath) ? null : Uri.fromFile(new File(iconPath));
            if (TextUtils.isEmpty(title) || uri == null) {
                Logger.info(TAG, packageName + " not installed, appInfo or iconUri is null");
                return;
            }
            boolean result = ShortcutUtils2.installShortcut(activity, packageName, title, uri, source);
            Logger.info(TAG, "install short for H5 :" + result);
        } else {
            final CacheManager2 cacheManager = CacheManager2.getInstance(activity);
            final CacheEntry appCahceEntry = CacheManager2.getInstance(activity).getCache(packageName);
            final boolean isInstalled = cacheManager.hasCache(packageName);
            if (isInstalled && appCahceEntry != null) {
                final Uri iconUri = appCahceEntry.getIconUri();
                final AppInfo appInfo = appCahceEntry.getAppInfo();
                if (appInfo == null || iconUri == null) {
                    Logger.info(TAG, packageName + " not installed, appInfo or iconUri is null");
                    return;
                }
                final String appName = appInfo.getName();
                ShortcutUtils2.installShortcut(activity, packageName, appName, iconUri, source);
            } else {
                Logger.info(TAG, packageName + " not installed, failed to create shortcut");
            }
        }
    }

    /**
     * Immutable pair of template id and display name for one list row.
     */
    class TemplateInfo {
        private final String templateId;
        private final String templateName;

        public TemplateInfo(String templateId, String templateName) {
            this.templateId = templateId;
            this.templateName = templateName;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getTemplateName() {
            return templateName;
        }
    }

    interface SubscribedCheckCallback {
        void onChecked(boolean isSubscribed, List<String> subscribedIds);
    }

    /**
     * Shape of the template-check result passed to onTemplatesLoaded: the templates, the H5 icon
     * path and title, whether everything is already subscribed, and the subscribed ids.
     */
    interface TemplatesCheckCallback {
        void onChecked(JSONArray templates, String iconPath, String title, boolean isAllSubscribed, List<String> subscribedIds);
    }

    interface IconCallback {
        void onGetIcon(Bitmap icon);
    }

    public interface IconSavedCallback {
        void onIconSaved(String iconPath, String name);
    }

    /**
     * selectedIds maps each row position (as a string key) to its template id; a key is present
     * only while that row is checked. Example: three templates start as {"0": a, "1": b, "2": c},
     * and unchecking row 1 removes "1", leaving a and c to subscribe.
     */
    public class TemplateAdapter extends BaseAdapter {
        private List<TemplateInfo> templates;
        private JSONObject selectedIds;

        /**
         * Every template starts selected; the list is stored by reference, not copied. A
         * JSONException leaves selectedIds only partly filled.
         */
        public void setTemplates(List<TemplateInfo> templates) {
            this.templates = templates;
            try {
                selectedIds = new JSONObject();
                for (int i = 0; i < templates.size(); i++) {
                    selectedIds.putOpt(String.valueOf(i), this.templates.get(i).getTemplateId());
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "Error setting default templateIds");
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null when nothing is checked so callers can treat null and empty alike;
         * otherwise it collects the values of all remaining keys.
         */
        public JSONArray getSelectedIds() {
            if (selectedIds == null || selectedIds.length() == 0) {
                return null;
            }
            JSONArray array = new JSONArray();
            Iterator<String> keys = selectedIds.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                array.put(selectedIds.optString(key));
            }
            return array;
        }

        @Override
        public int getCount() {
            if (templates == null) {
                return 0;
            }
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            if (templates == null) {
                return null;
            }
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder, so colours are reapplied on every bind in case
         * the mode changed. The checked listener is set before the saved state is restored, so
         * restoring also writes selectedIds for this position. A saved state is applied only when
         * the recycled checkbox last showed the same template id.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_item, null);
                DialogNightModeUtils.applyNightModeNever(convertView);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.template_checkbox);
                holder.contentText = (TextView) convertView.findViewById(R.id.template_content);
                holder.sampleIcon = (ImageView) convertView.findViewById(R.id.show_sample);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final boolean isNightMode = NightModeHelper.isNightMode();
            holder.contentText.setTextColor(activity.getResources().getColor(isNightMode ? R.color.template_item_content_color_night : R.color.template_item_content_color));
            holder.sampleIcon.setBackgroundResource(isNightMode ? R.drawable.template_sample_night : R.drawable.template_sample);
            //消息体
            TemplateInfo templateInfo = templates.get(position);
            if (templateInfo != null) {
                convertView.setOnClickListener(v -> toggleCheckBox(holder, v));
                //消息体名称
                holder.contentText.setText(templates.get(position).getTemplateName());
                final View itemView = convertView;
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onCheckChanged(position, holder, itemView, buttonView, isChecked);
                });
                //上次勾选
                String lastCheckedId = (String) holder.checkBox.getTag(R.id.subscribe_dialog_listview_item_checkbox_tag_first);
                Boolean lastCheckedStatus = (Boolean) holder.checkBox.getTag(R.id.subscribe_dialog_listview_item_checkbox_tag_second);
                String currentTemplateId = templates.get(position).getTemplateId();
                if (TextUtils.equals(lastCheckedId, currentTemplateId)) {
                    if (lastCheckedStatus != null) {
                        holder.checkBox.setChecked(lastCheckedStatus);
                    }
                }

                holder.sampleIcon.setOnClickListener(v -> showTemplateSample(position, v));

                convertView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                });
                convertView.setContentDescription(buildContentDescription(getContext(), holder.checkBox, holder.contentText));
            }
            return convertView;
        }

        /**
         * Row taps flip the checkbox, which in turn fires onCheckChanged.
         */
        private void toggleCheckBox(ViewHolder holder, View v) {
            holder.checkBox.toggle();
        }

        /**
         * Updates the selection for this position and tags the checkbox with the template id and
         * state, which getView compares when the view is reused. It also refreshes the row's
         * spoken description.
         */
        private void onCheckChanged(int position, ViewHolder holder, View v, CompoundButton buttonView, boolean isChecked) {
            try {
                //勾选或取消勾选
                if (isChecked) {
                    selectedIds.put(String.valueOf(position), templates.get(position).getTemplateId());
                } else {
                    selectedIds.remove(String.valueOf(position));
                }
                //添加保存的当前选项
                holder.checkBox.setTag(R.id.subscribe_dialog_listview_item_checkbox_tag_first, templates.get(position).getTemplateId());
                //添加上次勾选状态
                holder.checkBox.setTag(R.id.subscribe_dialog_listview_item_checkbox_tag_second, isChecked);

                v.setContentDescription(buildContentDescription(getContext(), holder.checkBox, holder.contentText));
            } catch (JSONException e) {
                Logger.error(TAG, "Error setting templateId");
            }
        }

        /**
         * Opens the template's sample through SubscribeHelper and reports the view; any exception
         * is logged rather than thrown.
         */
        private void showTemplateSample(int position, View v) {
            try {
                SubscribeHelper.showSubscribeDialog(activity, templates.get(position).getTemplateId(), null);
                Map<String, String> data = new HashMap<>();
                data.put("msg_type", String.valueOf(msgType));
                data.put("module_id", templates.get(position).getTemplateId());
                data.put("cp_pkg", packageName);
                data.put("cp_type", getCpType());
                data.put("scene_id", sceneId);
                data.put("cp_version", getCpVersion());
                StatisticsReporter.report(activity, "A613|8|1|7", data);
            } catch (Exception e) {
                Logger.error(TAG, "report show TemplateSampleDialog error : " + e);
            }
        }

        public class ViewHolder {
            public CheckBox checkBox;
            public TextView contentText;
            public ImageView sampleIcon;
        }
    }

    //最多取前3个模板ID
    private JSONArray limitTemplateIds(JSONArray array) {
        if (array == null) {
            return null;
        }
        if (array.length() <= 3) {
            return array;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < 3; i++) {
            result.put(array.opt(i));
        }
        return result;
    }

    /**
     * Quick-app targets take the versionCode from the cached app info, app targets ask
     * NotificationInfoUtils; any other case, or a missing cache entry, gives an empty string.
     */
    private String getCpVersion() {
        String version = "";
        if (request != null && request.isToRpk()) {
            CacheManager2 cacheManager = CacheManager2.getInstance(activity);
            final CacheEntry appCahceEntry = CacheManager2.getInstance(activity).getCache(packageName);
            final boolean isInstalled = cacheManager.hasCache(packageName);
            AppInfo appInfo = null;
            if (isInstalled && appCahceEntry != null) {
                appInfo = appCahceEntry.getAppInfo();
            }
            if (appInfo != null) {
                version = String.valueOf(appInfo.getVersionCode());
            }
        } else if (request != null && request.isToApp()) {
            version = NotificationInfoUtils.getAppVersion(activity, packageName);
        }
        return version;
    }

    /**
     * "rpk" for quick-app targets, "app" for native-app targets, empty otherwise.
     */
    private String getCpType() {
        String cpType = "";
        if (request != null && request.isToRpk()) {
            cpType = "rpk";
        } else if (request != null && request.isToApp()) {
            cpType = "app";
        }
        return cpType;
    }

    /**
     * 隐私协议文案添加点击跳转协议页面
     */
    private SpannableStringBuilder buildPrivacyText() {
        String userProtocol = activity.getResources().getString(R.string.subscribe_user_protocol);
        String privacyTxt = activity.getResources().getString(R.string.subscribe_privacy_detail_for_msg_center);
        String quickAppProtocol = activity.getResources().getString(R.string.quickapp_privacy_policy_ex);
        String text = activity.getString(R.string.subscribe_privacy_text, userProtocol, privacyTxt, quickAppProtocol);
        final int userColor = text.indexOf(userProtocol);
        final int privacyColor = text.indexOf(privacyTxt);
        final int quickAppColor = text.indexOf(quickAppProtocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(getPrivacyTextColor())), userColor, userColor + userProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(getPrivacyTextColor())), privacyColor, privacyColor + privacyTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(getPrivacyTextColor())), quickAppColor, quickAppColor + quickAppProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan userPrivacyTxtClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "onClick  TYPE_USER_PROTOCOL");

                // 受限时只切换勾选状态，不跳转页面
                if (RestrictedModeChecker.isRestricted(activity, false)) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.toggle();
                    }
                } else {
                    Intent intent_ups = new Intent();
                    intent_ups.putExtra("protocol_type", "user_protocol");
                    intent_ups.putExtra("night_mode_type", NightModeHelper.getNightModeType());
                    if (SystemPropertiesUtils.isFoldable()) {
                        intent_ups.putExtra("wide_screen_fit_mode", WideScreenUtils.getFitMode());
                    }
                    intent_ups.setClassName(activity, "com.vivo.hybrid.main.activity.PrivacyForMsgCenterActivity");
                    activity.startActivity(intent_ups);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyTxtClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "onClick  TYPE_PRIVACY");

                if (RestrictedModeChecker.isRestricted(activity, false)) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.toggle();
                    }
                } else {
                    Intent intent_pvs = new Intent();
                    intent_pvs.putExtra("protocol_type", "hybrid");
                    intent_pvs.putExtra("night_mode_type", NightModeHelper.getNightModeType());
                    if (SystemPropertiesUtils.isFoldable()) {
                        intent_pvs.putExtra("wide_screen_fit_mode", WideScreenUtils.getFitMode());
                    }
                    intent_pvs.setClassName(activity, "com.vivo.hybrid.main.activity.PrivacyForMsgCenterActivity");
                    activity.startActivity(intent_pvs);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan quickAppPrivacyTxtClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "onClick  QUICKAPP_PRIVACY");
                if (RestrictedModeChecker.isRestricted(activity, false)) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.toggle();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL");
                    intent.putExtra("souece", "vivo_subscribe");
                    if (SystemPropertiesUtils.isFoldable()) {
                        intent.putExtra("wide_screen_fit_mode", WideScreenUtils.getFitMode());
                    }
                    intent.putExtra("night_mode_type", NightModeHelper.getNightModeType());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        builder.setSpan(userPrivacyTxtClick, userColor, userColor + userProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyTxtClick, privacyColor, privacyColor + privacyTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(quickAppPrivacyTxtClick, quickAppColor, quickAppColor + quickAppProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Night mode overrides the foldable/tablet colour, which in turn overrides the phone default.
     */
    private int getPrivacyTextColor() {
        int privacyTextColor = R.color.subscribe_dialog_privacy_text_color;
        if (SystemPropertiesUtils.isFoldable() || SystemPropertiesUtils.isTablet()) {
            privacyTextColor = R.color.subscribe_dialog_foldable_text_color;
        }
        if (NightModeHelper.isNightMode()) {
            privacyTextColor = R.color.subscribe_dialog_privacy_text_color_night;
        }
        return privacyTextColor;
    }

    /**
     * Writes the same 0 or 1 to all three notification switches of the message center.
     */
    private void openNotificationPermission(boolean isAllow) {
        Logger.info(TAG, "openNotificationPermission  isAllow : " + isAllow);
        Map<String, Integer> privacyMap = new HashMap<>();
        privacyMap.put("notifyAllAllow", isAllow ? 1 : 0);
        privacyMap.put("notifyConmmonAllow", isAllow ? 1 : 0);
        privacyMap.put("notifyPushAllow", isAllow ? 1 : 0);
        NotifySettingsModel.updateNotifySettings(activity, "com.quickapp.msg", privacyMap, true);
    }

    /**
     * Both the all and push switches must equal 1; a missing key counts as not allowed, and the
     * common switch is not checked.
     */
    private boolean isNotificationAllowed() {
        Map<String, Integer> settingsMap = NotifySettingsModel.queryNotifySettings(activity, "com.quickapp.msg");
        boolean isAllowAll = Integer.valueOf(1).equals(settingsMap.get("notifyAllAllow"));
        boolean isAllowPush = Integer.valueOf(1).equals(settingsMap.get("notifyPushAllow"));
        Logger.info(TAG, "checkTest  isAllowAll : " + isAllowAll + " , isAllowPush :" + isAllowPush);
        return isAllowPush && isAllowAll;
    }
}
