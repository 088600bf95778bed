/*
 * Shows the hybrid settings screen: a preference list loaded from XML under a toolbar titled with
 * the app name. Its entries open quick app management and the user experience page, and it also
 * holds a check-update entry and a hidden quick app switch. onCreate configures and initializes
 * the upgrade library before the check-update entry uses it, and opening the page runs a quiet
 * update query that only touches the badge. Clicks, and the time spent between onResume and
 * onPause, are reported through ReportHelper2. Update queries are skipped while privacy hasn't
 * been agreed.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.preference.Preference;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.upgrade.IdentifierFactory;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.traffic.ueip.UserExperienceActivity;
import com.vivo.hybrid.main.view.CheckUpdatePreference;
import com.vivo.hybrid.main.view.QuickAppSwitchDialog;
import com.vivo.hybrid.main.view.QuickAppSwitchPreference;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.utils.PackageHelper;

public class HybridSettingsActivity extends PreferenceActivityCompat {
    private static final String TAG = "HybridSettingsActivity";

    private Preference quickAppManagePreference;
    private Preference userExperiencePreference;
    private String pageName;
    /**
     * Set in onResume and read in onPause to report how long the page stayed in front.
     */
    private long resumeTimestamp;
    private CheckUpdatePreference checkUpdatePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from the setup below is only logged, and the steps after the failing one
        // are skipped, leaving the page partly set up.
        try {
            super.onCreate(savedInstanceState);
            pageName = getApplicationContext().getString(R.string.app_name);
            super.setupToolbar(pageName);
            // The flag tells addPreferenceFragment whether this is a recreation with saved state;
            // the preferences must exist before the findPreferenceByKey calls below.
            super.addPreferenceFragment(savedInstanceState != null
                    , TAG, R.xml.activity_hybrid_setting_preference);

            initClickPreferences();
            // initUpgradeSdk runs before initCheckUpdate because initCheckUpdate ends with
            // checkForUpdate, which queries the upgrade helper.
            initUpgradeSdk();
            initCheckUpdate();
            setupBlurScroll();
        }
        catch (Exception ex){
            Logger.error(TAG,"onCreate get error");
        }
    }

    /**
     * 初始化快应用开关的隐藏入口
     */
    private void setupBlurScroll() {
        QuickAppSwitchPreference switchPreference = findPreferenceByKey("quick_app_switch");
        // With the hidden entry enabled, holding the preference opens a dialog that offers the
        // opposite of the switch's current state; otherwise the preference is removed from the
        // screen.
        if (QuickAppSwitch.getInstance(this).isHiddenEnabled()) {
            switchPreference.setOnHoldListener(new QuickAppSwitchPreference.HoldListener() {
                @Override
                public void onHold() {
                    final QuickAppSwitch quickAppSwitch = QuickAppSwitch.getInstance(HybridSettingsActivity.this);
                    boolean switchOn = quickAppSwitch.isEnabled();
                    QuickAppSwitchDialog dialog = new QuickAppSwitchDialog(HybridSettingsActivity.this);
                    if (switchOn) {
                        // Switch on: the dialog is set up with 1, and confirming turns the switch
                        // off. Switch off: it is set up with 2, and confirming turns it on. Cancel
                        // changes nothing in either case.
                        dialog.setup(1, 1, new QuickAppSwitchDialog.DialogActionListener() {
                            @Override
                            public void onConfirm() {
                                quickAppSwitch.setEnabled(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        dialog.setup(2, 1, new QuickAppSwitchDialog.DialogActionListener() {
                            @Override
                            public void onConfirm() {
                                quickAppSwitch.setEnabled(true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    dialog.show();
                }
            });
        } else {
            Logger.info(TAG, "QuickAppSwitch hidden entry not enable");
            getPreferenceScreen().removePreference(switchPreference);
        }

    }

    private void initCheckUpdate() {
        checkUpdatePreference = findPreferenceByKey("check_update");
        PackageInfo packageInfo = PackageHelper.getPackageInfo(getApplicationContext(), getPackageName(), 0);
        if (packageInfo != null) {
            checkUpdatePreference.setSummaryText(packageInfo.versionName + "");
        } else {
            Logger.error(TAG, "PackageInfo is null");
        }
        checkUpdatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Loading shows until the query callback clears it, or until queryUpgrade clears
                // it itself when privacy hasn't been agreed.
                checkUpdatePreference.setLoading(true);
                ReportHelper2.reportTraceImmediate("", 2, buildStatParams(preference));
                queryUpgrade(new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                        // Results that arrive after the activity is finishing or destroyed are
                        // dropped, leaving the entry untouched.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        UpgrageModleHelper.getInstance().doDownloadProgress(appUpdateInfo);
                        // This path only turns the badge on; a result with no update leaves a
                        // badge from an earlier check in place.
                        if (appUpdateInfo != null && appUpdateInfo.needUpdate) {
                            checkUpdatePreference.setBadgeVisible(true);
                        }
                        checkUpdatePreference.setLoading(false);
                    }
                }, 67108864);
                return true;
            }
        });

        checkForUpdate();
    }

    private Map<String, String> buildStatParams(Preference preference) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("class_name", HybridSettingsActivity.class.getName());
        params.put("page", pageName);
        params.put("", String.valueOf(-1));
        params.put("sw_name", String.valueOf(preference.getTitle())); // 开关名称, 字符串类型
        return params;
    }

    private void queryUpgrade(OnUpgradeQueryListener listener, int configurationCode) {
        // Without privacy agreement no query is made: loading is cleared and a latest-version
        // toast is shown, which also happens for the quiet checkForUpdate run when the page opens.
        if (!HybridUtils.isPrivacyAgreedCompat(this)) {
            checkUpdatePreference.setLoading(false);
            Toast.makeText(this, getResources().getString(R.string.vivo_upgrade_msg_latest_version_os11), Toast.LENGTH_SHORT).show();
            return;
        }
        // The configuration code selects the upgrade library's settings: the user-triggered check
        // passes 67108864 and the automatic check passes 8.
        UpgradeConfigure hideUpgradeConfigure = UpgradeConfigure.getConfigure(configurationCode);
        UpgrageModleHelper.getInstance().doQueryProgress(hideUpgradeConfigure, listener, new OnExitApplicationCallback() {
            @Override
            public void onExitApplication() {
            }
        });
    }

    private void initUpgradeSdk() {
        // 设置自定义样式
        UpgrageModleHelper.getInstance().getBuilder().setVivoStyleDialog(true).setNightMode(NightMode.CUSTOM_NIGHT_MODE)
                .setIsNeedUpgradeActivityInNewTask(false);
        UpgrageModleHelper.getInstance().initialize(getApplication(), IdentifierFactory.createIdentifier(this));
    }


    private void initClickPreferences() {
        quickAppManagePreference = findPreferenceByKey("quickapp_manage");
        quickAppManagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A rapid repeat click returns false without reporting or navigating.
                if (MiscUtils.isRapidClick()) {
                    return false;
                }

                ReportHelper2.reportTraceImmediate("", 2, buildStatParams(preference));

                Intent intent = new Intent(HybridSettingsActivity.this, ManageQuickAppSettingActivity.class);
                startActivity(intent);

                return true;
            }
        });
        userExperiencePreference = findPreferenceByKey("user_experience_improve_play");
        userExperiencePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (MiscUtils.isRapidClick()) {
                    return false;
                }

                ReportHelper2.reportTraceImmediate("", 2, buildStatParams(preference));

                Intent intent = new Intent(HybridSettingsActivity.this, UserExperienceActivity.class);
                startActivity(intent);

                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic and counts deep sleep, so the reported duration can't jump
        // with wall-clock changes.
        resumeTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Map<String, String> params = new HashMap<String, String>();
        params.put("class_name", HybridSettingsActivity.class.getName());
        params.put("page", pageName); // 应用名称, 字符串类型
        params.put("from", String.valueOf(1)); // 跳转来源, 整形
        // Example: resumed at 120000 ms and paused at 123500 ms, this reports "3500".
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTimestamp));
        ReportHelper2.reportTraceImmediate("", 1, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair refreshes the badge; any other result is ignored
        // here.
        if (requestCode == 18888 && resultCode == 10) {
            checkForUpdate();
        }
    }

    /**
     * 检查升级信息
     */
    public void checkForUpdate() {
        queryUpgrade(new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                // Unlike the click path, this sets the badge to needUpdate either way, so it can
                // also hide the badge, and it leaves loading alone.
                if (appUpdateInfo != null) {
                    checkUpdatePreference.setBadgeVisible(appUpdateInfo.needUpdate);
                }
            }
        }, 8);
    }
}
