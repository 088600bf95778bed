package org.brivirel.vcard.features.channel;

import android.content.Context;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.NativeInstanceRegistry;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.features.channel.core.ChannelConnection;
import org.brivirel.vcard.features.channel.core.ChannelMessage;
import org.brivirel.vcard.features.channel.listener.ChannelListener;
import org.brivirel.vcard.features.channel.signature.SignatureChecker;
import org.brivirel.vcard.render.jsruntime.serialize.JsException;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.render.jsruntime.serialize.SerializedParams;
import org.json.JSONObject;

/**
 * hap.io.MessageChannel of a card: __init__ {package, sign} makes the card's channel instance and
 * opens its ChannelConnection to the native app of that package (sign: the hex of the app's
 * signature, as SignatureChecker reads it). On the instance: send {message: {code, data}} (data a
 * string or an ArrayBuffer), close {code, reason}, and the events onopen, onmessage {message:
 * {code, data}}, onclose {code, reason} and onerror {code, message} (the app is not installed, not
 * signed so, or has no channel service). An event that comes before the card listens to it waits
 * for the card's listener.
 */
public class Channel extends FeatureExtension {
    private static final int CODE_ILLEGAL_ARGUMENT = 202;
    private static final int CODE_NO_INSTANCE = 203;

    @Override
    public String getName() {
        return "hap.io.MessageChannel";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("__init__".equals(action)) {
            JSONObject params = request.getJsonParams();
            String pkg = params == null ? null : params.optString("package", null);
            if (TextUtils.isEmpty(pkg)) {
                return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "no package");
            }
            String sign = params.optString("sign", null);
            Context context = request.getApplicationContext().getContext();
            SignatureChecker checker = sign == null ? new SignatureChecker(context, pkg)
                    : new SignatureChecker(context, pkg, sign);
            Instance instance = new Instance();
            instance.connection = new ChannelConnection(context,
                    request.getApplicationContext().getPackage(), checker, instance);
            JsParams created = NativeInstanceRegistry.getInstance().createInstance(null, instance);
            instance.instanceId = Integer.parseInt(created.getValue("instId"));
            instance.connection.open();
            return new BridgeResponse(created);
        }
        NativeInstanceRegistry.InstanceCallback found =
                NativeInstanceRegistry.getInstance().getInstanceCallback(request.getInstanceId());
        if (!(found instanceof Instance)) {
            return new BridgeResponse(CODE_NO_INSTANCE, "no such channel instance");
        }
        Instance instance = (Instance) found;
        if (action.startsWith("__on")) {
            // __onopen -> onopen
            instance.listen(action.substring(2), request.getCallback());
            return BridgeResponse.NO_RESULT;
        } else if ("close".equals(action)) {
            JSONObject params = request.getJsonParams();
            NativeInstanceRegistry.getInstance().removeInstance(instance.instanceId);
            instance.connection.close(params == null ? 0 : params.optInt("code"),
                    params == null ? "" : params.optString("reason"));
            request.getCallback().callback(BridgeResponse.SUCCESS);
            return BridgeResponse.NO_RESULT;
        } else if (!"send".equals(action)) {
            return BridgeResponse.NO_ACTION;
        }
        SerializedParams params = request.getParams();
        SerializedParams message = params == null ? null : params.getNullableObject("message");
        if (message == null) {
            return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "no message");
        }
        String code = message.getValue("code");
        ChannelMessage sent = new ChannelMessage(
                code == null ? 0 : (int) Double.parseDouble(code), getData(message));
        if (!instance.connection.send(sent)) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the channel is not open");
        }
        request.getCallback().callback(BridgeResponse.SUCCESS);
        return BridgeResponse.NO_RESULT;
    }

    /** The message's data: its text, else the bytes of its ArrayBuffer. */
    private static Object getData(SerializedParams message) throws JsException {
        try {
            return message.getString("data");
        } catch (JsException e) {
            ByteBuffer buffer = message.getArrayBuffer("data").getByteBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
    }

    /** A card's channel: its connection and the card's listeners of its events. */
    static class Instance implements NativeInstanceRegistry.InstanceCallback, ChannelListener {
        ChannelConnection connection;
        int instanceId;
        private final Map<String, BridgeCallback> listeners = new HashMap<>();
        /** Events that came before the card listened to them: {event, response}. */
        private final List<Object[]> pending = new ArrayList<>();

        @Override
        public String getName() {
            return "hap.io.MessageChannel";
        }

        @Override
        public void dispose() {
            connection.close(0, "");
        }

        synchronized void listen(String event, BridgeCallback callback) {
            listeners.put(event, callback);
            Iterator<Object[]> iterator = pending.iterator();
            while (iterator.hasNext()) {
                Object[] fired = iterator.next();
                if (event.equals(fired[0])) {
                    iterator.remove();
                    callback.callback((BridgeResponse) fired[1]);
                }
            }
        }

        private synchronized void fire(String event, SerializedParams content) {
            BridgeResponse response = new BridgeResponse(content);
            BridgeCallback callback = listeners.get(event);
            if (callback == null) {
                pending.add(new Object[] {event, response});
            } else {
                callback.callback(response);
            }
        }

        @Override
        public void onOpen(ChannelConnection connection) {
            fire("onopen", new JsParams());
        }

        @Override
        public void onFail(ChannelConnection connection, int code, String message) {
            fire("onerror", new JsParams().put("code", code).put("message", message));
        }

        @Override
        public void onMessage(ChannelConnection connection, ChannelMessage message) {
            SerializedParams received = new JsParams().put("code", message.code).put("data",
                    message.data instanceof byte[] ? new ArrayBuffer((byte[]) message.data)
                            : message.data);
            fire("onmessage", new JsParams().put("message", received));
        }

        @Override
        public void onClose(ChannelConnection connection, int code, String reason) {
            fire("onclose", new JsParams().put("code", code).put("reason", reason));
        }
    }
}
