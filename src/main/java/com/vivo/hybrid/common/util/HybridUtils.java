package com.vivo.hybrid.common.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;

/**
 * Tools using for VivoHybrid.
 */
public class HybridUtils {

    public static final Uri CONSENT_URI = Uri.parse("content://com.vivo.abe.user.conset.record.provider");
    public static String COLUMN_OPENID = "openid";
    public static String COLUMN_STATE = "state";
    public static String COLUMN_PATH = "path";
    // Request key of the authorization extra that saveAuthorizationResult stores as its path.
    public static final String KEY_AUTHORIZATION_EXTRA = "path";

    /**
     * Cache for the global setup wizard setting. -2 means not read yet, -1 means the setting is
     * missing, and any other value is the stored one.
     */
    public static int setupWizardStatus = -2;

    /**
     * Current privacy policy version
     */
    private static final int PRIVACY_VERSION = 20240709;

    /**
     * Whether the current application is the quick application engine platform
     */
    public static boolean isHybridApp(Context context) {
        return context.getPackageName().equals("com.vivo.hybrid");
    }

    /**
     * Whether privacy settings exist
     */
    public static boolean hasPrivacySetting(Context context) {
        try {
            // The value is ignored; only whether the setting exists matters.
            Settings.Secure.getInt(context.getContentResolver(), "hybrid_privacy_agreed");
            return true;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the privacy policy has been agreed to; treated as agreed on Android 6.0 and below
     * or when the setting does not exist
     */
    public static boolean isPrivacyAgreedCompat(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }
        // Defaults to 1, so a missing setting counts as agreed, unlike isPrivacyAgreed, which
        // defaults to 0.
        int agreed = 1;
        try {
            agreed = Settings.Secure.getInt(context.getContentResolver(), "hybrid_privacy_agreed");
        } catch (Settings.SettingNotFoundException e) {
        }
        return agreed == 1;
    }

    /**
     * Whether the setup wizard status setting exists (only checked above Android 12)
     */
    public static boolean shouldShowSetupWizard(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            return false;
        }
        // read the setting once and cache it
        if (setupWizardStatus == -2) {
            // After the first read the value is kept for the process lifetime. Only
            // isSetupWizardSatisfied reads it again.
            setupWizardStatus = getGlobalIntSetting(context, "setupwizard_hybrid_status");
        }
        // Any stored value, including 0 and 1, counts as existing; only a missing setting (-1)
        // returns false.
        return setupWizardStatus != -1;
    }

