/*
 * Keeps one shared registry of data handlers keyed by data-type strings ("0", "1", "2") and passes
 * each backup or restore lifecycle call to every registered handler. checkEasyTransfer or onInit
 * fill the registry, and onInit then gives each handler a Context. That must happen before
 * onBackUp or onRestore, because handlers such as ConfigDataTransfer use that context. countBackup
 * stores its sum in backupCount, which ConfigDataTransfer reads during its backup. For that stored
 * total to be current, countBackup should run before onBackUp. The map is a HashMap, so the order
 * in which handlers receive each call is not defined.
 */
package com.vivo.hybrid.game.huchuan;

import android.content.Context;
import android.provider.Settings;

import com.vivo.hybrid.game.huchuan.bean.DeviceCompatInfo;
import com.vivo.hybrid.game.huchuan.path.FileStatusListener;
import com.vivo.hybrid.game.huchuan.transfer.BaseDataTransfer;
import com.vivo.hybrid.game.huchuan.transfer.ConfigDataTransfer;
import com.vivo.hybrid.game.huchuan.transfer.HistoryGameDataTransfer;
import com.vivo.hybrid.game.huchuan.transfer.ShortcutDataTransfer;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内其他数据传输管理类
 */
public class DataTransferManager {
    /**
     * Keys are the handlers' data-type strings, and every put is guarded by containsKey, so a type
     * is registered at most once. Only getInstance is synchronized; this map is not.
     */
    private Map<String, BaseDataTransfer> transfers = new HashMap<>();
    /**
     * Sum from the last countBackup call, and 0 until the first one.
     */
    private int backupCount = 0;

    private DataTransferManager() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, which is when the single
     * instance is created.
     */
    private static class InstanceHolder {
        private static DataTransferManager instance = new DataTransferManager();
    }

    public static synchronized DataTransferManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns false only when the local device disallows transfer, and in that case nothing is
     * registered. Otherwise it registers config ("2") and history ("1"), and adds shortcuts ("0")
     * only if the other device has finished its setup wizard. Either way it returns true. Example:
     * with allowTransfer true and the peer's wizard incomplete, the map ends up holding "1" and
     * "2", and the result is true.
     */
    public boolean checkEasyTransfer(DeviceCompatInfo selfDevice, DeviceCompatInfo otherDevice) {
        if (!selfDevice.allowTransfer) {
            LogUtils.logWarning("DataTransferManager", "shortcutEasyTransferSwitch is false");
            return false;
        }

        if (!transfers.containsKey("2")) {
            transfers.put("2", new ConfigDataTransfer());
        }
        if (!transfers.containsKey("1")) {
            transfers.put("1", new HistoryGameDataTransfer());
        }

        if (!otherDevice.isSetupWizardComplete) {
            LogUtils.logWarning("DataTransferManager", "The setup wizard is not complete");
            return true;
        }

        if (!transfers.containsKey("0")) {
            transfers.put("0", new ShortcutDataTransfer());
        }
        return true;
    }

    /**
     * Only a stored value of 1 counts as complete. A missing setting defaults to 1, and an
     * exception leaves completed at 1, so both of those cases report true. A stored 0 reports
     * false.
     */
    public boolean isSetupWizardCompleted(Context context) {
        int completed = 1;
        try {
            completed = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 1);
            LogUtils.logWarning("DataTransferManager", "setupWizardCompleted = " + completed);
        } catch (Exception e) {
            LogUtils.logWtf("DataTransferManager", "getInt Settings.Global.DEVICE_PROVISIONED Exception");
        }

        return completed == 1;
    }

    public List<String> getTransferTypes() {
        List<String> result = new ArrayList<>();
        for (BaseDataTransfer transfer : transfers.values()) {
            result.add(transfer.getDataType());
        }
        return result;
    }

    public int getBackupCount() {
        return backupCount;
    }

    /**
     * Fallback registration happens only when nothing was registered earlier and appType is 2 or
     * 3. For any other appType with an empty map, no handler is added and the attach loop does
     * nothing. Here the shortcut handler depends on this device's wizard state, whereas
     * checkEasyTransfer checks the other device's state.
     */
    public void onInit(Context context, int appType) {
        LogUtils.logInfo("DataTransferManager", "dispatch onInit");
        if (transfers.size() == 0) {
            LogUtils.logWarning("DataTransferManager", "mTransfers is empty mode:" + appType);
            if(appType == 3 || appType == 2){
                if (!transfers.containsKey("2")) {
                    transfers.put("2", new ConfigDataTransfer());
                }
                if (!transfers.containsKey("1")) {
                    transfers.put("1", new HistoryGameDataTransfer());
                }

                if (getInstance().isSetupWizardCompleted(context) && !transfers.containsKey("0")) {
                    transfers.put("0", new ShortcutDataTransfer());
                }
            }
        }

        // Handlers need this context before their backup or restore runs.
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.attachContext(context);
        }
    }

    public void onBackupInit() {
        LogUtils.logInfo("DataTransferManager", "dispatch onBackupInit");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onBackupInit();
        }
    }

    /**
     * The sum is reset before summing, so calling this again does not double the total. Example:
     * config (1) plus history returning 3 gives 4.
     */
    public int countBackup() {
        LogUtils.logInfo("DataTransferManager", "dispatch getBackupCount");
        backupCount = 0;
        for (BaseDataTransfer transfer : transfers.values()) {
            backupCount += transfer.getBackupCount();
            LogUtils.logInfo("DataTransferManager", "onBackupStatCount dataType:" + transfer.getDataType() + " BackupTotalCount:" +  backupCount);
        }
        return backupCount;
    }

    /**
     * Each handler wraps the listener, so every progress or error event carries that handler's
     * data type.
     */
    public void onBackUp(FileStatusListener fileStatusListener) {
        LogUtils.logInfo("DataTransferManager", "dispatch onBackUp");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onBackup(fileStatusListener);
        }
    }

    public void onBackupFinish() {
        LogUtils.logInfo("DataTransferManager", "dispatch onBackupFinish");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onBackupFinish();
        }
    }

    public void onRestoreInit() {
        LogUtils.logInfo("DataTransferManager", "dispatch onRestoreInit");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onRestoreInit();
        }
    }

    public void onRestore(FileStatusListener fileStatusListener) {
        LogUtils.logInfo("DataTransferManager", "dispatch onRestore");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onRestore(fileStatusListener);
        }
    }

    public void onRestoreFinish() {
        LogUtils.logInfo("DataTransferManager", "dispatch onRestoreFinish");
        for (BaseDataTransfer transfer : transfers.values()) {
            transfer.onRestoreFinish();
        }
    }
}
