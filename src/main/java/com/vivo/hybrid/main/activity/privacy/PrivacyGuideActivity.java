/*
 * Shows a privacy consent dialog over a transparent screen with no toolbar, and on the user's
 * answer writes the outcome to system settings and preferences, broadcasts the switch state, and
 * finishes with result 10 for agree or 11 for decline. A static map from each instance to a weak
 * reference to its dialog lets a newly created instance dismiss older showing dialogs and finish
 * their activities, so only the newest prompt stays. When started by launchWithPrivacyGuide, the
 * launch intent carries a wrapped dispatch intent that is started only after agreement. The static
 * helpers decide whether the prompt should appear, using a stored "time_count" record that
 * recordPrivacyPrompt increments and shouldShowPrivacyDialog resets after a configured interval.
 */
package com.vivo.hybrid.main.activity.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.privacycompliance.PrivacyComplianceAlertDialog;
import com.torviria.widget.privacycompliance.PrivacyComplianceCallback;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.activity.NightModeBaseActivity;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;
import com.vivo.vcode.TrackerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brivirel.e.LaunchSource;

public class PrivacyGuideActivity extends NightModeBaseActivity {
    private static final String TAG = "PrivacyGuideActivity";
    private static final String SOURCE = "source";
    private static final String REAL_INTENT = "realIntent";
    private static final String INTENT_EXTRA_TOAST = "ToastMsg";

    /**
     * Rows of {permission name, usage description}, rebuilt by loadPermissionItems each time the
     * list dialog opens; static, so it is shared by all instances.
     */
    private static List<CharSequence[]> permissionItems;
    /**
     * Keys are activity instances held strongly and values are weak references to their consent
     * dialogs; entries are added in onCreate and removed in finish, in onDestroy, or when a later
     * instance clears the map.
     */
    private static HashMap<Activity, WeakReference<PrivacyComplianceAlertDialog>> activityDialogs = new HashMap<>();

    /**
     * Static flag set once the permission list dialog is shown and cleared by its dismiss
     * listener; onCreate reopens the list when it is still set.
     */
    public static boolean policyDialogShown = false;
    private VAlertDialog policyDialog;
    /**
     * True only when the SOURCE extra equals the simple class name of the UEIP manager; it
     * switches this screen to a reporting-only agree path and a generic cancel label.
     */
    private boolean fromNavigation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

        // The empty default keeps fromNavigation false when the extra is missing or reading it
        // throws; a null extra also just fails the equals check.
        String source = "";
        try{
            source = getIntent().getStringExtra(PrivacyGuideActivity.SOURCE);
        }catch(Exception e){
            Logger.error(TAG,"get intent extra fail", e);
        }
        if (VivoUEIPManager.class.getSimpleName().equals(source)) {
            fromNavigation = true;
        }

        // Any device type other than "tablet" is locked to portrait.
        if (!"tablet".equals(DeviceInfo.getDeviceType())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 关闭之前多余的隐私弹窗
        if (PrivacyGuideActivity.activityDialogs != null && PrivacyGuideActivity.activityDialogs.size() > 0) {
            // Each entry is removed through the iterator, so the map is not modified behind it; an
            // older activity is finished only if its dialog still exists and is showing. This runs
            // before this instance registers itself, so it cannot finish itself.
            Iterator<Map.Entry<Activity, WeakReference<PrivacyComplianceAlertDialog>>> iterator = PrivacyGuideActivity.activityDialogs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Activity, WeakReference<PrivacyComplianceAlertDialog>> privacyDialog = iterator.next();
                WeakReference<PrivacyComplianceAlertDialog> dialog = privacyDialog.getValue();
                Activity activity = privacyDialog.getKey();
                iterator.remove();
                Dialog element = dialog == null ? null : dialog.get();
                if (element != null && element.isShowing()) {
                    element.dismiss();
                    activity.finish();
                }
            }
        }

