/*
 * Gets an open identifier for this app from an identity service in another package.
 * isHeytapInstalled checks that the package exists. fetchOpenId binds the service through
 * ServiceConnector, and its binder callback computes the SHA-1 of this app's signing certificate
 * once, caches it, and queries the "OUID" id with the package name and hash. Every failure along
 * the binder path ends as an empty string, not an exception.
 */
package com.vivo.ad.mobilead;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.mobilead.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HeytapIdSupplier implements IdSupplier {
    private Context context;
    private String signatureHash;

    public HeytapIdSupplier(Context context) {
        // Only an application context is kept, so the supplier never holds an activity; a null
        // context leaves the field null and every method returns early.
        if (context instanceof Application) {
            this.context = context;
        } else if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public boolean isHeytapInstalled() {
        if (context == null) {
            return false;
        }
        try {
            // A missing package throws NameNotFoundException, which lands in the catch and yields
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.heytap.openid", 0);
            return info != null;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return false;
    }

    /**
     * Binds the Heytap identity service and hands the OUID query to the callback.
     */
    @Override
    public void fetchOpenId(ResultCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        String packageName = "com.heytap.openid";
        // The explicit component means only that package's service is bound, not any app answering
        // the action.
        intent.setComponent(new ComponentName(packageName, packageName + ".IdentifyService"));
        ServiceConnector.connect(context, intent, callback, new ServiceConnector.BinderCallback() {
            @Override
            public String readId(IBinder service) throws OpenIdException, RemoteException {
                try {
                    return readOpenIdWithSignature(service);
                } catch (Exception e) {
                    return "";
                }
            }
        });
    }

    private String readOpenIdWithSignature(IBinder service) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, RemoteException, OpenIdException {
        try {
            String packageName = context.getPackageName();
            // The hash is computed once per supplier and reused on later queries.
            if (signatureHash == null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // Only the first signing certificate goes into the hash.
                byte[] sign = packageInfo.signatures[0].toByteArray();
                byte[] sha1 = MessageDigest.getInstance("SHA1").digest(sign);
                StringBuilder sb = new StringBuilder();

                // Lower-case two-digit hex of every byte
                for (byte b : sha1) {
                    // OR-ing with 256 forces three hex digits, and the last two are kept. For
                    // example, byte -1 gives 0x1ff, so "1ff" becomes "ff"; byte 10 gives 0x10a, so
                    // "10a" becomes "0a", keeping the leading zero.
                    sb.append(Integer.toHexString((b & 0xff) | 256).substring(1, 3));
                }

                signatureHash = sb.toString();
            }
            return queryOpenId(service, packageName, signatureHash);
        } catch (Exception e) {
        }

        // Reached when any step above throws, such as a missing package info or a remote failure.
        return "";
    }

    private String queryOpenId(IBinder service, String packageName, String signatureHash) throws RemoteException, OpenIdException {
        IdentifierInterface heytapOpenId = IdentifierInterface.IdentifierStub.asInterface(service);
        // A binder that cannot be turned into the interface gives an empty id.
        if (heytapOpenId == null) {
            return "";
        } else {
            String queryId = heytapOpenId.getId(packageName, signatureHash, "OUID");
            return queryId;
        }
    }
}
