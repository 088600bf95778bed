/*
 * Supplies an OAID from a system service in another package. isSupported reports whether that
 * package is installed. requestOaid binds to the package's DeviceIdService and reads the id
 * through the IOaidService interface. ServiceBinder handles the binding and the delivery to the
 * callback, using the parser given here to read the returned binder.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import com.vivo.mobilead.util.Logger;

class ShellIdSupplier implements IdSupplier {
    private final Context context;

    public ShellIdSupplier(Context context) {
        this.context = context;
    }

    @Override // com.vivo.ad.mobilead.IdSupplier
    public boolean isSupported() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is missing, and the catch logs the exception
            // and returns false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0);
            if (packageInfo == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override // com.vivo.ad.mobilead.IdSupplier
    public void requestOaid(ResultCallback callback) {
        // With a null context or callback nothing is bound, and the callback is never invoked.
        if (this.context != null && callback != null) {
            Intent intent = new Intent();
            String action = "com.samsung.android.deviceidservice";
            // The class name is the package name plus ".DeviceIdService", which makes the intent
            // explicit.
            intent.setClassName(action, action + ".DeviceIdService");
            ServiceBinder.bind(this.context, intent, callback, new ServiceBinder.BinderCallback() {
                @Override
                public String parse(IBinder binder) throws OpenIdException, RemoteException {
                    IOaidService service = IOaidService.Stub.asInterface(binder);
                    // If the binder does not yield an IOaidService, the result is an empty string
                    // rather than an exception.
                    return service == null ? "" : service.getOAID();
                }
            });
        }

    }
}
