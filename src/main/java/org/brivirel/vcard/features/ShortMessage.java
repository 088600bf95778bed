package org.brivirel.vcard.features;

import android.telephony.SmsManager;
import android.text.TextUtils;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.sms of a card: readSafely is the platform's ShortMessage feature's (the next message
 * with the card's verification code); send {address, content} sends a text message through the
 * device's SmsManager.
 */
public class ShortMessage extends HandOnFeature {

    public ShortMessage() {
        super(new com.vivo.hybrid.ShortMessage());
    }

    @Override
    public String getName() {
        return "system.sms";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if (!"send".equals(request.getAction())) {
            return super.invoke(request);
        }
        JSONObject params = request.getJsonParams();
        String address = params == null ? null : params.optString("address");
        String content = params == null ? null : params.optString("content");
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(content)) {
            return new BridgeResponse(202, "address and content are required");
        }
        SmsManager.getDefault().sendMultipartTextMessage(address, null,
                SmsManager.getDefault().divideMessage(content), null, null);
        request.getCallback().callback(BridgeResponse.SUCCESS);
        return BridgeResponse.NO_RESULT;
    }
}
