/*
 * Background job that asks an app store assist service, over AIDL, to reinstall this application
 * from its own APK path. onHandleWork binds the service for the reinstall task, and the install
 * call itself runs in onServiceConnected, which then unbinds. A reinstall count kept in both
 * shared preferences and global settings caps the attempts at two. The installed flag keeps one
 * service instance from binding twice.
 */
package com.vivo.hybrid.main.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.evmerel.appstore.assist.IAssistAidlInterface;
import com.vivo.hybrid.log.Logger;
import com.vivo.security.SecurityCipher;

/**
 * 崩溃后借助应用商店协助服务重新安装 Hybrid 的任务服务
 *
 */
public class HybridCrashAssistService extends JobIntentService {

    private static final String TAG = "HybridCrashAssistService";

    private Context appContext;

    private SharedPreferences prefs;
    /**
     * Static, so every instance sets its component on the same Intent object.
     */
    private static final Intent assistIntent = new Intent("com.evmerel.appstore.assist.IAssistAidlInterface");

    private IAssistAidlInterface assistService = null;

    private boolean bound = false;
    /**
     * Set as soon as the connection is made, even if reinstall returns -1, so later work on this
     * instance does nothing.
     */
    private boolean installed = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            assistService = IAssistAidlInterface.Stub.asInterface(service);
            // sourceDir is this app's installed APK, which is handed to the store as the file to
            // reinstall.
            ApplicationInfo ai = getApplicationInfo();
            installed = true;
            int ret = reinstall(ai.sourceDir);
            Logger.info(TAG, "install code: " + ret);
            // Unbinds right after the single call, so the connection lives only for one attempt.
            getApplicationContext().unbindService(this);
            bound = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            assistService = null;
            bound = false;
        }
    };

    public static void start(Context context, Intent work) {
        // All work shares one job id, so the scheduler runs these items one at a time.
        enqueueWork(context, HybridCrashAssistService.class, jobId(), work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Work without extras, or with any other task key, is ignored.
        if (intent.getExtras() == null) {
            return;
        }
        String key = intent.getExtras().getString("key_task");
        if (TextUtils.equals("task_reinstall_hybrid", key)) {
            if (installed) {
                return;
            }
            boolean result = bindAssistService();
            Logger.info(TAG, "bind install service: " + result);
        }
    }

    /**
     * 调用应用商店修复接口
     *
     * @param installFilePath rpk文件安装路径
     * @return 安装结果，未执行时为 -1
     */
    private int reinstall(String installFilePath) {
        int reInstallTimes = getReinstallTimes();
        Logger.info(TAG, "reinstall times is " + reInstallTimes);
        // Example: a count of 0 or 1 goes ahead and is stored as 1 or 2 before the call, while a
        // count of 2 returns -1 without calling. Because the count is stored first, a failed or
        // throwing install still uses up an attempt.
        if (reInstallTimes >= 2 || assistService == null) {
            return -1;
        }
        setReinstallTimes(reInstallTimes + 1);
        int result = -1;
        try {
            if (assistService.isSecureInstallSupported()) { // 支持安全检测模式，走带鉴权安装
                // The secure path sends the path encoded with SecurityCipher and the flag true;
                // the older path sends the raw path and false.
                String installCode = new SecurityCipher(this).encodeString(installFilePath);
                result = assistService.install(installCode, true);
            } else { // 旧接口兼容
                result = assistService.install(installFilePath, false);
            }
            Logger.info(TAG, "reinstall result is " + result);
        } catch (Throwable t) {
            Logger.error(TAG, "failed to reinstall.", t);
        }
        return result;
    }

    private boolean bindAssistService() {
        try {
            assistIntent.setComponent(new ComponentName("com.evmerel.appstore", "com.evmerel.appstore.assist.StoreAssistService"));
            // bound only shows whether binding started; the actual work happens later in the
            // connection callback.
            bound = getApplicationContext().bindService(assistIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.error(TAG, "bind service failed", e);
        }
        return bound;
    }

    private int getSettingInt(String key) {
        int time = prefs.getInt(key, 0);
        // A non-zero preference value wins. A 0 there, whether unset or stored, falls back to the
        // global setting, whose default is also 0.
        if (time == 0) { // 本地未记录时读取全局设置
            time = Settings.Global.getInt(appContext.getContentResolver(), key, 0);
        }
        return time;
    }

    private int getReinstallTimes() {
        return getSettingInt("key_reinstall_times_1.20.0.701");
    }

    private void setReinstallTimes(int times) {
        putSettingInt("key_reinstall_times_1.20.0.701", times);
    }

    private void putSettingInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        // Written to both stores. The global copy is the one HybridCrashHandler reads before
        // starting this service.
        Settings.Global.putInt(getContentResolver(), key, value);
    }

    /**
     * 每个work对应一个jobID，一个job同一时刻只能有一个work执行
     */
    private static int jobId() {
        return -1409227649;
    }
}