        // Navigation launches get the generic cancel label, all others the privacy-specific one.
        String negativeText = getResources().getString(fromNavigation ? R.string.cancel : R.string.privacy_dialog_cancel);
        // Agree, decline and cancel all go through onAgreeChosen, with cancel counted as a
        // decline.
        PrivacyComplianceAlertDialog mPrivacyDialog = new PrivacyComplianceAlertDialog.Builder(this, R.style.Custom_Vigour_VDialog_Alert_Mark)
            .setPositiveText(getResources().getString(R.string.privacy_btn_agree))
            .setNegativeText(negativeText)
            .setMessage(attachBlurScrollListener())
            .setIcon(R.drawable.quick_summary_icon)
            .setCallback(new PrivacyComplianceCallback() {
                @Override
                public void onPositiveClick() {
                    onAgreeChosen(true);
                }

                @Override
                public void onNegativeClick() {
                    onAgreeChosen(false);
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onAgreeChosen(false);
                }

                @Override
                public void onDismiss() {

                }
            })
            .setForceRom14(true)
            .build();

        // The dialog is already built here, but it is neither registered nor shown if the activity
        // is finishing or destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Registered so a later instance can close this one.
        PrivacyGuideActivity.activityDialogs.put(this, new WeakReference<PrivacyComplianceAlertDialog>(mPrivacyDialog));

