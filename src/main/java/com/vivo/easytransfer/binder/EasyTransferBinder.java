/*
 * Serves backup and restore requests from other apps over a Binder interface by handing each one
 * to a plugin class loaded at run time. Every entry point first runs initModule, which checks the
 * caller's package and signing hash through SignatureHelper and then puts a new instance of the
 * class named in the service's meta-data into dataBackupRestore. A failed check ends the call with
 * result -3. Backup and restore drive the plugin with progressCallBack or encryptCallBack, which
 * close and drop the plugin and forward results to the shared clientCallBack. getData and setData
 * stream plugin data through a pipe as length-prefixed frames, and cancel sets the shared
 * cancelled flag that those loops poll.
 */
package com.vivo.easytransfer.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBackWithEncrypt;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;
import com.vivo.easytransfer.service.EasyTransferService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vivo.util.VivoLog;

/**
 * 传送门服务Binder
 */
public class EasyTransferBinder extends IEasyBackupRestore.Stub {

    private static final String logTag = "EasyTransferBinder";

    /**
     * Name of the meta-data entry on this service's own manifest declaration; its string value is
     * the fully qualified plugin class that initModule loads.
     */
    private static final String metaDataKey = "easyshare_transfer_key";

    private boolean moduleReady = false;

    private boolean serviceAttached = false;

    /**
     * Supplies the package manager and contexts used by initModule and by every onInit call, so
     * attachService has to run before any Binder call arrives.
     */
    EasyTransferService service;

    /**
     * Replaced by a fresh instance on each successful initModule; the paths that call onClose on
     * it also reset it to null.
     */
    DataBackupRestore dataBackupRestore = null;    // Backup restore plugin instance

    /**
     * Largest payload getData asks the plugin for in one frame; setData sizes its buffers from
     * each frame header instead.
     */
    private final int bufferSize = 40960;
    /**
     * Volatile because cancel sets it on one Binder thread while getData or setData polls it on
     * another; both loops clear it when they start.
     */
    public volatile boolean cancelled = false;

    /**
     * Last client callback handed to a backup or restore call. Both adapters below read it only
     * when the plugin reports, so a newer call replaces the target of an older one still running.
     */
    IEasyBackupRestoreProgressCallBack clientCallBack;

    /**
     * Loops until exactly size bytes have landed, since a pipe read may return fewer; e.g. size 4
     * answered by reads of 3 and then 1 returns 4. A stream that ends early throws EOFException,
     * which setData's catch block reports as -1.
     */
    private int readFully(int size, InputStream in, byte[] bytes) throws IOException {
        // read data
        int readLength;
        for (readLength = 0; readLength < size; ) {
            int count = in.read(bytes, readLength, size - readLength);
            if (count < 0) {
                throw new EOFException();
            }
            readLength += count;
        }
        return readLength;
    }

    /**
     * Inverse of encodeLength: rebuilds a big-endian int, so {0x00, 0x00, 0xA0, 0x00} gives 0xA000
     * = 40960. A first byte of 0x80 or more yields a negative value.
     */
    private int decodeLength(byte[] header) {
        int intValue = 0;
        intValue += header[3] & 0xFF;
        intValue += (header[2] & 0xFF) << 8;
        intValue += (header[1] & 0xFF) << 16;
        intValue += (header[0] & 0xFF) << 24;
        return intValue;
    }

