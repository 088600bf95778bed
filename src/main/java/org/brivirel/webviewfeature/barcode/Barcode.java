package org.brivirel.webviewfeature.barcode;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The "system.barcode" feature: scanCode. The platform ships no barcode decoder for its camera,
 * so a scan answers this feature's not-supported error.
 */
public class Barcode extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.barcode";
    protected static final String ACTION_SCAN_CODE = "scanCode";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (ACTION_SCAN_CODE.equals(request.getAction())) {
            return new Response2(Response2.CODE_NOT_SUPPORTED_FEATURE, "barcode scanner not supported");
        }
        return super.invokeInner(request);
    }
}
