/*
 * Binder interface for subscribing and unsubscribing a package name together with an ICallback.
 * ISubscribeStub is the receiving side: onTransact maps FIRST_CALL_TRANSACTION to subscribe and
 * the next code to unsubscribe. For each, it reads the descriptor token, then the package string,
 * then the callback binder, which asInterface turns into a local object or a proxy. A sender has
 * to use the same codes and write in that order.
 */
package com.vivo.hybrid.msgcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISubscribe extends IInterface {
    void subscribe(String pkg,ICallback cb) throws RemoteException;

    void unsubscribe(String pkg,ICallback cb) throws RemoteException;

    abstract class ISubscribeStub extends Binder implements ISubscribe {
        public ISubscribeStub() {
            this.attachInterface(this, "com.vivo.hybrid.msgcenter.ISubscribe");
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flag) throws RemoteException {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.vivo.hybrid.msgcenter.ISubscribe");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION:
                {
                    data.enforceInterface("com.vivo.hybrid.msgcenter.ISubscribe");
                    String pkg;
                    pkg = data.readString();
                    // A null strong binder becomes a null callback, which is passed to subscribe
                    // unchanged.
                    ICallback cb = ICallback.ICallbackStub.asInterface(data.readStrongBinder());
                    subscribe(pkg,cb);
                    reply.writeNoException();
                    return true;
                }
                // The offset from FIRST_CALL_TRANSACTION fixes which method is called, so a sender
                // numbering the methods differently would reach the wrong one.
                case IBinder.FIRST_CALL_TRANSACTION + 1:
                {
                    data.enforceInterface("com.vivo.hybrid.msgcenter.ISubscribe");
                    String pkg;
                    pkg = data.readString();
                    ICallback cb = ICallback.ICallbackStub.asInterface(data.readStrongBinder());
                    unsubscribe(pkg,cb);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asInterface in the same process gets this object
            // back.
            return this;
        }
    }
}
