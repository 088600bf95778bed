package com.vivo.wallet.pay.plugin.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;

import java.util.List;

/**
 * A query of the discounts for one product (bizContent), or for several (requestList), made by the
 * calling app (pkgName, appVerCode).
 */
public class PayDiscountRequest extends AbstractPayRequest implements Parcelable {
    private String bizContent;
    private String pkgName;
    private String appVerCode;
    private boolean isInitRequest;
    private List<PayDiscountRequest> requestList;

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(String appVerCode) {
        this.appVerCode = appVerCode;
    }

    public boolean isInitRequest() {
        return isInitRequest;
    }

    public void setIsInitRequest(boolean isInitRequest) {
        this.isInitRequest = isInitRequest;
    }

    public List<PayDiscountRequest> getRequestList() {
        return requestList;
    }

    public void setRequestList(List<PayDiscountRequest> requestList) {
        this.requestList = requestList;
    }

    /**
     * Fills the package name and version code of the calling app.
     */
    public void initPackageInfo(Context context) {
        pkgName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            appVerCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.e("PayDiscountRequest", "initPackageInfo: " + e.getMessage());
        }
    }

    @Override
    public void checkParamValid() throws ErrorVivoWalletAppException {
        if (TextUtils.isEmpty(pkgName)) {
            throw new ErrorVivoWalletAppException("pkgName can not be empty");
        }
        if (TextUtils.isEmpty(bizContent) && (requestList == null || requestList.isEmpty())) {
            throw new ErrorVivoWalletAppException("bizContent can not be empty");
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

    public static final Creator<PayDiscountRequest> CREATOR = new OpenPayRequest.JsonCreator<>(PayDiscountRequest.class);
}
