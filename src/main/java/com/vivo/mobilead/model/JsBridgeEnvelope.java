/*
 * Builds the JSON messages sent over a JavaScript bridge: an envelope with message type, callback
 * id, event id and a params object, plus small payload classes for callback results, visibility
 * and playback progress. Setters return this so an envelope is filled by chaining, and then toJson
 * assembles it. The enums supply the string or int codes written into the JSON.
 */
package com.vivo.mobilead.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeEnvelope {
    private MessageType type;
    private CallbackResult result;
    private String callbackId;
    private String eventId;

    public JsBridgeEnvelope setType(MessageType type) {
        this.type = type;
        return this;
    }

    public JsBridgeEnvelope setResult(CallbackResult result) {
        this.result = result;
        return this;
    }

    public JsBridgeEnvelope setCallbackId(String callbackId) {
        this.callbackId = callbackId;
        return this;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The enum object is stored as is and written through toString, so CALLBACK serializes
            // as "callback". With Android's JSONObject, a null callbackId or eventId removes its
            // key instead of writing null.
            jsonObject.put("__msg_type", type);
            jsonObject.put("__callback_id", callbackId);
            jsonObject.put("__event_id", eventId);
            // JSONObject.NULL keeps __params present as null when no result is set.
            jsonObject.put("__params", result != null ? result.toJson() : JSONObject.NULL);
            return jsonObject;
        } catch (JSONException e) {
            // Callers get null instead of an exception when a put fails.
            return null;
        }
    }

    public enum MessageType {
        CALLBACK("callback"),
        EVENT("event"),
        CALL("call");

        MessageType(String value) {
            this.value = value;
        }

        private final String value;

        @Override
        public String toString() {
            return value;
        }
    }

    public enum ResultCode {
        Failure(0x000), Success(0x001), Unauthorized(-0x001);

        ResultCode(int code) {
            this.code = code;
        }

        private final int code;

        @Override
        public String toString() {
            // Success is written as the string "1", because the JSON output uses toString and not
            // a number.
            return String.valueOf(code);
        }
    }

    public static class CallbackResult {
        private final ResultCode code;
        private final JSONObject data;

        public CallbackResult(ResultCode code, JSONObject data) {
            this.code = code;
            // A null data becomes an empty object, so __data is always written.
            this.data = (data == null) ? (new JSONObject()) : data;
        }

        public JSONObject toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", code);
                jsonObject.put("__data", data);
                return jsonObject;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static class VisibilityMessage {
        private VisibilityState state;

        public VisibilityMessage(VisibilityState state) {
            this.state = state;
        }

        public JSONObject toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                // Reads the nested enum's private int, so show becomes {"state":1}. A null state
                // throws NullPointerException, which the JSONException catch does not handle.
                jsonObject.put("state", state.value);
                return jsonObject;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static class PlayProgress {
        private PlayState state;
        private long time;

        public PlayProgress(PlayState state, long time) {
            this.state = state;
            this.time = time;
        }

        public JSONObject toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                // The PlayState code goes in as a number, so Complete at time 1500 gives
                // {"state":4,"time":1500}.
                jsonObject.put("state", state.code);
                jsonObject.put("time", time);
                return jsonObject;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public enum VisibilityState {
        hidden(0x000), show(0x001);

        VisibilityState(int value) {
            this.value = value;
        }

        private final int value;
    }

    public enum PlayState {
        Loading(0x000),
        Play(0x001),
        Pause(0x002),
        Error(0x003),
        Complete(0x004);

        PlayState(int code) {
            this.code = code;
        }

        private final int code;
    }
}
