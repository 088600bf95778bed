/*
 * Wraps the platform LE scan so that only one scan runs at a time. All methods synchronize on the
 * single instance, which the holder class creates on the first getInstance call. The registered
 * callback is kept so that stopScan can hand that same object back to stopLeScan.
 */
package org.brivirel.webviewfeature.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

import org.brivirel.webviewfeature.bluetooth.BluetoothManager;
import org.brivirel.webviewfeature.bluetooth.constant.BluetoothConstants;
import org.brivirel.webviewfeature.bluetooth.constant.BluetoothStatus;

public class LeScanner {
    private boolean scanning = false;
    private BluetoothAdapter.LeScanCallback callback;

    private LeScanner() {
    }

    public static LeScanner getInstance() {
        return Holder.instance;
    }

    public synchronized BluetoothStatus startScan(BluetoothAdapter.LeScanCallback callback, UUID[] uuids) {
        BluetoothAdapter adapter = BluetoothManager.getInstance().getAdapter();
        if (!adapter.isEnabled()) {
            // 在使用蓝牙前，需开启蓝牙功能。
            return new BluetoothStatus(10001, "not available");
        }

        // A running scan is stopped before the new one starts, so this class keeps at most one
        // callback registered.
        if (scanning) {
            stopScan();
        }
        this.callback = callback;

        boolean success = adapter.startLeScan(uuids, callback);
        if (success) {
            scanning = true;
            return BluetoothConstants.success;
        } else {
            // The new callback stays stored even when the start fails, so a later stopScan still
            // passes it to stopLeScan.
            scanning = false;
            return new BluetoothStatus(10008, "scan start fail");
        }
    }

    public synchronized void stopScan() {
        scanning = false;
        BluetoothManager.getInstance().getAdapter().stopLeScan(callback);
        callback = null;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    private static class Holder {
        private static final LeScanner instance = new LeScanner();
    }
}
