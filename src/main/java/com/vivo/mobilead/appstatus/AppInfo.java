/*
 * Immutable record of an app-promoting ad. It holds the identifiers the status reports need
 * (request, position, callback and ad ids, report type, render type, token, DSP id) plus the
 * promoted app's id, name and package. It is built from an ad item by from, read by the status
 * monitor and manager through the package-private getters, and can be passed between Android
 * components as a Parcelable.
 */
package com.vivo.mobilead.appstatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;

public class AppInfo implements Parcelable {
    private final String requestId;
    private final String positionId;
    private final String callbackId;
    private final String adReportType;
    private final int renderType;
    private final String token;//广告token
    private final String adId;
    private final int dspId;
    /**
     * Always 0L when built by from. queryAppState looks the app up in the provider's JSON under
     * this id's string form.
     */
    private final long appId;

    private final String appName;
    private final String appPackage;

    public AppInfo(String requestId, String positionId, String callbackId, String adReportType, int renderType, String token, String adId, int dspId, long appId, String appName, String appPackage) {
        this.requestId = requestId;
        this.positionId = positionId;
        this.callbackId = callbackId;
        this.adReportType = adReportType;
        this.renderType = renderType;
        this.token = token;
        this.adId = adId;
        this.dspId = dspId;
        this.appId = appId;
        this.appName = appName;
        this.appPackage = appPackage;
    }

    /**
     * The app an app ad promotes, as the download status callbacks tell it; null for an ad that
     * promotes no app.
     */
    public static AppInfo from(AdItem2 adItem) {
        // A null adItem and an ad with no app material both give null, which makes
        // registerStatusTracking skip the ad.
        AdMaterial2 app = adItem == null ? null : adItem.getAppInfo();
        if (app == null) {
            return null;
        }
        // The ad type is kept as its decimal string, so type 2 becomes "2"; the app id is set to
        // 0L.
        return new AppInfo(adItem.getRequestId(), adItem.getPositionId(), adItem.getStatusCallbackId(),
                String.valueOf(adItem.getAdType()), adItem.getRenderType(), adItem.getToken(), adItem.getAdId(),
                adItem.getDspId(), 0L, app.getName(), app.getAppPackage());
    }

    public String getRequestId() {
        return requestId;
    }

    String getAdId() {
        return adId;
    }

    String getAdReportType() {
        return adReportType;
    }

    long getAppId() {
        return appId;
    }

    int getDspId() {
        return dspId;
    }

    String getPositionId() {
        return positionId;
    }

    int getRenderType() {
        return renderType;
    }

    String getToken() {
        return token;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in AppInfo(Parcel) exactly. Adding, removing or
        // reordering a field on one side only shifts every later value.
        dest.writeString(requestId);
        dest.writeString(positionId);
        dest.writeString(callbackId);
        dest.writeString(adReportType);
        dest.writeInt(renderType);
        dest.writeString(token);
        dest.writeString(adId);
        dest.writeInt(dspId);
        dest.writeLong(appId);
        dest.writeString(appName);
        dest.writeString(appPackage);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild AppInfo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Reads the fields back in the same order writeToParcel wrote them; the int and long fields
     * depend on that order just as the strings do.
     */
    public AppInfo(Parcel dest) {
        requestId = dest.readString();
        positionId = dest.readString();
        callbackId = dest.readString();
        adReportType = dest.readString();
        renderType = dest.readInt();
        token = dest.readString();
        adId = dest.readString();
        dspId = dest.readInt();
        appId = dest.readLong();
        appName = dest.readString();
        appPackage = dest.readString();
    }

}
