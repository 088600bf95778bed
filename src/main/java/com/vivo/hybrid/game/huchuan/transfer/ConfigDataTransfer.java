/*
 * Transfers the app's settings flags as one JSON file in the shared transfer directory. Backup
 * reads the stores and privacy state into UserSettings, writes its JSON to the file and registers
 * the file with GameMultiFileHelper. Restore reads the same path, parses it and writes the values
 * back. Both report progress 0 at the start and 1L on success. They finish with onError(0) on
 * success or onError(-1) on any failure, and every failure path returns right after reporting. The
 * context set by attachContext is used throughout, so that must come first.
 */
package com.vivo.hybrid.game.huchuan.transfer;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.huchuan.DataTransferManager;
import com.vivo.hybrid.game.huchuan.bean.UserSettings;
import com.vivo.hybrid.game.huchuan.path.GameMultiFileHelper;
import com.vivo.hybrid.game.huchuan.path.ProgressListener;
import com.vivo.hybrid.game.huchuan.path.TransferJsonPaths;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ConfigDataTransfer extends BaseDataTransfer {

    @Override
    public void onBackupInit() {

    }

    /**
     * Always one item, the single settings file.
     */
    @Override
    public int getBackupCount() {
        return 1;
    }

    @Override
    protected void onBackupImpl(ProgressListener transferCallback) {
        transferCallback.onProgress(0);
        UserSettings settings = new UserSettings();
        settings.setRedPacket(MMKVUtils.getDefaultMMKV().readBoolean("RED_PACKET_SET_VISIBLE", true));
        settings.setNetMonitor(MMKVUtils.getDefaultMMKV().readBoolean("NET_MONITOR_SET_ENABLE", true));
        settings.setFastSwitch(MMKVUtils.getDefaultMMKV().readBoolean("FAST_SWITCH_GAME_SET_VISIBLE", true));
        settings.setPersonaliseEnable(
                MMKVUtils.getDefaultMMKV().readBoolean("KEY_PERSONALISE_SET_ENABLE", true));
        settings.setVolumeStatus(MMKVUtils.getDefaultMMKV().readBoolean("key_volume_set", true));
        settings.setVibrateStatus(MMKVUtils.getDefaultMMKV().readBoolean("key_vibrate_set", true));
        settings.setOpenBatchCache(MMKVUtils.getBatchCacheMMKV(context).getBoolean("KEY_BATCH_CACHE_OPEN", false));
        settings.setAuthStatus(MMKVUtils.getAuthConfigMMKV().readBoolean("prefs.auth_status", false));
        settings.setPrivacyAgreed(HybridUtils.isPrivacyAgreedCompat(context));
        // Reads the manager's stored total, so it is current only if countBackup ran before this,
        // and 0 otherwise.
        settings.setTotalBackupCount(DataTransferManager.getInstance().getBackupCount());

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        ByteArrayInputStream inputSteam = new ByteArrayInputStream(settings.toJson().getBytes());
        String configFile = GameMultiFileHelper.getInstance(context).getTransferDir() + File.separator + TransferJsonPaths.systemConfigJsonPath;
        File file = new File(configFile);
        // The result of mkdirs is not checked. If the directory cannot be created, the write fails
        // and the error branch below handles it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        boolean success = FileUtils2.writeStreamToFile(inputSteam, file);
        // The file is added to the transfer list only when the write succeeded. Otherwise -1 is
        // reported and the callbacks below are skipped.
        if (success && file.exists()) {
            GameMultiFileHelper.getInstance(context).addFile(configFile);
        } else {
            LogUtils.logWarning("ConfigDataTransfer", "onBackupImpl save file failed");
            transferCallback.onError(-1);
            return;
        }
        // A code of 0 passed to onError is how success is reported to the listener.
        transferCallback.onProgress(1L);
        transferCallback.onError(0);
    }

    @Override
    public void onBackupFinish() {

    }

    @Override
    public void onRestoreInit() {

    }

    @Override
    protected void onRestoreImpl(ProgressListener transferCallback) {
        transferCallback.onProgress(0);
        // Must resolve to the same path the backup wrote.
        String configDirPath = GameMultiFileHelper.getInstance(context).getTransferDir() + File.separator + TransferJsonPaths.systemConfigJsonPath;
        File jsonFile = new File(configDirPath);
        if (!jsonFile.exists()) {
            LogUtils.logWarning("ConfigDataTransfer", "json file does not exist");
            transferCallback.onError(-1);
            return;
        }

        try {
            String configInfo = FileUtils2.readFileAsString(configDirPath);
            if (TextUtils.isEmpty(configInfo)) {
                LogUtils.logWarning("ConfigDataTransfer", "configInfo is empty");
                transferCallback.onError(-1);
                return;
            }

            UserSettings settings = new UserSettings();
            if (!settings.parseJson(configInfo)) {
                LogUtils.logWarning("ConfigDataTransfer", "userSettings parseJson failed");
                transferCallback.onError(-1);
                return;
            }

            // Privacy and auth are applied only when they are true, so a restore can turn them on
            // but never clears them on this device. The six flags below, and batch cache, are
            // overwritten either way.
            if (settings.isPrivacyAgreed()) {
                HybridUtils.syncPrivacyWhenTransfer(context);
            }

            if (settings.isAuthStatus()) {
                MMKVUtils.getAuthConfigMMKV().writeBoolean("prefs.auth_status", true);
            }

            MMKVUtils.getDefaultMMKV().writeBoolean("RED_PACKET_SET_VISIBLE", settings.isRedPacket());
            MMKVUtils.getDefaultMMKV().writeBoolean("NET_MONITOR_SET_ENABLE", settings.isNetMonitor());
            MMKVUtils.getDefaultMMKV().writeBoolean("FAST_SWITCH_GAME_SET_VISIBLE", settings.isFastSwitch());
            MMKVUtils.getDefaultMMKV().writeBoolean("KEY_PERSONALISE_SET_ENABLE", settings.isPersonaliseEnable());
            MMKVUtils.getDefaultMMKV().writeBoolean("key_volume_set", settings.isVolumeStatus());
            MMKVUtils.getDefaultMMKV().writeBoolean("key_vibrate_set", settings.isVibrateStatus());
            MMKVUtils.getBatchCacheMMKV(context).writeBoolean("KEY_BATCH_CACHE_OPEN", settings.isOpenBatchCache());
            transferCallback.onProgress(1L);
            transferCallback.onError(0);
        } catch (Exception e) {
            LogUtils.logError("ConfigDataTransfer", "onRestoreImpl failed", e);
            transferCallback.onError(-1);
        }
    }

    @Override
    public void onRestoreFinish() {

    }

    @Override
    public String getDataType() {
        return "2";
    }
}