    /**
     * Identifies the caller from the Binder calling uid, so it has to run on the incoming Binder
     * thread before any worker thread starts. On success it loads the meta-data class, stores a
     * new instance in dataBackupRestore and returns true. A failed check, a missing entry or one
     * of the four caught lookup and load exceptions returns false and leaves the field as it was.
     */
    private boolean initModule() {
        boolean result = false;
        VivoLog.info(logTag, "initModule: start");
        try {
            // Get the package manager and get the package name
            int callingUid = Binder.getCallingUid();
            PackageManager packageManager = service.getPackageManager();
            String packageName = packageManager.getNameForUid(callingUid);
            // An empty name falls back to the first package registered for the uid; packageName
            // stays null if there is none, and isTrustedCaller then rejects it.
            if (TextUtils.isEmpty(packageName)) {
                String[] callers = packageManager.getPackagesForUid(callingUid);
                if (callers != null && callers.length > 0) {
                    packageName = callers[0];
                }
            }

            // Permission check
            Context context = service.getApplicationContext();
            String sign = SignatureHelper.getPackageSignature(packageName, context);

            VivoLog.verbose(logTag, "pkgname: " + packageName + ", sign: " + sign);

            if (SignatureHelper.isTrustedCaller(packageName, sign)) {
                VivoLog.verbose(logTag, "initModule: permissionCheck OK");
                // Looks up this service's own manifest entry, not the caller's, to learn which
                // plugin class to load.
                ComponentName componentName = new ComponentName(service.getBaseContext(), service.getClass());
                ServiceInfo info = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
                String metaDataValue = null;
                if (info != null && info.metaData != null) {
                    metaDataValue =info.metaData.getString(metaDataKey);
                }
                VivoLog.verbose(logTag, "className " + metaDataValue);
                // Without the meta-data value, result stays false, so the entry points report -3
                // even though the caller passed the check.
                if (metaDataValue != null) {
                    Class<?> clazz = Class.forName(metaDataValue);
                    dataBackupRestore = (DataBackupRestore) clazz.newInstance();
                    result = true;
                }
            } else {
                VivoLog.warn(logTag, "initModule: permissionCheck failed.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            VivoLog.error(logTag, "NameNotFoundException", e);
            return false;
        } catch (ClassNotFoundException e) {
            VivoLog.error(logTag, "ClassNotFoundException", e);
            return false;
        } catch (IllegalAccessException e) {
            VivoLog.error(logTag, "IllegalAccessException", e);
            return false;
        } catch (InstantiationException e) {
            VivoLog.error(logTag, "InstantiationException", e);
            return false;
        }

        VivoLog.info(logTag, "initModule() return " + result + ",dataBackupRestore=" + dataBackupRestore);
        VivoLog.info(logTag, "initModule: end");
        return result;
    }

    /**
     * e.g. 40960 becomes {0x00, 0x00, 0xA0, 0x00}, and 0 becomes four zero bytes, which getData
     * writes as the end marker.
     */
    private byte[] encodeLength(int length) {
        // 4-byte big-endian length header, read back by decodeLength
        return new byte[]{(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
    }

    /**
     * A null argument still overwrites the field but leaves serviceAttached unchanged.
     */
    public void attachService(EasyTransferService service) {
        this.service = service;
        if (service != null) {
            serviceAttached = true;
        }
    }

    /**
     * Handed to the plugin by backup and restore. Progress goes straight to clientCallBack, and
     * onFinish closes and drops the plugin before forwarding the result, so the client sees
     * completion only after the plugin is released. The entry points also call onFinish(-1)
     * directly to report their own failures.
     */
    ProgressCallBack progressCallBack = new ProgressCallBack() {
        @Override
        public void onProgress(long processed) throws RemoteException {
            if (clientCallBack != null) {
                clientCallBack.onProgress(processed);
            }
        }

        @Override
        public void onFinish(int result) {
            // If onClose throws, the client's onFinish is skipped and the error is only logged, so
            // the calling thread carries on.
            try {
                if (dataBackupRestore != null) {
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                }
                if (clientCallBack != null) {
                    clientCallBack.onFinish(result);
                }
            } catch (Exception e) {
                VivoLog.error(logTag, "error near progressCallBack.onFinish() dataBackupRestore.onClose ", e);
            }
        }
    };

    /**
     * Parcelable adapter placed in the Bundle for the async calls. Its onFinish also closes and
     * drops the plugin, but it forwards the five values only when clientCallBack is the encrypting
     * callback type; a plain callback gets no finish call through this path.
     */
    ProgressCallBackWithEncrypt encryptCallBack = new ProgressCallBackWithEncrypt() {
        @Override
        public void onProgress(long processed) throws RemoteException {
            if (clientCallBack != null) {
                clientCallBack.onProgress(processed);
            }
        }

        @Override
        public void onFinish(int errorCode, String restoreCookie, String restoreSign, String bnrPKG, String bnr2Hash) {
            try {
                if (dataBackupRestore != null) {
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                }

                if (clientCallBack instanceof IEasyBackupRestoreProgressCallBackWithEncrypt) {
                    IEasyBackupRestoreProgressCallBackWithEncrypt encryptCallBack =
                            (IEasyBackupRestoreProgressCallBackWithEncrypt) clientCallBack;
                    encryptCallBack.onFinish(errorCode, restoreCookie, restoreSign, bnrPKG, bnr2Hash);
                }
            } catch (Exception e) {
                VivoLog.error(logTag, "error near progressCallBack.onFinish() dataBackupRestore.onClose ", e);
            }
        }
    };

    /**
     * Runs the whole backup on the calling Binder thread, using onInit with 2, and returns the
     * plugin's result. A refused caller gets onFinish(-3) and false; a failed onInit or an
     * exception gets onFinish(-1) through progressCallBack.
     */
    @Override
    public boolean backup(IEasyBackupRestoreProgressCallBack callBack) {
        VivoLog.verbose(logTag, "backup: ");
        if (!(moduleReady = initModule())) {
            // permission deny
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in backup callback.onFinish(-3); ", e);
                }
            }
            return false;
        }

        // Stored only after the check passes, so a refused caller cannot redirect the progress of
        // a running job.
        clientCallBack = callBack;
        boolean result;
        try {
            if (dataBackupRestore != null
                    && dataBackupRestore.onInit(service.getApplicationContext(), 2)) {
                result = dataBackupRestore.onBackup(progressCallBack);
                return result;
            } else {
                progressCallBack.onFinish(-1);
            }
        } catch (Exception e) {
            VivoLog.error(logTag, "error in backup ", e);
            progressCallBack.onFinish(-1);
        }
        return false;
    }

    /**
     * Checks the caller synchronously, then runs onInit and onBackupAsync on a new thread and
     * returns true at once; later failures reach the client only as onFinish(-1). The Bundle
     * carries encryptCallBack under encrypt_callback, while the error paths here go through
     * progressCallBack.
     */
    @Override
    public boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) {
        VivoLog.verbose(logTag, "backupAsync: ");
        if (!(moduleReady = initModule())) {
            // permission deny
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in backupAsync callback.onFinish(-3); ", e);
                }
            }
            return false;
        }

