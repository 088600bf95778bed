/*
 * Adapts shortcut backup and restore to the transfer framework's DataBackupRestore callbacks.
 * onInit records the mode in the static EasyTransferManager.mode and runs the setup step for that
 * mode. In the getInfo/setInfo handshake, setInfo stores each side's device info in AppPrefs, and
 * a later getInfo compatibility check reads it once and clears it. onRead and onWrite stream
 * chunks through the shared MultiFileHelper, and the finish callbacks report outcomes through
 * TransferReporter. The application context saved in onInit is used by every later callback, so
 * onInit has to run first.
 */
package com.vivo.hybrid.main.easytransfer;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.easytransfer.controller.MultiFileHelper;
import com.vivo.hybrid.main.easytransfer.model.CompatResult;
import com.vivo.hybrid.main.easytransfer.model.DeviceCompatInfo;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;

import java.io.IOException;
import java.util.UUID;

public class QuickAppBackupRestore extends DataBackupRestore {
    private static final String TAG = "QuickAppBackupRestore";

    /**
     * Application context saved by onInit; it stays null until onInit runs.
     */
    private Context context;

    @Override
    public boolean onInit(Context context, int mode) {
        Logger.info(TAG, "onInit mode = " + mode);
        // The application context is kept instead of the caller's, so this long-lived field does
        // not hold on to a shorter-lived component.
        this.context = context.getApplicationContext();
        // Stored statically so that QuickAppTransferService.onUnbind can read the last mode.
        EasyTransferManager.mode = mode;
        // Each mode value picks one setup action, and modes 0 and 1 only record the mode. Any
        // value outside 0 to 5 returns false after the mode has already been stored.
        switch (mode) {
            case 5:
                try {
                    MultiFileHelper.getInstance(this.context).open();
                } catch (IOException e) {
                    Logger.error(TAG, "prepareWrite error", e);
                    return false;
                }
                break;
            case 4:
                MultiFileHelper.getInstance(this.context).prepare();
                break;
            case 3:
                EasyTransferManager.getInstance(this.context).release();
                break;
            case 2:
                EasyTransferManager.getInstance(this.context).clearShortcutCache();
                break;
            case 0:
            case 1:
                break;
            default:
                // unknown mode
                return false;
        }

        return true;
    }

    @Override
    public String getInfo(int type) {
        Logger.info(TAG, "getInfo type = " + type);

        // Exact values are tested before the bit tests, so 4096 or 8192 alone take these branches.
        // A value such as 0x9000 (0x8000 | 0x1000) falls through to the bitwise checks.
        if (type == 16384) {
            CompatResult result = new CompatResult();
            result.setVersion(1);
            // Starts a fresh handshake by blanking the session id and both stored device-info
            // strings, so a later check cannot read data from an earlier one.
            AppPrefs.setEasyTransferSessionId(context, "");
            AppPrefs.setEasyTransferNewDeviceInfo(context, "");
            AppPrefs.setEasyTransferOldDeviceInfo(context, "");
            return result.toJson();
        } else if (type == 4096) {
            DeviceCompatInfo deviceCompatInfo = new DeviceCompatInfo();
            // A random UUID with its dashes removed gives a 32-character hex id, which is saved
            // locally and returned.
            deviceCompatInfo.sessionId = UUID.randomUUID().toString().replace("-", "");
            AppPrefs.setEasyTransferSessionId(context, deviceCompatInfo.sessionId);
            return deviceCompatInfo.toJson();
        } else if (type == 8192) {
            DeviceCompatInfo deviceCompatInfo = new DeviceCompatInfo();
            deviceCompatInfo.setupWizardComplete =
                    EasyTransferManager.getInstance(context).isSetupWizardCompleted();
            return deviceCompatInfo.toJson();
        } else if ((type & 0x8000) == 0x8000) {
            // The 0x1000 bit is tested first, so a type with both 0x1000 and 0x2000 set takes this
            // branch. It consumes the string saved by setInfo(8192, ...).
            if ((type & 0x1000) == 0x1000) {
                String newDeviceString =
                        AppPrefs.getEasyTransferNewDeviceInfo(context);
                if (!TextUtils.isEmpty(newDeviceString)) {
                    DeviceCompatInfo newDeviceCompatInfo = new DeviceCompatInfo(newDeviceString);
                    // Cleared right after reading, so each stored string backs only one check; a
                    // repeated call hits the empty-string branch below.
                    AppPrefs.setEasyTransferNewDeviceInfo(context, "");

                    DeviceCompatInfo oldDeviceCompatInfo = new DeviceCompatInfo();
                    CompatResult result = new CompatResult();
                    if (EasyTransferManager.getInstance(context)
                            .isTransferAllowed(oldDeviceCompatInfo, newDeviceCompatInfo)) {
                        result.setVersion(1);
                        result.setSystemCompat(1);
                        // Scene compat is 1 only when filterShortcuts returns true, otherwise 0.
                        result.setSceneCompat(EasyTransferManager.getInstance(context).filterShortcuts() ? 1 : 0);
                        result.setScenes(new String[0]);

                    } else {
                        // On refusal only the system compat code is set; version, scene compat and
                        // scenes keep CompatResult's defaults.
                        result.setSystemCompat(-16);
                    }

                    Logger.info(TAG, "getInfo newDeviceCompatInfo : " + newDeviceCompatInfo.toJson());
                    return result.toJson();

                } else {
                    // An empty stored string means setInfo(8192, ...) did not run or was already
                    // consumed. The reply still carries version 1 and scene compat 1, but with
                    // system compat -16.
                    CompatResult result = new CompatResult();
                    result.setVersion(1);
                    result.setSystemCompat(-16);
                    result.setSceneCompat(1);
                    result.setScenes(new String[0]);
                    return result.toJson();

                }
            } else if ((type & 0x2000) == 0x2000) {
                // Mirrors the branch above using the string saved by setInfo(4096, ...). Here the
                // local side's setup-wizard state is filled in and -32 is the refusal code.
                String oldDeviceString =
                        AppPrefs.getEasyTransferOldDeviceInfo(context);
                if (!TextUtils.isEmpty(oldDeviceString)) {
                    DeviceCompatInfo oldDeviceCompatInfo = new DeviceCompatInfo(oldDeviceString);
                    DeviceCompatInfo newDeviceCompatInfo = new DeviceCompatInfo();
                    newDeviceCompatInfo.setupWizardComplete =
                            EasyTransferManager.getInstance(context).isSetupWizardCompleted();
                    AppPrefs.setEasyTransferOldDeviceInfo(context, "");

                    CompatResult result = new CompatResult();
                    if(EasyTransferManager.getInstance(context)
                            .isTransferAllowed(oldDeviceCompatInfo, newDeviceCompatInfo)) {
                        result.setVersion(1);
                        result.setSystemCompat(1);
                        result.setSceneCompat(1);
                        result.setScenes(new String[0]);
                        // On acceptance this side adopts the session id carried in the stored
                        // device info, replacing the one generated locally.
                        AppPrefs.setEasyTransferSessionId(context,
                                oldDeviceCompatInfo.sessionId);
                    } else {
                        result.setSystemCompat(-32);
                    }
                    Logger.info(TAG, "getInfo oldDeviceCompatInfo : " + oldDeviceCompatInfo.toJson());
                    return result.toJson();

                } else {
                    CompatResult result = new CompatResult();
                    result.setVersion(1);
                    result.setSystemCompat(-32);
                    result.setSceneCompat(1);
                    result.setScenes(new String[0]);
                    return result.toJson();
                }
            }
        }

        // Types not handled here, including 0x8000 without 0x1000 or 0x2000, go to the base
        // implementation.
        return super.getInfo(type);
    }

