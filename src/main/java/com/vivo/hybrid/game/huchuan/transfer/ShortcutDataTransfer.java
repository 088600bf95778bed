/*
 * Backs up and restores desktop shortcut information by delegating to GameTransferManager.
 * getBackupCount caches the installed shortcuts, onBackupImpl passes that cache to
 * backupShortcuts, and onBackupFinish clears it. Before restoring, onRestoreInit releases the
 * manager's service.
 */
package com.vivo.hybrid.game.huchuan.transfer;

import com.vivo.hybrid.game.huchuan.path.ProgressListener;
import com.vivo.hybrid.game.huchuan.shortcut.GameTransferManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;

import java.util.Map;

public class ShortcutDataTransfer extends BaseDataTransfer {
    private Map<String, GameTransferShortcutInfo> installedShortcuts;

    @Override
    public String getDataType() {
        return "0";
    }

    @Override
    public int getBackupCount() {
        // Loaded only when null, so repeated counts reuse one snapshot until onBackupFinish clears
        // it.
        if (installedShortcuts == null) {
            //缓存起来，接下来备份的时候用
            installedShortcuts = ShortcutManager.getInstalledShortcutInfos(context);
        }

        if (installedShortcuts == null) {
            return 1;
        }

        // One step per shortcut plus one, so 4 shortcuts give 5; with no map the count is 1.
        return installedShortcuts.size() + 1;
    }

    /**
     * 备份桌面快捷方式数据
     */
    @Override
    protected void onBackupImpl(ProgressListener progressListener) {
        progressListener.onProgress(0);
        GameTransferManager.getInstance(context).backupShortcuts(installedShortcuts, progressListener);
        // onError(0) is reported once backupShortcuts returns, without checking any result.
        progressListener.onError(0);
    }


    @Override
    public void onBackupInit() {

    }

    @Override
    public void onBackupFinish() {
        installedShortcuts = null;
    }

    @Override
    public void onRestoreInit() {
        GameTransferManager.getInstance(context).releaseService();
    }

    /**
     * 从备份文件中恢复快捷方式信息
     */
    @Override
    protected void onRestoreImpl(ProgressListener progressListener) {
        progressListener.onProgress(0);
        GameTransferManager.getInstance(context).restoreShortcuts(progressListener);
    }

    @Override
    public void onRestoreFinish() {

    }
}
