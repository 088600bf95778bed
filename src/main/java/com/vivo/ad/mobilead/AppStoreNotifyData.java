/*
 * Holds a status code and a callback id, set either from explicit values or from the "status" and
 * "statusCallbackID" extras of an Intent.
 */
package com.vivo.ad.mobilead;

import android.content.Intent;

public class AppStoreNotifyData {
    private int status;
    private String statusCallbackId;

    public AppStoreNotifyData(int status, String statusCallbackId) {
        this.status = status;
        this.statusCallbackId = statusCallbackId;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStatusCallbackId() {
        return this.statusCallbackId;
    }

    @Override
    public String toString() {
        return "AppStoreNotifyData{status=" + this.status + ", statusCallbackID='" + this.statusCallbackId + '\'' + '}';
    }

    public AppStoreNotifyData(Intent intent) {
        // A null intent leaves status at 0 and the id null. A missing "status" extra also gives 0.
        if (intent != null) {
            this.status = intent.getIntExtra("status", 0);
            this.statusCallbackId = intent.getStringExtra("statusCallbackID");
        }

    }
}
