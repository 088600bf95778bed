/*
 * Transfer service that, on unbind, clears shortcut transfer data when the last mode recorded by
 * QuickAppBackupRestore.onInit was 3, then defers to the base class.
 */
package com.vivo.hybrid.main.easytransfer;

import android.content.Intent;

import com.vivo.easytransfer.service.EasyTransferService;
import com.vivo.hybrid.log.Logger;

public class QuickAppTransferService extends EasyTransferService {
    private static final String TAG = "QuickAppTransferService";

    public QuickAppTransferService() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind, mode = " + EasyTransferManager.mode);
        if (EasyTransferManager.mode == 3) {
            EasyTransferManager.getInstance(getApplicationContext()).clearTransferData();
        }
        return super.onUnbind(intent);
    }

}
