/*
 * Carries one card request (source action, API method name, card package, timeout and extra JSON)
 * plus a listener that receives the dispatched result. Messages are made through
 * CardMessageBuilder, which fills empty defaults, and can be passed between processes as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order: timeout,
 * action, package, extra as JSON text, then method. The listener is never written, so a message
 * rebuilt from a parcel has a null listener until setListener is called.
 */
package com.vivo.card.hybridcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.brivirel.card.api.CardListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片消息体
 */
public class CardMessage implements Parcelable {
    /**
     * 通过action区分消息的来源
     */
    private String action;
    /**
     * api方法名称
     */
    private String method;
    /**
     * 当前卡片的包名
     */
    private String packageName;
    /**
     * 超时时长，默认 30s
     */
    private long timeoutMillis = 30000;
    /**
     * 消息监听器，分发后的结果由此回调
     */
    private CardListener listener;
    /**
     * 消息额外参数
     */
    private JSONObject extra;

    /**
     * Every field stays null except timeoutMillis, which keeps its 30000 default.
     */
    public CardMessage() {

    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    public CardListener getListener() {
        return listener;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public CardMessage(CardMessageBuilder cardMessageBuilder) {
        this.action = cardMessageBuilder.action;
        this.packageName = cardMessageBuilder.packageName;
        this.extra = cardMessageBuilder.extra;
        this.timeoutMillis = cardMessageBuilder.timeoutMillis;
        this.method = cardMessageBuilder.method;
    }

    public static final Parcelable.Creator<CardMessage> CREATOR = new Parcelable.Creator<CardMessage>() {

        @Override
        public CardMessage createFromParcel(Parcel source) {
            return new CardMessage(source);
        }

        @Override
        public CardMessage[] newArray(int size) {
            return new CardMessage[size];
        }

    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later value. An empty extra string comes back as a null extra, not an empty
     * object. Text that fails to parse is logged and also leaves extra null.
     */
    protected CardMessage(Parcel in) {
        this.timeoutMillis = in.readLong();
        this.action = in.readString();
        this.packageName = in.readString();
        String extraString = in.readString();
        if (!TextUtils.isEmpty(extraString)) {
            try {
                this.extra = new JSONObject(extraString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.method = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timeoutMillis);
        dest.writeString(this.action);
        dest.writeString(this.packageName);
        // A parcel can only hold extra as its JSON text, which the reader parses back with new
        // JSONObject.
        dest.writeString(this.extra != null ? this.extra.toString() : "");
        dest.writeString(this.method);
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        String extraString = "";
        if (extra != null) {
            extraString = extra.toString();
        }
        // Neither packageName nor the timeout is included, and a null action or method prints as
        // "null".
        return "CardMessage { action = " +
                action + ",method = " +
                method + ", mExtra = " +
                extraString +
                " }";
    }

    public static class CardMessageBuilder {
        /**
         * 通过action区分消息的来源
         */
        private String action;
        /**
         * api方法名称
         */
        private String method;
        /**
         * 当前卡片的包名
         */
        private String packageName;
        /**
         * 超时时长，默认 30s
         */
        private long timeoutMillis = 30000;
        /**
         * 消息额外参数
         */
        private JSONObject extra;

        /**
         * @param action 调用action
         */
        public CardMessageBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * @param packageName 调用的快应用包名
         */
        public CardMessageBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * @param method 调用的api
         */
        public CardMessageBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * @param timeoutMillis 超时时间，不传默认30s
         */
        public CardMessageBuilder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * @return 构建实体
         */
        public CardMessage build() {
            // Replaces a null action or package with "" and a null extra with an empty JSON
            // object, so a built message never has these three null. Method gets no default and
            // may stay null.
            if (action == null) {
                action = "";
            }
            if (packageName == null) {
                packageName = "";
            }
            if (extra == null) {
                extra = new JSONObject();
            }
            return new CardMessage(this);
        }
    }

}