        // 关闭该视图的强制深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDarkAllowed exists from API 29 (Q), hence the version guard; the activity
            // theme set in applyTheme allows force dark, so only the message view opts out.
            mPrivacyDialog.getMessageView().setForceDarkAllowed(false);
        }
        mPrivacyDialog.show();
        // 记录累计次数、和时间
        recordPrivacyPrompt(this);

        // Reopens the permission list when the static flag says it is still open.
        if (policyDialogShown) {
            showPermissionPolicyDialog(this);
        }
    }

    /**
     * The screen shows only the consent dialog: no toolbar and nothing drawn behind the dialog.
     */
    private void initActivity() {
        hideToolbar();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes UEIP state 1 and broadcasts switch false with state 1; onAgreeChosen later writes
        // state 2 with the real choice.
        AppPrefs.setShowUeipV3(this, 1);
        VivoUEIPManager.getInstance().sendBroadcast(false, 1, "action.UPDATE_UEIP_SWITCH");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 18887 is the request code used when the privacy-policy link opens the detail screen; a
        // result of 10 from it is handled exactly like pressing agree.
        if (requestCode == 18887 && resultCode == 10) {
            onAgreeChosen(true);
            setResult(10);
        }
    }

    private void onAgreeChosen(boolean isAgree) {
        // 版本 set 到数据库
        Settings.Secure.putInt(getContentResolver(), "hybrid_privacy_version", 20240709);
        if (isAgree) {
            // The navigation path only reports a trace and sets the result; the agreed flag,
            // dispatch, toast and tracker setup are skipped.
            if (fromNavigation) {
                StatisticsReporter.reportTrace(this, 1, "044|002|01|022", null, true);
            } else {
                Settings.Secure.putInt(getContentResolver(), "hybrid_privacy_agreed", 1);
                // The setup-wizard status is written only when HybridUtils reports that the wizard
                // should show.
                if (HybridUtils.shouldShowSetupWizard(getApplicationContext())) {
                    Settings.Global.putInt(getContentResolver(), "setupwizard_hybrid_status", 1);
                }
                // Resets the prompt record to count 0 and time 0, so the throttle in
                // shouldShowPrivacyDialog starts fresh.
                AppPrefs.setPriDiaCount(this, "0_0");
                Intent realIntent = null;
                String intentToast = "";
                try{
                    realIntent = getIntent().getParcelableExtra(PrivacyGuideActivity.REAL_INTENT);
                    intentToast = getIntent().getStringExtra(PrivacyGuideActivity.INTENT_EXTRA_TOAST);
                }catch (Exception e){
                    Logger.error(TAG,"get intent extra fail", e);
                }
                // The wrapped intent is started only when it targets DispatcherActivity; setFlags
                // replaces its flags with NEW_TASK before it is launched from this finishing
                // activity.
                if (realIntent != null && DispatcherActivity.class.getName().equals(realIntent.getComponent().getClassName())) {
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(realIntent);

                } else {
                Logger.warn(TAG, "start rpk intent is null");
                }

                // The toast appears only for a non-empty extra.
                if (!TextUtils.isEmpty(intentToast)) {
                    Toast.makeText(this, intentToast, Toast.LENGTH_SHORT).show();
                }

                // Tracking is enabled and its config refreshed only after agreement, then the
                // authorization is saved with the current time.
                TrackerConfig.setTrackerEnable(true);
                ReportHelper2.refreshTrackerConfig(this);
                HybridUtils.saveAuthorizationResult(this, "com.vivo.hybrid", String.valueOf(20240709), System.currentTimeMillis(), "28500", "");
            }
            setResult(10);
        } else {
            setResult(11);
        }
        // Persists the choice with UEIP state 2 and broadcasts both, for either answer and either
        // source.
        AppPrefs.setPreUeipSwitchV3(this, isAgree);
        AppPrefs.setShowUeipV3(this, 2);
        VivoUEIPManager.getInstance().sendBroadcast(isAgree, 2, "action.UPDATE_UEIP_SWITCH");

        // finish also removes this instance from the dialog map and sets the exit animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removing here as well as in onDestroy keeps a finishing instance from being found by a
        // newer one.
        PrivacyGuideActivity.activityDialogs.remove(this);
        // 0 means no enter animation for the screen beneath; only the close animation plays.
        overridePendingTransition(0, R.anim.ueip_close_exit);
        if (fromNavigation) {
            StatisticsReporter.reportTrace(this, 1, "044|001|02|022", null, true);
        }
    }

    @Override
    protected void applyTheme() {
        // Theme hook called by the base activity.
        setTheme(R.style.PublicForceDarkTheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove returns null when finish already dropped the entry; in that case the consent
        // dialog is not dismissed here.
        WeakReference<PrivacyComplianceAlertDialog> eleWeakReference = PrivacyGuideActivity.activityDialogs.remove(this);
        Dialog ele = eleWeakReference == null ? null : eleWeakReference.get();
        if (ele != null && ele.isShowing()) {
            ele.dismiss();
        }

        if (policyDialog != null && policyDialog.isShowing()) {
            policyDialog.dismiss();
        }
        // Cleared so showPermissionPolicyDialog builds a new dialog rather than reusing this one.
        policyDialog = null;
    }

    /**
     * Counts prompts for external launches only; the source string comes from the EXTRA_SOURCE of
     * the wrapped intent and stays empty when absent.
     */
    private void recordPrivacyPrompt(Context context) {
        String packageName = "";
        try {
            Intent realIntent = getIntent().getParcelableExtra(PrivacyGuideActivity.REAL_INTENT);
            if (realIntent != null) {
                packageName = realIntent.getStringExtra("EXTRA_SOURCE");
            }
        } catch (Exception e) {
            Logger.error(TAG, "get intent extra fail", e);
        }
        LaunchSource filteredSource = ParamsFilterUtils.getFilteredSource(packageName);
        // Same internal-source test as shouldShowPrivacyDialog: not "url" or "iframe" and not a
        // third-party package, so internal launches never add to the count.
        if (filteredSource != null && !"url".equals(filteredSource.getType())
                && !"iframe".equals(filteredSource.getType()) && !PackageUtils2.isThirdPartyApp(context, filteredSource.getPackageName())) {
            Logger.info(TAG, "internal source do not cumulative");
            return;
        }

        // Record format is "time_count", e.g. "1000_2" gives record 2 and is rewritten as
        // "<now>_3"; a missing, single-part or unparsable count starts from 0.
        String priDiaCount = AppPrefs.getPriDiaCount(context);
        int record = 0;
        if (!TextUtils.isEmpty(priDiaCount)) {
            String[] countTime = priDiaCount.split("_");
            if (countTime.length > 1) {
                try {
                    record = Integer.parseInt(countTime[1]);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "parse local count fail", e);
                }
            }
        }
        AppPrefs.setPriDiaCount(context, System.currentTimeMillis() + "_" + (record + 1));
    }

    public static boolean isNotCacheTask(Context context, LaunchSource appSource) {
        // appSource must be non-null; returns true only when its extras lack a "cache_task_type"
        // entry and privacy has not been agreed.
        boolean isCacheRequest = appSource.getExtras() != null && appSource.getExtras().get("cache_task_type") != null;
        return !isCacheRequest && !HybridUtils.isPrivacyAgreedCompat(context);
    }

    public static boolean shouldShowPrivacyDialog(Context context, LaunchSource appSource) {
        // Internal sources always get the dialog, with no throttling.
        if (appSource != null && !"url".equals(appSource.getType())
                && !"iframe".equals(appSource.getType()) && !PackageUtils2.isThirdPartyApp(context, appSource.getPackageName())) {
            Logger.info(TAG, "internal source show dialog");
            return true;
        }

        // Defaults are 3 shows and 7 days; a count of 0 or less turns the prompt off for external
        // sources.
        int configPriDiaCount = ConfigManager2.getInstance(context).getInt("priDiaShowCount", 3);
        if (configPriDiaCount <= 0) {
            Logger.info(TAG, "config count 0");
            return false;
        }
        int configPriDiaTime = ConfigManager2.getInstance(context).getInt("priDiaShowInterval", 7);
        // Days to milliseconds; the 24L keeps the product in long arithmetic, e.g. 7 days gives
        // 604,800,000 ms.
        long priDiaInterval = configPriDiaTime * 24L * 60 * 60 * 1000;

        String priDiaCount = AppPrefs.getPriDiaCount(context);
        int record = 0;
        long recordTime = 0;
        // If the time parses but the count does not, recordTime is kept and record stays 0, so the
        // dialog shows.
        if (!TextUtils.isEmpty(priDiaCount)) {
            String[] countTime = priDiaCount.split("_");
            if (countTime.length > 1) {
                try {
                    recordTime = Long.parseLong(countTime[0]);
                    record = Integer.parseInt(countTime[1]);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "parse local count fail", e);
                }
            }
        }
        long currentTime = System.currentTimeMillis();
        // With defaults and a stored "T_3": 3 is not below 3, so it shows again only if more than
        // 7 days separate now and T, resetting to "0_0"; abs also accepts a clock set backwards.
        if (record < configPriDiaCount) {
            Logger.info(TAG, "show dialog count = " + record);
            return true;
        } else if (Math.abs(currentTime - recordTime) > priDiaInterval) {
            Logger.info(TAG, "dialog time interval enough, " + recordTime);
            AppPrefs.setPriDiaCount(context, "0_0");
            return true;
        } else {
            Logger.info(TAG, "dialog time interval is not enough, " + recordTime);
            return false;
        }
    }

    /**
     * rawAppSource must be non-null; its string form becomes EXTRA_SOURCE, which
     * recordPrivacyPrompt reads back.
     */
    public static void launchWithPrivacyGuide(Context context, String source,String path,LaunchSource rawAppSource, Bundle extras) {
        // 跳转快应用 DispatcherActivity
        Intent intent = new Intent(context, DispatcherActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("launchFrom", "launchFromOther");
        intent.putExtra("EXTRA_APP", source);
        intent.putExtra("EXTRA_PATH", path);
        intent.putExtra("EXTRA_SOURCE", rawAppSource.toString());

        // 跳转隐私弹框
        Intent privacyIntent = new Intent(context, PrivacyGuideActivity.class);
        // The dispatch intent rides along as REAL_INTENT and is started only in onAgreeChosen
        // after agreement.
        privacyIntent.putExtra(PrivacyGuideActivity.REAL_INTENT, intent);
        privacyIntent.putExtra(PrivacyGuideActivity.SOURCE, "launch");
        // NEW_TASK allows a non-activity context to start it, and CLEAR_TASK removes any task
        // already holding this activity.
        privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(privacyIntent);
    }

    /**
     * 拼装点击设置
     */
    private SpannableStringBuilder attachBlurScrollListener() {
        // Despite its name, builds the dialog message: both link texts are formatted into the
        // template, then each gets a link-coloured, non-underlined clickable span.
        String privacy = getResources().getString(R.string.quickapp_privacy_policy);
        String permissionTitle = getResources().getString(R.string.per_use_policy);
        String message = getString(R.string.privacy_dialog_click_explain, privacy, permissionTitle);

        // indexOf finds the first occurrence, so only that occurrence of each link text is
        // clickable.
        int id = message.indexOf(privacy);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(message);
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opened for result with 18887, so onActivityResult can treat the detail screen's
                // result 10 as agreement.
                Intent privacyIntent = new Intent(PrivacyGuideActivity.this, PrivacyDetailActivity.class);
                privacyIntent.putExtra(PrivacyGuideActivity.SOURCE, PrivacyGuideActivity.class.getSimpleName());
                privacyIntent.putExtra("isFromNavigation", fromNavigation);
                startActivityForResult(privacyIntent, 18887);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.dialog_agree_text_color_fos_13));
                ds.setUnderlineText(false);
            }
        }, id, id + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        id = message.indexOf(permissionTitle);
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                showPermissionPolicyDialog(PrivacyGuideActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.dialog_agree_text_color_fos_13));
                ds.setUnderlineText(false);
            }
        }, id, id + permissionTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanBuilder;
    }

    /**
     * Rebuilds the shared list with ten name/description pairs on every call.
     */
    public static void loadPermissionItems(Activity activity) {
        permissionItems = new ArrayList<>();
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_calendar), activity.getResources().getString(R.string.privacy_dialog_perm_calendar)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_location), activity.getResources().getString(R.string.privacy_dialog_perm_location)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.per_name_sms), activity.getResources().getString(R.string.privacy_dialog_perm_sms)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_contacts), activity.getResources().getString(R.string.privacy_dialog_perm_contacts)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_nearby_devices), activity.getResources().getString(R.string.privacy_dialog_perm_nearby_devices)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_microphone), activity.getResources().getString(R.string.privacy_dialog_perm_microphone)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_camera), activity.getResources().getString(R.string.privacy_dialog_perm_camera)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_storage), activity.getResources().getString(R.string.privacy_dialog_perm_storage)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.per_name_phone_state), activity.getResources().getString(R.string.privacy_dialog_perm_phone_state)});
        permissionItems.add(new String[]{activity.getResources().getString(R.string.perm_name_activity_recognition), activity.getResources().getString(R.string.privacy_dialog_perm_activity_recognition)});
    }

    public void showPermissionPolicyDialog(Activity activity) {
        // Builds a new dialog only when none is showing; its dismiss listener clears both the
        // field and the static flag.
        if (policyDialog == null || !policyDialog.isShowing()) {
            loadPermissionItems(activity);
            try {
                policyDialog = new VAlertDialogBuilder(activity, R.style.Custom_Vigour_VDialog_Alert_List)
                        .setTitle(activity.getResources().getString(R.string.per_use_policy))
                        .setPositiveButton(activity.getResources().getString(R.string.per_use_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                policyDialogShown = false;
                                policyDialog = null;
                            }
                        })
                        .setVigourList(permissionItems, null).create();
                policyDialog.setCancelable(true);
                policyDialog.setCanceledOnTouchOutside(true);
                policyDialog.show();
                policyDialogShown = true;
                // With TalkBack on, the list is made non-clickable and disabled.
                if (SystemPropertiesUtils.isTalkBackEnabled(activity)) {
                    policyDialog.getListView().setClickable(false);
                    policyDialog.getListView().setEnabled(false);
                }
            } catch (Exception e) {
                // Failures while building or showing are logged and not rethrown.
                Logger.warn(TAG, "DialogUtils", e);
            }
        }
    }

}
