/*
 * Binder interface to a remote service that reports whether it is supported and returns an OAID
 * string. Stub.asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy2. Proxy2 marshals each call into parcels, using code 2 for
 * isSupported and code 1 for getOaid. When transact returns false and a default implementation is
 * set, the call goes to that implementation instead.
 */
package com.vivo.ad.mobilead;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {
   boolean isSupported() throws RemoteException;

   String getOaid() throws RemoteException;

   abstract class Stub extends Binder implements OpenDeviceIdentifierService {
      public static OpenDeviceIdentifierService asInterface(IBinder object) {
         // A null binder yields null, so callers must check the result.
         if (object == null) {
            return null;
         } else {
            IInterface iin = object.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            // The local lookup succeeds only in the binder's own process; otherwise calls go
            // through a Proxy2.
            return iin != null && iin instanceof OpenDeviceIdentifierService ? (OpenDeviceIdentifierService)iin : new Proxy2(object);
         }
      }

      public static OpenDeviceIdentifierService getDefaultImpl() {
         return Proxy2.defaultImpl;
      }

      private static class Proxy2 implements OpenDeviceIdentifierService {
         /**
          * Fallback used when a transaction is not handled; null means no fallback.
          */
         public static OpenDeviceIdentifierService defaultImpl;
         private IBinder remote;

         Proxy2(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public boolean isSupported() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               // The interface token must match the descriptor the remote side checks before it
               // reads any arguments.
               _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
               _result = false;
               // The reply is read when the transaction was handled, and also when it was not but
               // no fallback exists.
               if (this.remote.transact(2, _data, _reply, 0) || OpenDeviceIdentifierService.Stub.getDefaultImpl() == null) {
                  // Rethrows any exception the remote side wrote into the reply.
                  _reply.readException();
                  // A non-zero int in the reply means supported.
                  if (_reply.readInt() != 0) {
                     _result = true;
                  }

                  boolean supported = _result;
                  return supported;
               }

               _result = OpenDeviceIdentifierService.Stub.getDefaultImpl().isSupported();
            } finally {
               // Both parcels are recycled on every exit path, including early returns and
               // exceptions.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public String getOaid() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String oaid;
            try {
               _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
               // An unhandled transaction goes to the default implementation when one is set;
               // otherwise the reply is read as usual.
               if (!this.remote.transact(1, _data, _reply, 0) && OpenDeviceIdentifierService.Stub.getDefaultImpl() != null) {
                  return OpenDeviceIdentifierService.Stub.getDefaultImpl().getOaid();
               }

               _reply.readException();
               oaid = _reply.readString();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return oaid;
         }
      }
   }
}
