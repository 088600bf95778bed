/*
 * Binder interface that carries one result, an int code plus a message, across processes.
 * Subclasses of ICallbackStub receive it: onTransact unpacks FIRST_CALL_TRANSACTION parcels into
 * onResult. asInterface hands callers either the local object, when the binder is in the same
 * process, or an ICallbackProxy that writes the same fields into a parcel and transacts. The proxy
 * writes the token, the int and then the string, and onTransact must read them in that same order.
 */
package com.vivo.hybrid.msgcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onResult(int resultCode,String msg) throws RemoteException;

    abstract class ICallbackStub extends Binder implements ICallback {
        public ICallbackStub() {
            // Binding the descriptor lets queryLocalInterface on this binder return this object,
            // which asInterface relies on to skip the proxy.
            this.attachInterface(this, "com.vivo.hybrid.msgcenter.ICallback");
        }

        public static ICallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null callback instead of a proxy.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.vivo.hybrid.msgcenter.ICallback");
            if (((iin!=null)&&(iin instanceof ICallback))) {
                return ((ICallback)iin);
            }
            return new ICallback.ICallbackStub.ICallbackProxy(obj);
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.vivo.hybrid.msgcenter.ICallback");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION:
                {
                    // enforceInterface checks the token written by writeInterfaceToken; a
                    // different descriptor throws before any field is read.
                    data.enforceInterface("com.vivo.hybrid.msgcenter.ICallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String resultMsg = data.readString();
                    this.onResult(_arg0,resultMsg);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Codes other than the two above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static ICallback getDefaultImpl() {
            return ICallback.ICallbackStub.ICallbackProxy.sDefaultImpl;
        }

        private static class ICallbackProxy implements ICallback {
            /**
             * Only read through getDefaultImpl. When transact returns false and this is set, the
             * call is delivered to it instead.
             */
            public static ICallback sDefaultImpl;
            private android.os.IBinder mRemote;
            ICallbackProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override public void onResult(int resultCode,String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.hybrid.msgcenter.ICallback");
                    _data.writeInt(resultCode);
                    _data.writeString(msg);
                    // Flags 0 make a synchronous call, so the caller blocks until the reply
                    // arrives.
                    boolean _status = mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    if ((!_status&&ICallback.ICallbackStub.getDefaultImpl()!=null)) {
                        ICallback.ICallbackStub.getDefaultImpl().onResult(resultCode,msg);
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply; a reply
                    // from writeNoException passes silently.
                    _reply.readException();
                }
                finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
