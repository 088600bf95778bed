/*
 * Sends a keep-alive request to a system service reached by binding, through one process-wide
 * instance. Each call checks bindStatus. When bound, the request goes out at once. While binding,
 * only the latest arguments are stored. When unbound, the arguments are stored, a connection is
 * created and a bind is started. The connection callback records the binder and sends the stored
 * values, so a request made before the service connects is delivered once it does.
 * noteNoKillAndUnbind follows the same path but releases the binding right after sending.
 */
package com.vivo.hybrid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.hybrid.log.Logger;

public class PemServiceManager {
    private static PemServiceManager instance;
    /**
     * The binder is static and shared with the callbacks; it is null until a connection arrives
     * and again after a disconnect or unbind.
     */
    private static IBinder service;
    /**
     * These hold the arguments of the latest call made while the service is not yet bound; the
     * connection callback sends them.
     */
    private boolean noKillEnabled;
    private int noKillTimeout;
    private ServiceConnection connection = null;
    private int bindStatus = 0; //0 unbind is default,1 binding, 2 binded

    public static synchronized PemServiceManager getInstance() {
        if (instance == null) {
            instance = new PemServiceManager();
        }
        return instance;
    }

    public void noteNoKill(Context context, boolean noKillEnabled, int noKillTimeout) {

        Logger.info("PemServiceManager", "noteNoKill mBindStatus: " + bindStatus);

        if (bindStatus == 2) {
            sendNoKillRequest(noKillEnabled, noKillTimeout);
        } else if (bindStatus == 1) {
            this.noKillEnabled = noKillEnabled;
            this.noKillTimeout = noKillTimeout;
        } else {
            this.noKillEnabled = noKillEnabled;
            this.noKillTimeout = noKillTimeout;
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Logger.info("PemServiceManager", "onServiceConnected name = " + name.toString());
                    service = binder;
                    bindStatus = 2;
                    sendNoKillRequest(PemServiceManager.this.noKillEnabled, PemServiceManager.this.noKillTimeout);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.info("PemServiceManager", "onServiceDisconnected name = " + name.toString());
                    service = null;
                    bindStatus = 0;
                }
            };
            // The status is marked as binding before bindService is called, so calls that arrive
            // in between only store their values.
            bindStatus = 1;

            bindPemService(context);
        }
    }

    public void noteNoKillAndUnbind(Context context, boolean noKillEnabled, int noKillTimeout) {

        Logger.info("PemServiceManager", "noteNoKill mBindStatus: " + bindStatus);

        if (bindStatus == 2) {
            sendNoKillRequest(noKillEnabled, noKillTimeout);
            unbindPemService(context);
        } else if (bindStatus == 1) {
            this.noKillEnabled = noKillEnabled;
            this.noKillTimeout = noKillTimeout;
        } else {
            this.noKillEnabled = noKillEnabled;
            this.noKillTimeout = noKillTimeout;
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Logger.info("PemServiceManager", "onServiceConnected name = " + name.toString());
                    service = binder;
                    bindStatus = 2;
                    sendNoKillRequest(PemServiceManager.this.noKillEnabled, PemServiceManager.this.noKillTimeout);
                    // Unbinds from inside the callback, using the context captured from the call
                    // that started the bind.
                    unbindPemService(context);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.info("PemServiceManager", "onServiceDisconnected name = " + name.toString());
                    service = null;
                    bindStatus = 0;
                }
            };
            bindStatus = 1;

            bindPemService(context);
        }
    }

    private boolean sendNoKillRequest(boolean noKillEnabled, int timeout) {
        boolean result = false;
        // The timeout is capped at 30, e.g. 45 becomes 30; when noKillEnabled is false, 0 is
        // written instead of the timeout.
        if (timeout > 30) {
            timeout = 30;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.vivo.pem.IPemr");
            data.writeInt(106);
            data.writeInt(noKillEnabled ? timeout : 0);
            data.writeString("com.vivo.hybrid");
            service.transact(7, data, reply, 0);
            // Rethrows any exception written by the remote side; those are RuntimeExceptions, so
            // they are caught below and the result stays false.
            reply.readException();
            // Any nonzero reply integer counts as success.
            if (reply.readInt() != 0) result = true;

            Logger.info("PemServiceManager", "noteNoKill result: " + result);
        } catch (RemoteException | RuntimeException e) {
            Logger.error("PemServiceManager", "noteNoKill error: " + e.toString());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    private void bindPemService(Context context) {
        try {
            Intent serviceIntent = new Intent("com.vivo.pem.PemService");
            serviceIntent.setPackage("com.vivo.pem");
            boolean result = context.bindService(serviceIntent, connection, 4);
            Logger.info("PemServiceManager", "connectPEM result = " + result);
            // A refused bind resets the status to unbound, so the next call tries to bind again.
            if (!result) {
                bindStatus = 0;
            }
        } catch (Exception e) {
            bindStatus = 0;
            Logger.logException("PemServiceManager", "bindService:", e);
        }
    }

    public void unbindPemService(Context context) {
        try {
            // With no connection ever created there is nothing to unbind; unbinding a connection
            // the system does not hold throws, and that is logged below.
            if (connection != null) {
                context.unbindService(connection);
                service = null;
                // the binder is gone, so the next request has to bind again
                bindStatus = 0;
                Logger.info("PemServiceManager", "unbindService successed");
            }
        } catch (Exception e) {
            Logger.logException("PemServiceManager", "unbindService:", e);
        }
    }
}
