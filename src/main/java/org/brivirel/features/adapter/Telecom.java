/*
 * Answers the telecom feature's 5G-device and 5G-switch queries by delegating to DeviceHandler;
 * the switch check passes the request host's activity.
 */
package org.brivirel.features.adapter;

import org.brivirel.bridge.Request2;

import com.vivo.hybrid.privately.bridge.DeviceHandler;

public class Telecom extends org.brivirel.features.Telecom {
    @Override
    protected boolean isFiveGDevice(Request2 request) {
        return DeviceHandler.is5GDevice();
    }

    @Override
    protected boolean isFiveGSwitchOpened(Request2 request) {
        return DeviceHandler.isFiveGSwitchOpened(request.getHost().getActivity());
    }
}
