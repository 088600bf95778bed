/*
 * Obtains an OAID from a device-ID service app. isSupported reports whether that app's package is
 * installed, and fetchOaid binds to its service, reads the ID through a Stub-generated interface
 * and passes the result to the caller's callback via ServiceBinder.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.mobilead.util.Logger;

class ZuiOaidProvider implements IdSupplier {
    private final Context context;

    public ZuiOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws for a missing package; the exception is caught and reported as
            // unsupported.
            return context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0) != null;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    public void fetchOaid(ResultCallback callback) {
        // Without a context or a callback, nothing is bound and no result is delivered.
        if (this.context == null || callback == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        ServiceBinder.bindService(this.context, intent, callback, new ServiceBinder.BinderCallback() {
            @Override
            public String getId(IBinder binder) throws OpenIdException, RemoteException {
                // An empty string stands for "no ID" whenever the binder yields no interface or
                // the service reports no support.
                IdService service = IdService.Stub.asInterface(binder);
                if (service == null) {
                    return "";
                }
                boolean i = service.isSupport();
                if (!i) {
                    return "";
                }
                String oaid = service.getOAID();
                return oaid;
            }
        });
    }
}
