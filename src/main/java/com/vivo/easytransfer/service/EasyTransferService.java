package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.easytransfer.binder.EasyTransferBinder;

/**
 * An app's transfer service: the transfer app binds it and gets the binder that runs the
 * plugin named in the service's meta-data.
 */
public class EasyTransferService extends Service {
    private EasyTransferBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new EasyTransferBinder();
            binder.attachService(this);
        }
        return binder;
    }
}
