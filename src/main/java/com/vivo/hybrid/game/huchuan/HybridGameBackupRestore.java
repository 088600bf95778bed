/*
 * Acts as the game engine's endpoint for device-to-device data transfer, answering the
 * DataBackupRestore callbacks that the transfer framework calls. onInit must come first: it keeps
 * the application context, opens the shared MMKV store and does the per-mode preparation (deleting
 * temp files, stopping game processes, opening a pipe). getInfo and setInfo then run a
 * compatibility handshake whose session id and device descriptions stay in that store between
 * calls. Backup streams compressed bytes out through onRead and restore feeds bytes in through
 * onWrite. onBackup and onRestore both sum progress per data type and send one final result when
 * the last pending type finishes.
 */
package com.vivo.hybrid.game.huchuan;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.huchuan.bean.CompatResult2;
import com.vivo.hybrid.game.huchuan.bean.DeviceCompatInfo;
import com.vivo.hybrid.game.huchuan.bean.UserSettings;
import com.vivo.hybrid.game.huchuan.path.DataTransferReportHelper;
import com.vivo.hybrid.game.huchuan.path.FileStatusListener;
import com.vivo.hybrid.game.huchuan.path.GameMultiFileHelper;
import com.vivo.hybrid.game.huchuan.path.TransferJsonPaths;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 游戏易迁移入口
 */
public class HybridGameBackupRestore extends DataBackupRestore {
    /**
     * Info types for getInfo and setInfo. Each is a single separate bit, so the result flag 0x8000
     * can be ORed with a device flag, e.g. 0x8000 | 0x1000 = 0x9000, and getInfo splits such a
     * value with bit masks.
     */
    public static final int TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_ENABLE = 0x4000;
    public static final int TYPE_DEVICES_COMPAT_DEVICE_INFO_OLD = 0x1000;
    public static final int TYPE_DEVICES_COMPAT_DEVICE_INFO_NEW = 0x2000;
    public static final int TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_RESULT = 0x8000;
    private static final String TAG = "HybridGameBackup";
    /**
     * Application context saved by onInit and passed to every helper; the other callbacks rely on
     * onInit having set it.
     */
    private Context mContext;

    /**
     * Holds the handshake state (session id, old-device and new-device descriptions) between
     * getInfo and setInfo calls. It is opened in onInit and used without a null check elsewhere,
     * so onInit must run before any handshake call.
     */
    private MMKV mTransferMMKV;

    public HybridGameBackupRestore() {
    }

