/*
 * Routes device-information actions after the inherited permission check: ten go to DeviceHandler
 * and getTelecomOperator goes to SimCardHandler, so the operator query lives in this entry even
 * though its handler is separate.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.DeviceHandler;
import org.dornetor.vivo.privately.handlers.SimCardHandler;

/**
 * device entry.
 */
public class VivoPrivateDeviceFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateDeviceFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // The action strings here are not always the handler method names, for example
        // getSystemElapsedRealtime calls getElapsedRealtime and getVAID calls getVaid, so a new
        // action needs its own explicit case rather than relying on a naming pattern.
        switch (action) {
            case "getSystemElapsedRealtime":
                DeviceHandler.getElapsedRealtime(request);
                break;
            case "getEmmcId":
                DeviceHandler.getEmmcId(request);
                break;
            case "getUfsId":
                DeviceHandler.getUfsId(request);
                break;
            case "getVAID":
                DeviceHandler.getVaid(request);
                break;
            case "getAAID":
                DeviceHandler.getAaid(request);
                break;
            case "getImei":
                DeviceHandler.getImei(request);
                break;
            case "getEngineVersion":
                DeviceHandler.getEngineVersion(request);
                break;
            case "is5GDevice":
                DeviceHandler.is5GDevice(request);
                break;
            case "is5GSwitchOpened":
                DeviceHandler.is5GSwitchOpened(request);
                break;
            case "isTrue5G":
                DeviceHandler.isTrue5G(request);
                break;
            // VivoPrivateFeature routes this action the same way, so a change to this mapping
            // should be made in both places.
            case "getTelecomOperator":
                SimCardHandler.getSimOperator(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.device";
    }
}