        clientCallBack = callBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    if (dataBackupRestore != null && dataBackupRestore.onInit(service.getApplicationContext(), DataBackupRestore.OP_BACKUP_CMD_ASYNC)) {

                        Bundle callBack = new Bundle();
                        callBack.putParcelable("encrypt_callback", encryptCallBack);

                        result = dataBackupRestore.onBackupAsync(callBack);
                        if (!result) {
                            progressCallBack.onFinish(-1);
                        }
                    } else {
                        progressCallBack.onFinish(-1);
                    }
                } catch (Exception e) {
                    VivoLog.error(logTag, "error in backupAsync ", e);
                    progressCallBack.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Same flow as backupAsync with a different onInit op. The callback goes in under
     * encrypt_callback_v1 and encryptType under encrypt_mode. Every failure is sent through
     * encryptCallBack with -1 and empty strings, which reaches only a client whose callback
     * implements the encrypting interface.
     */
    @Override
    public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, int encryptType) {
        VivoLog.verbose(logTag, "backupAsyncWithEncrypt: ");
        if (!(moduleReady = initModule())) {
            // permission deny
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in backupAsyncWithEncrypt callback.onFinish(-3) ", e);
                }
            }
            return false;
        }

        clientCallBack = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    if (dataBackupRestore != null
                            && dataBackupRestore.onInit(service.getApplicationContext(), DataBackupRestore.OP_BACKUP_CMD_ASYNC_ENCRYPT)) {

                        Bundle callBack = new Bundle();
                        callBack.putParcelable("encrypt_callback_v1", encryptCallBack);
                        callBack.putInt("encrypt_mode", encryptType);

                        result = dataBackupRestore.onBackupAsyncWithEncrypt(callBack);
                        if (!result) {
                            encryptCallBack.onFinish(-1, "", "", "", "");
                        }
                    } else {
                        encryptCallBack.onFinish(-1, "", "", "", "");
                    }
                } catch (Exception e) {
                    VivoLog.error(logTag, "error in backupAsyncWithEncrypt ", e);
                    encryptCallBack.onFinish(-1, "", "", "", "");
                }
            }
        }).start();
        return true;
    }

    /**
     * Only a trusted caller can cancel; if initModule fails, neither the flag nor the plugin is
     * touched. If no instance was running, the fresh one from initModule receives onCancel
     * instead.
     */
    @Override
    public void cancel() {
        VivoLog.info(logTag, "cancel: called");
        try {
            // the check makes a new plugin instance: the running one is the one to cancel
            DataBackupRestore running = dataBackupRestore;
            if (!(moduleReady = initModule())) {
                return;
            }
            if (running != null) {
                dataBackupRestore = running;
            }
            // Set before onCancel is dispatched, so getData and setData stop at their next loop
            // check even if the plugin is slow to cancel.
            cancelled = true;

            // onCancel runs on its own thread so this Binder call returns without waiting. The
            // field is read only when that thread runs, so an initModule from another call in
            // between changes which instance is cancelled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dataBackupRestore != null) {
                            dataBackupRestore.onCancel();
                        }

                    } catch (Exception e1) {
                        VivoLog.error(logTag, "error in cancel 1 ", e1);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd -1 returns the interface version without any caller check. Any other cmd needs a trusted
     * caller and a successful onInit with 0 and then delegates to the plugin; every failure,
     * including an exception, returns null.
     */
    @Override
    public String getInfo(int cmd) {
        VivoLog.info(logTag, "getInfo: called");
        if (cmd == -1) {//取版本号
            return "1.2.3.1";
        }
        try {
            // A true result means initModule has just assigned dataBackupRestore, so it is
            // non-null here.
            if (moduleReady = initModule()) {
                boolean initSuccess = dataBackupRestore.onInit(service.getApplicationContext(), 0);
                if (initSuccess) {
                    VivoLog.info(logTag, "getInfo: initSuccess");
                    return dataBackupRestore.getInfo(cmd);
                }
            }
        } catch (Exception e) {
            VivoLog.error(logTag, "getInfo error ", e);
        }

        return null;
    }

    /**
     * Synchronous restore using onInit with 3 and onRestore; its result codes and callback use
     * follow backup.
     */
    @Override
    public boolean restore(IEasyBackupRestoreProgressCallBack callBack) {
        VivoLog.verbose(logTag, "restore: ");
        if (!(moduleReady = initModule())) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in restore -3 ", e);
                }
            }
            return false;
        }

        clientCallBack = callBack;
        boolean result;
        try {
            if (dataBackupRestore != null
                    && dataBackupRestore.onInit(service.getApplicationContext(), 3)) {
                result = dataBackupRestore.onRestore(progressCallBack);
                return result;
            } else {
                progressCallBack.onFinish(-1);
            }
        } catch (Exception e) {
            VivoLog.error(logTag, "error in restore ", e);
            progressCallBack.onFinish(-1);
        }
        return false;
    }

    /**
     * Mirrors backupAsync for restore: returns true once the worker starts, and failures report
     * onFinish(-1) through progressCallBack.
     */
    @Override
    public boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) {

        VivoLog.verbose(logTag, "restoreAsync: ");
        if (!(moduleReady = initModule())) {
            if (callBack != null) {
                try {
                    callBack.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in restoreAsync -3 ", e);
                }
            }
            return false;
        }

        clientCallBack = callBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    if (dataBackupRestore != null
                            && dataBackupRestore.onInit(service.getApplicationContext(),
                            DataBackupRestore.OP_RESTORE_CMD_ASYNC)) {

                        Bundle callBack = new Bundle();
                        callBack.putParcelable("encrypt_callback", encryptCallBack);

                        result = dataBackupRestore.onRestoreAsync(callBack);
                        if (!result) {
                            progressCallBack.onFinish(-1);
                        }
                    } else {
                        progressCallBack.onFinish(-1);
                    }
                } catch (Exception e) {
                    VivoLog.error(logTag, "error in restoreAsync ", e);
                    progressCallBack.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Mirrors backupAsyncWithEncrypt for restore, reporting every failure through encryptCallBack
     * with -1 and empty strings.
     */
    @Override
    public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, int encryptType) {
        VivoLog.verbose(logTag, "restoreAsyncWithEncrypt: ");
        if (!(moduleReady = initModule())) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in restoreAsyncWithEncrypt -3 ", e);
                }
            }
            return false;
        }

        clientCallBack = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    if (dataBackupRestore != null
                            && dataBackupRestore.onInit(service.getApplicationContext(),
                            DataBackupRestore.OP_RESTORE_CMD_ASYNC_ENCRYPT)) {

                        Bundle callBack = new Bundle();
                        callBack.putParcelable("encrypt_callback_v1", encryptCallBack);
                        callBack.putInt("encrypt_mode", encryptType);

                        result = dataBackupRestore.onRestoreAsyncWithEncrypt(callBack);
                        if (!result) {
                            encryptCallBack.onFinish(-1, "", "", "", "");
                        }
                    } else {
                        encryptCallBack.onFinish(-1, "", "", "", "");
                    }
                } catch (Exception e) {
                    VivoLog.error(logTag, "error in restoreAsyncWithEncrypt ", e);
                    encryptCallBack.onFinish(-1, "", "", "", "");
                }
            }
        }).start();
        return true;
    }

    /**
     * Needs a trusted caller and onInit with 1, then returns the plugin's setInfo result. Refusal,
     * a failed init or an exception all return false, and no callback is involved.
     */
    @Override
    public boolean setInfo(int cmd, String data) {
        VivoLog.info(logTag, "setInfo: called");
        if (moduleReady = initModule()) {
            try {
                boolean initSuccess = dataBackupRestore.onInit(service.getApplicationContext(), 1);
                if (initSuccess) {
                    VivoLog.info(logTag, "setInfo: initSuccess");
                    return dataBackupRestore.setInfo(cmd, data);
                }
            } catch (Exception e) {
                VivoLog.error(logTag, "setInfo error ", e);
            }
        }
        return false;
    }

    /**
     * Streams the plugin's data into the pipe on the calling thread. Each onRead chunk is written
     * as a 4-byte length header followed by that many bytes; e.g. a 100-byte read becomes 00 00 00
     * 64 plus the payload. When onRead returns -1 or a cancel is seen, a zero header ends the
     * stream and both the plugin and the observer get 0 or -2. Returns true only once that end
     * marker has been written.
     */
    @Override
    public boolean getData(ParcelFileDescriptor writePipeFd, IEasyBackupRestoreObserver observer) {
        VivoLog.verbose(logTag, "getData: ");
        if (!(moduleReady = initModule())) {
            // permission deny
            if (observer != null) {
                try {
                    observer.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in getData observer.onFinish(-3), ", e);
                }
            }
            return false;
        }

        // Cleared at the start so a cancel left over from an earlier transfer does not stop this
        // one at once.
        cancelled = false;
        boolean result = false;
        long totalReadSize = 0;
        OutputStream fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(writePipeFd);
        try {
            if (dataBackupRestore != null
                    && dataBackupRestore.onInit(service.getApplicationContext(), 4)) {
                int readLen;
                byte[] buffer = new byte[bufferSize];

                for (; ; ) {
                    // cancelled is tested before onRead, so a cancel stops the stream without
                    // reading another chunk.
                    if (cancelled || -1 == (readLen = dataBackupRestore.onRead(buffer))) {
                        // a zero length header ends the stream
                        fileOutputStream.write(encodeLength(0), 0, 4);
                        if (cancelled) {
                            dataBackupRestore.onReadFinish(-2);
                            observer.onFinish(-2);
                        } else {
                            dataBackupRestore.onReadFinish(0);
                            observer.onFinish(0);
                        }

                        result = true;
                        break;
                    }

                    fileOutputStream.write(encodeLength(readLen), 0, 4);
                    fileOutputStream.write(buffer, 0, readLen);
                    totalReadSize += readLen;
                    // Progress is cumulative: after chunks of 40960 and 100 bytes the observer
                    // sees 40960 and then 41060.
                    observer.onProgress(totalReadSize);
                }
            } else {
                try {
                    observer.onFinish(-1);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in getData observer.onFinish(-1) ", e);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a broken pipe or an exception thrown by the observer, tells the
            // plugin -1, closes and drops it, and reports -1; result stays false.
            VivoLog.error(logTag, "error in getData ", e);
            try {
                dataBackupRestore.onReadFinish(-1);

                dataBackupRestore.onClose();
                dataBackupRestore = null;
                if (observer != null) {
                    observer.onFinish(-1);
                }
            } catch (Exception e1) {
                VivoLog.error(logTag, "error in getData onReadFinish(-1) ", e);
            }
        } finally {
            try {
                // Closes the plugin unless another path already did, then flushes and closes the
                // stream and the descriptor so the reading end sees end of file.
                if (dataBackupRestore != null) {
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                writePipeFd.close();
            } catch (Exception e) {
                VivoLog.error(logTag, "error near getData() dataBackupRestore.onClose ", e);
            }
        }
        return result;
    }

    /**
     * Reverse of getData: reads frames from the pipe and passes each payload to onWrite. A zero
     * header ends the loop and reports 0, or -2 if cancelled. A stream that ends mid-frame throws
     * EOFException, which the catch block reports as -1.
     */
    @Override
    public boolean setData(ParcelFileDescriptor readPipeFd, IEasyBackupRestoreObserver observer) {
        VivoLog.verbose(logTag, "setData: ");
        if (!(moduleReady = initModule())) {
            // permission deny
            if (observer != null) {
                try {
                    observer.onFinish(-3);
                } catch (RemoteException e) {
                    VivoLog.error(logTag, "error in setData observer.onFinish(-3) ", e);
                }
            }
            return false;
        }
        cancelled = false;
        boolean result = false;
        int dataSize;
        long totalWroteSize = 0;
        InputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(readPipeFd);
        try {
            if (dataBackupRestore != null
                    && dataBackupRestore.onInit(service.getApplicationContext(), 5)) {
                byte[] size = new byte[4];
                for (; ; ) {
                    // read data size
                    if (cancelled) {
                        break;
                    }
                    readFully(4, fileInputStream, size);
                    dataSize = decodeLength(size);
                    if (dataSize == 0) {
                        break;
                    }
                    // Each frame gets a buffer of exactly its header size, so frames larger than
                    // bufferSize are accepted here.
                    byte[] buffer = new byte[dataSize];
                    int readLen = readFully(dataSize, fileInputStream, buffer);
                    dataBackupRestore.onWrite(buffer, 0, readLen);
                    totalWroteSize += readLen;
                    observer.onProgress(totalWroteSize);
                }
                if (cancelled) {
                    dataBackupRestore.onWriteFinish(-2);
                    observer.onFinish(-2);
                } else {
                    dataBackupRestore.onWriteFinish(0);
                    observer.onFinish(0);
                }
                // True on both a normal end and a cancel; only the failure paths leave it false.
                result = true;
            } else {
                try {
                    observer.onFinish(-1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            VivoLog.error(logTag, "error in setData ", e);
            try {
                dataBackupRestore.onWriteFinish(-1);
                dataBackupRestore.onClose();
                dataBackupRestore = null;

                if (observer != null) {
                    observer.onFinish(-1);
                }
            } catch (Exception e1) {
                VivoLog.error(logTag, "error in setData dataBackupRestore.onWriteFinish(-1) ", e);
            }
        } finally {
            try {
                // Closes the plugin unless the catch block already did; closing the auto-close
                // stream also closes the pipe descriptor.
                if (dataBackupRestore != null) {
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                }
                fileInputStream.close();
            } catch (Exception e) {
                VivoLog.error(logTag, "error in setData dataBackupRestore.onClose() ", e);
            }
        }
        return result;
    }
}