    /**
     * Prepares for one mode and returns whether that mode is supported. The manager's own onInit
     * runs for every value, including unsupported ones, before the switch returns false for
     * anything outside 0 to 5.
     */
    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils.logWarning(TAG, "onInit mode = " + mode);
        // The application context is kept rather than the passed one, so nothing stored here holds
        // on to a shorter-lived component context.
        mContext = context.getApplicationContext();
        // The store is opened only once, so repeated onInit calls for different modes reuse the
        // same store.
        if (mTransferMMKV == null) {
            mTransferMMKV = MMKVUtils.getDataTransferMMKV();
        }
        DataTransferManager.getInstance().onInit(context, mode);
        switch (mode) {
            // Modes 0 and 1 need no preparation beyond the shared setup above.
            case 0:
            case 1:
                break;
            case 2:
                // Temp files from an earlier run are deleted and game processes are stopped before
                // the manager's backup init starts.
                GameMultiFileHelper.getInstance(mContext).cleanTempFiles();
                killAllGameProcess();
                DataTransferManager.getInstance().onBackupInit();
                break;
            case 3:
                // Game processes are stopped here too, before restore init, but temp files are
                // kept.
                killAllGameProcess();
                DataTransferManager.getInstance().onRestoreInit();
                break;
            case 4:
                GameMultiFileHelper.getInstance(mContext).prepare();
                break;
            case 5:
                try {
                    // If the pipe cannot be opened, the error is logged and the mode returns
                    // false, so the framework sees a failed init.
                    GameMultiFileHelper.getInstance(mContext).openPipe();
                } catch (IOException e) {
                    LogUtils.logError(TAG, "prepareWrite error", e);
                    return false;
                }
                break;
            default:
                // unsupported mode
                return false;
        }
        return true;
    }

    /**
     * Answers handshake queries. The exact values 0x4000, 0x1000 and 0x2000 return this device's
     * capability or description. A value carrying the 0x8000 bit returns a verdict built from the
     * peer description that setInfo stored earlier. Anything else goes to the superclass.
     */
    @Override
    public String getInfo(int type) {
        LogUtils.logWarning(TAG, "getInfo type = " + type);
        // At the start of a handshake, the session id and both stored descriptions are cleared so
        // that values from a previous transfer are not compared in this one.
        if (type == TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_ENABLE) {
            CompatResult2 compatResult2 = new CompatResult2();
            compatResult2.setSupport(1);
            mTransferMMKV.encode("easy_transfer_session_id", "");
            mTransferMMKV.encode("easy_transfer_new_device_info", "");
            mTransferMMKV.encode("easy_transfer_old_device_info", "");
            return compatResult2.toJson();
        } else if (type == TYPE_DEVICES_COMPAT_DEVICE_INFO_OLD) {
            DeviceCompatInfo oldDeviceCompatInfo = new DeviceCompatInfo(mContext);
            // Each request gets a new session id. It is a random UUID with its four dashes
            // removed, so 32 hex characters, and it is saved so later calls can read it.
            oldDeviceCompatInfo.sessionId = UUID.randomUUID().toString().replace("-", "");
            // The transfer switch comes from game config and defaults to true when the key is
            // absent.
            oldDeviceCompatInfo.allowTransfer = GameConfig.getInstance().getBoolean("easyTransferSwitch", true);
            mTransferMMKV.encode("easy_transfer_session_id", oldDeviceCompatInfo.sessionId);
            return oldDeviceCompatInfo.toJson();
        } else if (type == TYPE_DEVICES_COMPAT_DEVICE_INFO_NEW) {
            DeviceCompatInfo newDeviceCompatInfo = new DeviceCompatInfo(mContext);
            // Only the new-device description carries the setup-wizard state; the old-device one
            // carries the session id and the switch instead.
            newDeviceCompatInfo.isSetupWizardComplete = DataTransferManager.getInstance().isSetupWizardCompleted(mContext);
            return newDeviceCompatInfo.toJson();
        } else if ((type & TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_RESULT) == TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_RESULT) {
            // Here this device is the old one, and it is compared against the new-device
            // description stored by setInfo(0x2000). Without a stored description the answer is
            // code -16, with support and data set.
            if ((type & TYPE_DEVICES_COMPAT_DEVICE_INFO_OLD) == TYPE_DEVICES_COMPAT_DEVICE_INFO_OLD) {
                String newDeviceInfo = mTransferMMKV.decodeString("easy_transfer_new_device_info");
                if (!TextUtils.isEmpty(newDeviceInfo)) {
                    DeviceCompatInfo newDeviceCompatInfo = new DeviceCompatInfo(newDeviceInfo);
                    DeviceCompatInfo oldDeviceCompatInfo = new DeviceCompatInfo(mContext);
                    oldDeviceCompatInfo.allowTransfer = GameConfig.getInstance().getBoolean("easyTransferSwitch", true);
                    CompatResult2 compatResult2 = new CompatResult2();
                    if (DataTransferManager.getInstance().checkEasyTransfer(oldDeviceCompatInfo, newDeviceCompatInfo)) {
                        compatResult2.setSupport(1);
                        compatResult2.setCode(1);
                        compatResult2.setData(1);
                        compatResult2.setPermissions(new String[]{});
                    } else {
                        // On a mismatch only the code is set: -16 on this side, versus -32 on the
                        // new-device side.
                        compatResult2.setCode(-16);
                    }
                    LogUtils.logWarning(TAG, "getInfo newDeviceCompatInfo : " + newDeviceCompatInfo.toJson());
                    return compatResult2.toJson();

                } else {
                    CompatResult2 compatResult2 = new CompatResult2();
                    compatResult2.setSupport(1);
                    compatResult2.setCode(-16);
                    compatResult2.setData(1);
                    compatResult2.setPermissions(new String[]{});
                    return compatResult2.toJson();
                }
            } else if ((type & TYPE_DEVICES_COMPAT_DEVICE_INFO_NEW) == TYPE_DEVICES_COMPAT_DEVICE_INFO_NEW) {
                // Here this device is the new one: the old-device description stored by
                // setInfo(0x1000) is compared with a fresh local description.
                String deviceInfo = mTransferMMKV.decodeString("easy_transfer_old_device_info");
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceCompatInfo oldDeviceCompatInfo = new DeviceCompatInfo(deviceInfo);
                    DeviceCompatInfo newDeviceCompatInfo = new DeviceCompatInfo(mContext);
                    newDeviceCompatInfo.isSetupWizardComplete = DataTransferManager.getInstance().isSetupWizardCompleted(mContext);
                    // The stored old description is cleared once read. A second result request
                    // without a new setInfo therefore takes the empty branch and returns -32.
                    mTransferMMKV.encode("easy_transfer_old_device_info", "");
                    CompatResult2 compatResult2 = new CompatResult2();
                    if (DataTransferManager.getInstance().checkEasyTransfer(oldDeviceCompatInfo, newDeviceCompatInfo)) {
                        compatResult2.setSupport(1);
                        compatResult2.setCode(1);
                        compatResult2.setData(1);
                        compatResult2.setPermissions(new String[]{});
                        // On a match the new device adopts the old device's session id, so both
                        // sides end up holding the same id.
                        mTransferMMKV.encode("easy_transfer_session_id", oldDeviceCompatInfo.sessionId);
                    } else {
                        compatResult2.setCode(-32);
                    }
                    LogUtils.logWarning(TAG, "getInfo oldDeviceCompatInfo : " + oldDeviceCompatInfo.toJson());
                    return compatResult2.toJson();
                } else {
                    CompatResult2 compatResult2 = new CompatResult2();
                    compatResult2.setSupport(1);
                    compatResult2.setCode(-32);
                    compatResult2.setData(1);
                    compatResult2.setPermissions(new String[]{});
                    return compatResult2.toJson();
                }
            }
        }
        // Unrecognised types, including 0x8000 without a device bit, are left to the framework's
        // default.
        return super.getInfo(type);
    }

    /**
     * Stores the peer's description JSON as given, without parsing it. Type 0x1000 goes under the
     * old-device key and 0x2000 under the new-device key, which getInfo's result branches read.
     * Any other type, including combined values, returns false and stores nothing.
     */
    @Override
    public boolean setInfo(int type, String value) {
        if (type == TYPE_DEVICES_COMPAT_DEVICE_INFO_OLD) {
            mTransferMMKV.encode("easy_transfer_old_device_info", value);
            LogUtils.logWarning(TAG, "old device setInfo select : " + value);
            return true;
        } else if (type == TYPE_DEVICES_COMPAT_DEVICE_INFO_NEW) {
            LogUtils.logWarning(TAG, "new device setInfo select : " + value);
            mTransferMMKV.encode("easy_transfer_new_device_info", value);
            return true;
        }
        return false;
    }

    /**
     * Fills the buffer with the next chunk of compressed backup data and returns the helper's byte
     * count. A result of -1 marks the end and sends a success report. An exception sends a failure
     * report and also returns -1, so in both cases the caller gets the end marker.
     */
    @Override
    public int onRead(byte[] bytes) {
        int result;
        try {
            result = GameMultiFileHelper.getInstance(mContext).readCompressed(bytes);
        } catch (Exception e) {
            LogUtils.logError(TAG, "onRead error", e);
            String errMsg = "read error, " + e.getMessage();
            DataTransferReportHelper.reportTransferResult(mContext, "read", false, errMsg);
            return -1;
        }
        if (result == -1) {
            DataTransferReportHelper.reportTransferResult(mContext, "read", true, null);
        }

        return result;
    }

    /**
     * Pushes one received chunk into the pipe that onInit opened in mode 5. An exception is not
     * rethrown: temp files are deleted, a write failure is reported, and the call returns
     * normally.
     */
    @Override
    public void onWrite(byte[] read, int off, int len) {
        try {
            GameMultiFileHelper.getInstance(mContext).writeToPipe(read, off, len);
        } catch (Exception e) {
            GameMultiFileHelper.getInstance(mContext).cleanTempFiles();
            LogUtils.logError(TAG, "onWrite error", e);
            String errMsg = "write error, " + e.getMessage();
            DataTransferReportHelper.reportTransferResult(mContext, "write", false, errMsg);
        }
    }

    /**
     * Passes the end event to the helper before the manager's backup finish. It then reports with
     * the new-device description saved by setInfo, which is null or empty if no handshake stored
     * one.
     */
    @Override
    public void onReadFinish(int transferEvent) {
        LogUtils.logWarning(TAG, "onReadFinish code = " + transferEvent);
        GameMultiFileHelper.getInstance(mContext).onTransferEvent(transferEvent);
        DataTransferManager.getInstance().onBackupFinish();
        DataTransferReportHelper.handleEasyTransferInfo(mContext, mTransferMMKV.decodeString("easy_transfer_new_device_info"));
    }

    /**
     * Only closes the output; restore completion is reported from onRestore's listener instead.
     */
    @Override
    public void onWriteFinish(int transferEvent) {
        LogUtils.logWarning(TAG, "onWriteFinish code = " + transferEvent);
        GameMultiFileHelper.getInstance(mContext).closeOutput(transferEvent);
    }

    /**
     * Closes the helper's zip streams; an IOException is logged and not passed on.
     */
    @Override
    public void onClose() {
        LogUtils.logWarning(TAG, "onClose");
        try {
            GameMultiFileHelper.getInstance(mContext).closeZipStreams();
        } catch (IOException e) {
            LogUtils.logError(TAG, "error in onClose.", e);
        }
    }

    /**
     * Runs the backup and returns true whatever the outcome. The real result reaches the framework
     * through progress.onFinish: 0 when every type succeeded, -1 otherwise.
     */
    @Override
    public boolean onBackup(ProgressCallBack progress) {
        LogUtils.logWarning(TAG, "onBackup");
        progress.onStart(0);
        // The total is counted up front so that each progress update can be given as the current
        // count out of this total.
        int totalCount = DataTransferManager.getInstance().countBackup();
        // State shared by the listener callbacks: the latest count per data type, the types not
        // yet finished, and the types that finished with an error.
        HashMap<String, Long> progressMap = new HashMap<>();
        List<String> pendingFiles = DataTransferManager.getInstance().getTransferTypes();
        List<String> failFiles = new ArrayList<>();

        DataTransferManager.getInstance().onBackUp(new FileStatusListener() {
            @Override
            public void onFileProgress(final String dataType, final int min) {
                LogUtils.logWarning(TAG, "onStart dataType:" + dataType + " value:" + min);
            }

            @Override
            public void onFileProgress(final String dataType, final long curCount) {
                LogUtils.logInfo(TAG, "onProgressCount dataType:" + dataType + " curCount:" + curCount);
                // Updates are posted to ScheduleWorker rather than applied on the calling thread,
                // and the completion handling below is posted the same way.
                ScheduleWorker.post(() -> updateProgress(progressMap, dataType, curCount, totalCount, progress));
            }

            // Each callback carries a running count for one type, so it replaces that type's entry
            // and the total is summed again. After A=30 and B=20, a new A=50 gives 50+20 = 70, not
            // 100.
            private static void updateProgress(HashMap<String, Long> progressMap, final String dataType, final long curCount, int totalCount, ProgressCallBack progress) {
                progressMap.put(dataType, curCount);
                long newCount = 0;
                for (Long sum : progressMap.values()) {
                    newCount += sum;
                }
                LogUtils.logInfo(TAG, "onProgressCount-impl dataType:" + dataType + " totalCount:" + totalCount + " curCount:" + newCount);
                progress.onProgressCount(totalCount, newCount);
            }

            @Override
            public void onFileError(final String dataType, final int max) {
                LogUtils.logWarning(TAG, "onFinish dataType:" + dataType + " value:" + max);
                // Called when a data type finishes; max is its result code, where 0 means success
                // and any other value marks the type as failed.
                ScheduleWorker.post(() -> onFinishImpl(pendingFiles, dataType, max, failFiles, progress));
            }

            private void onFinishImpl(List<String> pendingFiles, final String dataType, final int max, List<String> failFiles, ProgressCallBack progress) {
                // The verdict fires only when the last pending type is removed. With types A and
                // B, A ending with 3 and then B with 0 gives onFinish(-1) and a report listing A.
                // Removing a type that is already gone changes nothing, but if the list is empty
                // the verdict is sent again.
                pendingFiles.remove(dataType);
                if (max != 0) {
                    failFiles.add(dataType);
                }
                if (pendingFiles.size() == 0) {
                    LogUtils.logWarning(TAG, "onFinish-impl dataType:" + dataType + " value:" + max);
                    progress.onFinish(failFiles.size() == 0 ? 0 : -1);
                    DataTransferReportHelper.reportTransferResult(mContext, "backup", failFiles.size() == 0, listToString(failFiles));
                }
            }
        });
        return true;
    }


    /**
     * Runs the restore and returns true whatever the outcome. Progress starts at 0, and the total
     * is read afterwards from the transferred settings file.
     */
    @Override
    public boolean onRestore(ProgressCallBack progress) {
        LogUtils.logWarning(TAG, "onRestore");
        int totalCount = 0;
        progress.onStart(totalCount);
        GameMultiFileHelper.getInstance(mContext).waitForShortcutWrite();
        HashMap<String, Long> progressMap = new HashMap<>();
        List<String> pendingFiles = DataTransferManager.getInstance().getTransferTypes();
        List<String> failFiles = new ArrayList<>();
        // The settings JSON sits at a fixed relative path inside the transfer directory, and its
        // total backup count becomes the progress total.
        String config = GameMultiFileHelper.getInstance(mContext).getTransferDir() + File.separator + TransferJsonPaths.systemConfigJsonPath;
        if (new File(config).exists()) {
            try {
                String json = FileUtils2.readFileToString(config);
                UserSettings userSettings = new UserSettings();
                if (userSettings.parseJson(json)) {
                    totalCount = userSettings.getTotalBackupCount();
                }
            } catch (Exception e) {
                // A missing file, a read or parse error, or parseJson returning false all leave
                // the total at 0.
                LogUtils.logWtf(TAG, "parse system config error");
            }
        }
        // Copied into an effectively final variable, because totalCount is reassigned above and
        // lambdas can only capture effectively final locals.
        final int finalTotalCount = totalCount;
        DataTransferManager.getInstance().onRestore(new FileStatusListener() {
            @Override
            public void onFileProgress(final String dataType, final int min) {
                LogUtils.logWarning(TAG, "onStart dataType:" + dataType + " value:" + min);
            }

            @Override
            public void onFileProgress(final String dataType, final long curCount) {
                LogUtils.logInfo(TAG, "onProgressCount dataType:" + dataType + " curCount:" + curCount);
                ScheduleWorker.post(() -> updateProgress(progressMap, dataType, curCount, finalTotalCount, progress));
            }

            private static void updateProgress(HashMap<String, Long> progressMap, final String dataType, final long curCount, int finalTotalCount, ProgressCallBack progress) {
                progressMap.put(dataType, curCount);
                long newCount = 0;
                for (Long sum : progressMap.values()) {
                    newCount += sum;
                }
                LogUtils.logInfo(TAG, "onProgressCount-impl dataType:" + dataType + " totalCount:" + finalTotalCount + " curCount:" + newCount);
                progress.onProgressCount(finalTotalCount, newCount);
            }

            @Override
            public void onFileError(final String dataType, final int max) {
                // Unlike the backup listener, completion is handled directly on the callback's
                // thread rather than posted to ScheduleWorker. The rules are the same: 0 is
                // success, and any other code adds the type to the failures.
                LogUtils.logWarning(TAG, "onFinish dataType:" + dataType + " value:" + max);
                pendingFiles.remove(dataType);
                if (max != 0) {
                    failFiles.add(dataType);
                }
                if (pendingFiles.size() == 0) {
                    LogUtils.logWarning(TAG, "onFinish-impl dataType:" + dataType + " value:" + max);
                    progress.onFinish(failFiles.size() == 0 ? 0 : -1);
                    // On the last type the order is: the framework is told first, then the
                    // manager's restore finish runs, then the report is sent, and last the temp
                    // files are deleted.
                    DataTransferManager.getInstance().onRestoreFinish();
                    DataTransferReportHelper.reportTransferResult(mContext, "restore", failFiles.size() == 0, listToString(failFiles));
                    GameMultiFileHelper.getInstance(mContext).cleanTempFiles();
                }
            }
        });
        return true;
    }

    /**
     * Joins failed type names in list order with no separator, so [apps, saves] gives appssaves;
     * an empty list gives an empty string.
     */
    private String listToString(List<String> failFiles) {
        if (failFiles.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String failFile : failFiles) {
            sb.append(failFile);
        }

        return sb.toString();
    }

    /**
     * Stops this app's game processes, named package:Game0 through package:Game4, by matching
     * names in the running-process list and killing each match by pid. Any exception, such as a
     * null list from getRunningAppProcesses, is logged and the method returns.
     */
    private void killAllGameProcess() {
        try {
            List<String> gameProcessNameList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                gameProcessNameList.add(mContext.getPackageName() + ":Game" + i);
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                ActivityManager.RunningAppProcessInfo processInfo = runningAppProcesses.get(i);
                if (gameProcessNameList.contains(processInfo.processName)) {
                    ProcessUtils2.killProcess(processInfo.pid);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "kill process failed", e);
        }
    }
}
