package com.vivo.wallet.pay.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;

/**
 * An open-platform pay request: the merchant's signed bizContent. Parcelled as its JSON, the form
 * the wallet app is handed too.
 */
public class OpenPayRequest extends AbstractPayRequest implements IOpenPayRequest, Parcelable {
    protected String version;
    protected String appId;
    protected String signType;
    protected String timestamp;
    protected String method;
    protected String bizContent;
    protected String sign;

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    @Override
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void checkParamValid() throws ErrorVivoWalletAppException {
        super.checkParamValid();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(bizContent) || TextUtils.isEmpty(sign)) {
            throw new ErrorVivoWalletAppException("appId, bizContent and sign can not be empty");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<OpenPayRequest> CREATOR = new JsonCreator<>(OpenPayRequest.class);

    /**
     * Reads a request back from the JSON writeToParcel wrote.
     */
    static class JsonCreator<T> implements Creator<T> {
        private final Class<T> type;

        JsonCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), type);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
