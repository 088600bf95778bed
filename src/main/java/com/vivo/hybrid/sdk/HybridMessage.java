/*
 * Carries a message code, text data, a sender channel id, a JSON "extra" object and a byte size,
 * and converts it to and from JSON text. Instances come only from Builder.build(), which replaces
 * null data, channel id and extra with empty values. toJsonString() and fromJsonString() use the
 * same five keys, so a message built here can be written out and read back.
 */
package com.vivo.hybrid.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.LogUtils;

public class HybridMessage {

    private static String TAG = "HybridMessage";
    private static String KEY_CODE = "code";
    private static String KEY_DATA = "data";
    private static String KEY_SOURCE_CHANNEL_ID = "sourceChannelId";
    private static String KEY_EXTRA = "extra";
    private static String KEY_SIZE = "size";

    private int code;
    private String data;
    private String sourceChannelId;
    private JSONObject extra;
    /**
     * Estimated by the constructor when the builder passes 0.
     */
    private long size = 0;

    private HybridMessage(Builder builder) {
        this.code = builder.code;
        this.data = builder.data;
        this.sourceChannelId = builder.sourceChannelId;
        this.extra = builder.extra;
        // A builder size of 0 means "not given". The size is then the platform-default byte length
        // of data plus that of extra's JSON text, each doubled. For example, data "abc" and extra
        // {} give 3*2 + 2*2 = 10. Any non-zero builder size, negative included, is kept as is.
        if (builder.size == 0) {
            if (!TextUtils.isEmpty(data)) {
                this.size = data.getBytes().length * 2;
            }
            if (extra != null) {
                this.size += extra.toString().getBytes().length * 2;
            }
        } else {
            this.size = builder.size;
        }
    }

    /**
     * 获取消息类型
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 获取消息内容
     */
    public String getData() {
        return this.data;
    }

    /**
     * 获取我的消息通道ID
     */
    public String getSourceChannelId() {
        return this.sourceChannelId;
    }

    /**
     * 获取附加参数
     */
    public JSONObject getExtra() {
        return this.extra;
    }

    /**
     * 内容大小（byte）
     */
    public long getSize() {
        return this.size;
    }

    /**
     * 更新发送方sourceChannelId字段
     */
    public void setSourceChannelId(String sourceChannelId) {
        // The only mutator after build; it rewrites the sender field in place.
        this.sourceChannelId = sourceChannelId;
    }

    public static HybridMessage fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            LogUtils.debug(TAG, "fromJsonString error : json is empty.");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Extra must be present as JSON object text; toJsonString() writes it as an object,
            // and optString returns that object's text. If the key is absent, the empty text fails
            // to parse and the method returns null.
            JSONObject extra = new JSONObject(jsonObject.optString(KEY_EXTRA));
            return new Builder(jsonObject.optInt(KEY_CODE))
                    .data(jsonObject.optString(KEY_DATA))
                    .sourceChannelId(jsonObject.optString(KEY_SOURCE_CHANNEL_ID))
                    .extra(extra)
                    .size(jsonObject.optLong(KEY_SIZE))
                    .build();
        } catch (Exception ae) {
            Log.e(TAG, "Fail from Json to HybridMessage ", ae);
        }
        return null;
    }

    public String toJsonString() {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_CODE, this.code);
            result.put(KEY_DATA, this.data);
            result.put(KEY_SOURCE_CHANNEL_ID, this.sourceChannelId);
            result.put(KEY_EXTRA, this.extra);
            result.put(KEY_SIZE, this.size);
        } catch (JSONException ae) {
            // On a JSONException, the keys already put are still returned.
            Log.e(TAG, "HybridMessage toJsonString fail ", ae);
        }
        return result.toString();
    }

    public static class Builder {

        private int code;
        private String data;
        private String sourceChannelId;
        private JSONObject extra;
        private long size;

        /**
         * 构造函数
         *
         * @param code 消息类型
         */
        public Builder(int code) {
            this.code = code;
        }

        /**
         * 设置消息体.
         * @param data 消息体
         */
        public Builder data(String data) {
            this.data = data;
            return this;
        }

        /**
         * 设置发送端id
         */
        public Builder sourceChannelId(String sourceChannelId) {
            this.sourceChannelId = sourceChannelId;
            return this;
        }

        /**
         * 设置附加字段
         *
         * @param extra 必须是JSONObject类型，内部数据按照实际业务填写。
         */
        public Builder extra(JSONObject extra) {
            // Null becomes an empty object here, so build() needs its own null check only when
            // extra() was never called.
            this.extra = (extra == null) ? new JSONObject() : extra;
            return this;
        }

        /**
         * 设置消息体大小。
         */
        public Builder size(long size) {
            this.size = size;
            return this;
        }

        /**
         * build 一个消息体.
         */
        public HybridMessage build() {
            // build() writes these defaults back into the builder's own fields, so a reused
            // builder keeps them.
            if (data == null) {
                data = "";
            } else {
                LogUtils.debug(TAG, "data is not null");
            }
            if (sourceChannelId == null) {
                sourceChannelId = "";
            } else {
                LogUtils.debug(TAG, "sourceChannelId is not null");
            }
            if (extra == null) {
                extra = new JSONObject();
            } else {
                LogUtils.debug(TAG, "extra is not null");
            }
            return new HybridMessage(this);
        }
    }
}
