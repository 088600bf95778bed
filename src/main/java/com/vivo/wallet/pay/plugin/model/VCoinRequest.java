package com.vivo.wallet.pay.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;

/**
 * A V-coin recharge; its url is the page the recharge returns to.
 */
public class VCoinRequest extends AbstractPayRequest implements Parcelable {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void checkParamValid() throws ErrorVivoWalletAppException {
        super.checkParamValid();
        if (TextUtils.isEmpty(appId)) {
            throw new ErrorVivoWalletAppException("appId can not be empty");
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

    public static final Creator<VCoinRequest> CREATOR = new OpenPayRequest.JsonCreator<>(VCoinRequest.class);
}
