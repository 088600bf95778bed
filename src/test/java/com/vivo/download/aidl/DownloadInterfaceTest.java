package com.vivo.download.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download client talks to the service through the binder proxy: arguments arrive in order
 * and a registered callback reaches the client back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInterfaceTest {

    @Test
    public void proxyCallsReachServiceAndCallbackComesBack() throws RemoteException {
        final List<String> calls = new ArrayList<>();
        final DownloadCallback[] registered = new DownloadCallback[1];
        final DownloadInterface.DownloadInterfaceStub service = new DownloadInterface.DownloadInterfaceStub() {
            @Override public android.os.IBinder asBinder() { return this; }
            @Override public void startDownload(String url) { calls.add("start " + url); }
            @Override public void pauseDownload(String url) { calls.add("pause " + url); }
            @Override public void startDownloadTo(String url, String dstPath) { calls.add("startTo " + url + " " + dstPath); }
            @Override public void cancelDownload(String url) { calls.add("cancel " + url); }
            @Override public void deleteDownload(String url) { calls.add("delete " + url); }
            @Override public void registerCallback(DownloadCallback callback) { registered[0] = callback; }
            @Override public void unregisterCallback(DownloadCallback callback) { registered[0] = null; }
        };
        // A binder of "another process": no local interface, so asInterface gives the proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        DownloadInterface client = DownloadInterface.DownloadInterfaceStub.asInterface(remote);

        client.startDownloadTo("https://host/app.apk", "/sdcard/dl");
        client.pauseDownload("https://host/app.apk");
        assertEquals("startTo https://host/app.apk /sdcard/dl", calls.get(0));
        assertEquals("pause https://host/app.apk", calls.get(1));

        final List<String> events = new ArrayList<>();
        client.registerCallback(new DownloadCallback.DownloadCallbackStub() {
            @Override public void onStart(String url) { events.add("start " + url); }
            @Override public void onPause(String url) { events.add("pause " + url); }
            @Override public void onComplete(String url) { events.add("complete " + url); }
            @Override public void onFailure(String url) { events.add("failure " + url); }
        });
        assertNotNull(registered[0]);
        registered[0].onComplete("https://host/app.apk");
        assertEquals("complete https://host/app.apk", events.get(0));
    }
}