    @Override
    public boolean setInfo(int type, String msg) {
        // The message is stored raw and parsed later by getInfo when the matching bit is queried.
        // Any other type stores nothing and returns false.
        if (type == 4096) {
            AppPrefs.setEasyTransferOldDeviceInfo(context, msg);
            Logger.info(TAG, "old device setInfo selet : " + msg);
            return true;
        } else if (type == 8192) {
            Logger.info(TAG, "new device setInfo selet : " + msg);
            AppPrefs.setEasyTransferNewDeviceInfo(context, msg);
            return true;
        }
        return false;
    }

    @Override
    public int onRead(byte[] buffer) {
        int readLength = -1;
        try {
            // The same -1 comes back for end of data and for an exception, so only the report
            // below tells the two apart.
            readLength = MultiFileHelper.getInstance(context).readNextChunk(buffer);
        } catch (Exception e) {
            Logger.error(TAG, "onRead error", e);
            String errorMsg = "read error, " + e.getMessage();
            TransferReporter.reportTransform(context, 2, false, errorMsg);
            return -1;
        }
        // End of data is reported with code 2 as a success.
        if (readLength == -1) { // -1表示读取结束
            TransferReporter.reportTransform(context, 2, true, null);
        }
        Logger.info(TAG, "onRead: length = " + readLength);
        return readLength;
    }

    @Override
    public void onWrite(byte[] data, int offset, int size) {
        Logger.info(TAG, "onWrite");
        try {
            MultiFileHelper.getInstance(context).writeChunk(data, offset, size);
        } catch (Exception e) {
            // On a failed chunk the cached files are deleted and the error is reported. The
            // exception is not rethrown, so the caller gets a normal return.
            MultiFileHelper.getInstance(context).deleteCachedFiles();
            Logger.error(TAG, "onWrite error", e);
            String errorMsg = "write error, " + e.getMessage();
            TransferReporter.reportTransform(context, 4, false, errorMsg);
        }
    }

    @Override
    public void onReadFinish(int code) {
        Logger.info(TAG, "onReadFinish code = " + code);
        // cleanup receives the finish code before the report, and the session id is cleared last.
        MultiFileHelper.getInstance(context).cleanup(code);
        // Any nonzero code counts as failure with a fixed message; 0 reports success with no
        // message.
        String errorMsg = code == 0 ? null : "exception occurred in easyShare";
        TransferReporter.reportTransform(context, 3, code == 0, errorMsg);
        AppPrefs.setEasyTransferSessionId(context, "");
    }

    @Override
    public void onWriteFinish(int code) {
        Logger.info(TAG, "onWriteFinish code = " + code);
        String errorMsg = code == 0 ? null : "exception occurred in easyShare";
        TransferReporter.reportTransform(context, 5, code == 0, errorMsg);
    }

    @Override
    public void onClose() {
        Logger.info(TAG, "onClose");
        try {
            MultiFileHelper.getInstance(context).close();
        } catch (IOException e) {
            Logger.error(TAG, "error in onClose.", e);
        }
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        Logger.info(TAG, "onBackup");
        // onStart(0) and onFinish(0) bracket the collection, which gets the same callback for
        // progress in between. The method returns true whatever the collection did.
        progressCallBack.onStart(0);
        EasyTransferManager.getInstance(context).collectShortcuts(progressCallBack);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        Logger.info(TAG, "onRestore");
        // Only onStart is called here, and any further progress comes from restoreShortcuts; the
        // method returns true regardless.
        progressCallBack.onStart(0);
        EasyTransferManager.getInstance(context).restoreShortcuts(progressCallBack);
        return true;
    }
}
