/*
 * Answers vendor payment actions with placeholder results. The provider query returns an
 * empty-string response, and a payment request replies through the callback with code 200 and "no
 * such service." while handleAction returns SUCCESS. Other actions get NO_ACTION; both helpers are
 * protected so subclasses can override them.
 */
package org.brivirel.webviewfeature.pay;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

public class VendorPay extends WebFeatureExtension {
    @Override
    protected Response2 handleAction(Request2 request) throws Exception {
        String action = request.getAction();
        if ("getVendorPaymentProvider".equals(action)) {
            return getVendorPaymentProvider(request);
        }
        if ("requestVendorPayment".equals(action)) {
            sendNoSuchService(request);
            return Response2.SUCCESS;
        }
        return Response2.NO_ACTION;
    }

    protected void sendNoSuchService(Request2 request) {
        request.getCallback().callback(new Response2(200, "no such service."));
    }

    protected Response2 getVendorPaymentProvider(Request2 request) {
        return new Response2("");
    }

    @Override
    public String getFeatureName() {
        return "system.vendorpay";
    }
}
