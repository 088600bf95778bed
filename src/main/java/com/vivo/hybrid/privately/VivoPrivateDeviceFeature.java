/*
 * Serves the "vivo.device" feature by mapping action strings to device queries. Most of them go to
 * DeviceHandler, and "getTelecomOperator" goes to SimOperatorHandler. "getOAID" is answered inside
 * this class through DeviceInfo. Every request reaches this switch only after the inherited
 * platform signature check, and dispatch returns a success Response regardless of action.
 */
package com.vivo.hybrid.privately;

import android.content.Context;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.privately.bridge.DeviceHandler;
import com.vivo.hybrid.privately.bridge.SimOperatorHandler;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoPrivateDeviceFeature extends VivoPrivateAbstractFeature {

    private static String TAG = VivoPrivateDeviceFeature.class.getSimpleName();

    @Override
    public String featureName() {
        return "vivo.device";
    }

    @Override
    public Response dispatch(Request request) throws Exception {
        switch (request.action()) {
            case "getSystemElapsedRealtime":
                DeviceHandler.getElapsedRealtime(request);
                break;
            // Action strings and handler names differ here: "getEmmcId" calls getDeviceFingerprint
            // and "getUfsId" calls DeviceHandler.getOaid.
            case "getEmmcId":
                DeviceHandler.getDeviceFingerprint(request);
                break;
            case "getUfsId":
                DeviceHandler.getOaid(request);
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
                DeviceHandler.get5GDevice(request);
                break;
            case "is5GSwitchOpened":
                DeviceHandler.getFiveGSwitchState(request);
                break;
            case "isTrue5G":
                DeviceHandler.getNrState(request);
                break;
            // A separate path from "getUfsId": this action is served by the local getOaid below,
            // through DeviceInfo.getOaid.
            case "getOAID":
                getOaid(request);
                break;
            case "getTelecomOperator":
                SimOperatorHandler.getSimOperator(request);
                break;
            // Unknown actions reach no handler and still return success.
            default:
                break;
        }
        return new Response(Response.SUCCESS);
    }

    /**
     * 获取OAID
     */
    public void getOaid(Request request) throws JSONException {
        // Uses the hosting activity's application context. The reply is {"oaid": value}, sent
        // through the callback, while dispatch still returns its own success Response.
        final Context context = request.hybridManager().getActivity().getApplicationContext();
        JSONObject result = new JSONObject();
        result.put("oaid", DeviceInfo.getOaid(context));
        request.callback().answer(new Response(result));
    }
}
