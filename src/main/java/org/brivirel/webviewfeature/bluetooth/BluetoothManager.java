/*
 * Process-wide singleton facade over Bluetooth: scanning is delegated to the LeScanner singleton,
 * and connection, RSSI and GATT characteristic operations go to the BluetoothConnectionPool
 * singleton, looked up by device id. Operations on a device that has no pooled connection fail at
 * once through the caller's callback. An optional broadcast receiver watches adapter on/off
 * changes, stops any scan when the adapter turns off, and reports the new state to the single
 * registered state callback. close stops scanning and closes the pool, but leaves the receiver and
 * state callback in place.
 */
package org.brivirel.webviewfeature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.UUID;

import org.brivirel.webviewfeature.bluetooth.callback.BluetoothErrorCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothConnectionListener;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothGattCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothScanCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothStateCallback;
import org.brivirel.webviewfeature.bluetooth.connection.BluetoothConnectionPool;
import org.brivirel.webviewfeature.bluetooth.connection.BluetoothDeviceConnection;
import org.brivirel.webviewfeature.bluetooth.constant.BluetoothStatus;
import org.brivirel.webviewfeature.bluetooth.scan.LeScanner;

/**
 * Provide all bluetooth abilities
 */

public class BluetoothManager {

  /**
   * Null on devices without Bluetooth; isBluetoothEnabled and disable dereference it directly, so
   * they need a device that has an adapter.
   */
  private BluetoothAdapter adapter;
  private AdapterStateReceiver stateReceiver;
  /**
   * Single slot: setting a new callback replaces the old one, and null turns reporting off.
   */
  private BluetoothStateCallback stateCallback;

  private LeScanner delegate;

  private static class InstanceHolder {
    /**
     * Built on the first getInstance call; class initialization by the JVM makes that creation
     * happen once even across threads.
     */
    private static final BluetoothManager INSTANCE = new BluetoothManager();
  }

  private BluetoothManager() {
    adapter = BluetoothAdapter.getDefaultAdapter();
    delegate = LeScanner.getInstance();
  }

  public static BluetoothManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public boolean isBluetoothEnabled() {
    return adapter.isEnabled();
  }

  public BluetoothAdapter getAdapter() {
    return adapter;
  }

  public void disable() {
    adapter.disable();
  }

  public BluetoothStatus startScan(BluetoothAdapter.LeScanCallback callback, UUID[] uuids) {
    return delegate.startScan(callback, uuids);
  }

  public void stopScan() {
    delegate.stopScan();
  }

  public boolean isScanning() {
    return delegate.isScanning();
  }

  public void connect(
      Context context,
      String deviceId,
      BluetoothGattCallback callback,
      long timeout) {
    BluetoothConnectionPool.getInstance().connect(context, deviceId, callback, timeout);
  }

  public void connectDevice(String deviceId, BluetoothGattCallback callback) {
    BluetoothConnectionPool.getInstance().connectDevice(deviceId, callback);
  }

  public void addScanCallback(BluetoothScanCallback callback) {
    BluetoothConnectionPool.getInstance().addScanCallback(callback);
  }

  public void readRssi(String deviceId,
      BluetoothErrorCallback callback) {
    // Operations look up the pooled connection by device id each time, so an id that was never
    // connected or has been closed yields no connection.
    BluetoothDeviceConnection connection = BluetoothConnectionPool.getInstance().getConnection(
        deviceId);
    if (connection != null) {
      connection.readRssi(callback);
    } else {
      // With no pooled connection the error is delivered synchronously on the calling thread,
      // before any Bluetooth work is attempted.
      callback.onError(10002, "no device");
    }
  }

  public void writeCharacteristic(
      String deviceId,
      String serviceId,
      String characteristic,
      byte[] value,
      BluetoothGattCallback callback) {
    BluetoothDeviceConnection connection = BluetoothConnectionPool.getInstance().getConnection(
        deviceId);
    if (connection != null) {
      connection.writeCharacteristic(serviceId, characteristic, value, callback);
    } else {
      callback.onError(10002, "no device");
    }
  }

  public void readCharacteristic(
      String deviceId,
      String serviceId,
      String characteristic,
      BluetoothGattCallback callback) {
    BluetoothDeviceConnection connection = BluetoothConnectionPool.getInstance().getConnection(
        deviceId);
    if (connection != null) {
      connection.readCharacteristic(serviceId, characteristic, callback);
    } else {
      callback.onError(10002, "no device");
    }
  }

  public void notifyCharacteristic(
      String deviceId,
      String serviceId,
      String characteristic,
      boolean notify,
      BluetoothGattCallback callback) {
    BluetoothDeviceConnection connection = BluetoothConnectionPool.getInstance().getConnection(
        deviceId);
    // The notify flag is passed through unchanged, so the pooled connection decides whether
    // notifications are turned on or off.
    if (connection != null) {
      connection.notifyCharacteristic(serviceId, characteristic, notify, callback);
    } else {
      callback.onError(10002, "no device");
    }
  }

  public void addConnectionListener(BluetoothConnectionListener listener) {
    BluetoothConnectionPool.getInstance().addConnectionListener(listener);
  }

  public void close() {
    // Scanning is stopped before the pool closes its connections.
    stopScan();
    BluetoothConnectionPool.getInstance().close();
  }

  public void setStateCallback(BluetoothStateCallback callback) {
    stateCallback = callback;
  }

  public void registerStateReceiver(Context context) {
    // Idempotent: only one receiver is ever registered while the field is set, whatever context a
    // repeat call passes.
    if (stateReceiver == null) {
      stateReceiver = new AdapterStateReceiver();
      context.registerReceiver(stateReceiver,
          new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
  }

  public void unregisterStateReceiver(Context context) {
    if (stateReceiver != null) {
      try {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered
        // with this context; that is swallowed and the field is cleared anyway, so a later
        // register call creates a fresh receiver.
        context.unregisterReceiver(stateReceiver);
      } catch (IllegalArgumentException ignore) {
      }
      stateReceiver = null;
    }
  }

  public List<BluetoothGatt> getConnectedGatts() {
    return BluetoothConnectionPool.getInstance().getConnectedGatts();
  }

  private class AdapterStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // An intent without the extra yields 0, which matches no case handled below and is
        // ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        boolean scanning = isScanning();
        // The callback is read into a local once, so a concurrent setStateCallback cannot clear it
        // between the null check and the call.
        BluetoothStateCallback callback = stateCallback;
        switch (state) {
          case BluetoothAdapter.STATE_ON:
            if (callback != null) {
              // On STATE_ON the scanning flag is the value sampled before the switch.
              callback.onStateChanged(true, scanning);
            }
            break;
          case BluetoothAdapter.STATE_OFF:
            if (scanning) {
              // A running scan is stopped when the adapter turns off, and the callback then
              // reports both flags false.
              stopScan();
            }
            if (callback != null) {
              callback.onStateChanged(false, false);
            }
            break;
          default:
            // Intermediate states such as turning on or off are not reported.
            break;
        }
      }
    }
  }
}