    /**
     * Whether the setup wizard has been completed
     */
    public static boolean isSetupWizardSatisfied(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            return true;
        }
        // the cached status is already done or missing
        if (setupWizardStatus == 1 || setupWizardStatus == -1) {
            // Both states are final, so no further read is needed.
            return true;
        }
        // re-read the settings value
        setupWizardStatus = getGlobalIntSetting(context, "setupwizard_hybrid_status");
        // Only 0 means unfinished; any other stored value counts as done. Re-reading also
        // refreshes the cache used by shouldShowSetupWizard.
        return setupWizardStatus != 0;
    }

    /**
     * Whether the user has agreed to the privacy policy
     */
    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to 0, so a missing setting means not agreed.
        int agreed = 0;
        try {
            agreed = Settings.Secure.getInt(context.getContentResolver(), "hybrid_privacy_agreed");
        } catch (Settings.SettingNotFoundException e) {
            Logger.e("HybridUtils", "no privady switch settings");
        }
        return agreed == 1;
    }

    private static int getGlobalIntSetting(Context context, String key) {
        // -1 on a missing setting matches the cache's "missing" state in setupWizardStatus.
        int agreed = -1;
        try {
            agreed = Settings.Global.getInt(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException e) {
            Logger.e("HybridUtils", "no privady switch settings");
        }
        return agreed;
    }

    /**
     * Whether the agreed privacy terms are the current version
     */
    public static boolean isPrivacyVersionCurrent(Context context) {
        // A missing setting leaves -1, which never matches PRIVACY_VERSION.
        int version = -1;
        try {
            version = Settings.Secure.getInt(context.getContentResolver(), "hybrid_privacy_version");
        } catch (Settings.SettingNotFoundException e) {
        }
        if (version == 3) {
            // a stored value of 3 is normalized to 20211101
            Settings.Secure.putInt(context.getContentResolver(), "hybrid_privacy_version", 20211101);
            // The rewrite is persisted, so later calls read 20211101 directly. Example: stored 3
            // becomes 20211101, which differs from 20240709, so the result is still false.
            version = 20211101;
        }
        return version == PRIVACY_VERSION;
    }

    /**
     * Sync privacy and setup wizard status when data is transferred:
     * 1. If the privacy setting exists, mark it as agreed with the current version
     * 2. If the setup wizard status setting exists, mark it as done
     */
    public static void syncPrivacyWhenTransfer(final Context context) {
        // Only settings that already exist are overwritten; none are created on a device that
        // lacks them.
        if (hasPrivacySetting(context)) {
            try {
                Settings.Secure.putInt(context.getContentResolver(), "hybrid_privacy_agreed", 1);
                Settings.Secure.putInt(context.getContentResolver(), "hybrid_privacy_version", PRIVACY_VERSION);
            } catch (Exception e) {
                Logger.w("HybridUtils", "syncPrivacyWhenTransfer error", e);
            }


        }
        // This may fill setupWizardStatus, and the write below does not update it. A cached 0 is
        // re-read by isSetupWizardSatisfied, but a cached 0 in shouldShowSetupWizard is unaffected
        // anyway.
        if (HybridUtils.shouldShowSetupWizard(context)) {
            try {
                Settings.Global.putInt(context.getContentResolver(), "setupwizard_hybrid_status", 1);
            } catch (Exception e) {
                Logger.w("HybridUtils", "syncPrivacyWhenTransfer error", e);
            }
        }
    }

    public static void startPrivacyGuide(Context context, String toastMsg) {
        Intent intent = new Intent();
        // An explicit component is used, so only that package's activity can receive this intent.
        intent.setClassName("com.vivo.hybrid",
                "com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity");
        intent.setAction("com.vivo.hybrid.action.PRIVACY_GUIDE");
        if (!TextUtils.isEmpty(toastMsg)) {
            intent.putExtra("ToastMsg", toastMsg);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("source", "launch");
        context.startActivity(intent);
    }

    public static void startPrivacyGuideForResult(Activity activity, int requestCode) {
        Intent i = new Intent();
        // Resolved by action only, unlike startPrivacyGuide, which names the component.
        i.setAction("com.vivo.hybrid.action.PRIVACY_GUIDE");
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Save authorization results to the authorization provider
     * 保存的字段：
     * 1. 授权的app版本信息。 String  versionName
     * 2. 授权类型             String  type
     * 3. 授权时区信息          String timeZone   格式例：GMT+08:00
     * 4. 路径                 String  path
     */
    public static void saveAuthorizationResult(final Context context, String pkgName, String versionName,
                                               long timestamp, String type, String path) {
        // android.icu.util.TimeZone needs API 24, so nothing is recorded on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(versionName)) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("package_name", pkgName);
        values.put("version", versionName);
        values.put("timestamp", timestamp);
        values.put("type", type);
        values.put("timezone", TimeZone.getDefault().getDisplayName(false, 5));
        values.put("agree", 1);
        values.put(COLUMN_STATE, 1);
        values.put(COLUMN_OPENID, "");
        values.put(COLUMN_PATH, path);
        // The insert runs as a posted task, so failures only reach the log and never the caller.
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = context.getContentResolver().insert(CONSENT_URI, values);
                    if (uri == null) {
                        // 插入失败时去掉新增字段后重试
                        values.remove(COLUMN_STATE);
                        // The retry keeps only the original fields, so state, openid and path are
                        // dropped from that record.
                        values.remove(COLUMN_OPENID);
                        values.remove(COLUMN_PATH);
                        uri = context.getContentResolver().insert(CONSENT_URI, values);
                    }
                    Logger.i("HybridUtils", "save authorization results " + (uri != null));
                } catch (Exception e) {
                    Logger.w("HybridUtils", "save authorization results fail", e);
                }
            }
        });
    }

}
