package org.brivirel.vcard.features.bluetooth;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;

/**
 * system.bluetooth of a card: each action is the web-view Bluetooth feature's of the same job
 * (openAdapter its openBluetoothAdapter, getDevices its getBluetoothDevices, the BLE calls their
 * own names ...), values as hex text. The web-view feature keeps every listener it is given, so
 * each card event is given to it once and a later assignment only takes its answers.
 */
public class Bluetooth extends HandOnFeature {
    private static final Map<String, String> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("openAdapter", "openBluetoothAdapter");
        ACTIONS.put("closeAdapter", "closeBluetoothAdapter");
        ACTIONS.put("startDevicesDiscovery", "startBluetoothDevicesDiscovery");
        ACTIONS.put("stopDevicesDiscovery", "stopBluetoothDevicesDiscovery");
        ACTIONS.put("getDevices", "getBluetoothDevices");
        ACTIONS.put("getAdapterState", "getBluetoothAdapterState");
        ACTIONS.put("getConnectedDevices", "getConnectedBluetoothDevices");
        ACTIONS.put("__ondevicefound", "onBluetoothDeviceFound");
        ACTIONS.put("__onadapterstatechange", "onBluetoothAdapterStateChange");
        ACTIONS.put("__onblecharacteristicvaluechange", "onBLECharacteristicValueChange");
        ACTIONS.put("__onbleconnectionstatechange", "onBLEConnectionStateChange");
    }

    private final Map<String, RequestContext> events = new HashMap<>();

    public Bluetooth() {
        super(new org.brivirel.webviewfeature.bluetooth.Bluetooth());
    }

    @Override
    public String getName() {
        return "system.bluetooth";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = ACTIONS.get(request.getAction());
        return action == null ? request.getAction() : action;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if (action.startsWith("__on")) {
            synchronized (events) {
                RequestContext listening = events.get(action);
                if (listening != null) {
                    listening.setCallback(request.getCallback());
                    return BridgeResponse.NO_RESULT;
                }
                events.put(action, request);
            }
        }
        return super.invoke(request);
    }
}
