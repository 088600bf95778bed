/*
 * Records which ad events have been reported for one request: show, click, failure, feedback and
 * close. It also holds a render type and a download-install subscription value, and it travels
 * between Android components as a Parcelable. Callers flip flags through the setters after each
 * report and check show, click and close through the boolean getters. The Parcel constructor,
 * reached through CREATOR, rebuilds an instance on the receiving side.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdReportState implements Parcelable {

    private String mRequestID;
    private boolean isReportShow = false;
    private boolean isReportClick = false;
    private boolean isReportFailre = false;
    private boolean isReportFeedback = false;
    private boolean isReportClose = false;
    /**
     * Defaults to 1 until setRenderType changes it.
     */
    private int renderType = 1;
    /**
     * Held as an int rather than a boolean: setDldInstallSubscribed writes 1 or 0, and
     * getDldInstallSubscribed returns the int unchanged.
     */
    private int isDldInstallSubscribed = 0;

    public void setRequestID(String requestID) {
        mRequestID = requestID;
    }

    public void setReportClick(boolean reportClick) {
        isReportClick = reportClick;
    }

    public String getRequestID() {
        return mRequestID;
    }

    public boolean isReportClick() {
        return isReportClick;
    }

    public void setReportShow(boolean reportShow) {
        isReportShow = reportShow;
    }

    public boolean isReportShow() {
        return isReportShow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mRequestID);
        // Each boolean here is packed as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isReportShow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReportClick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReportFailre ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReportFeedback ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isReportClose ? 1 : 0);
        dest.writeInt(this.renderType);
        dest.writeInt(isDldInstallSubscribed);
    }

    public AdReportState() {
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setReportClose(boolean close) {
        isReportClose = close;
    }

    public void setReportFeedback(boolean feedback) {
        isReportFeedback = feedback;
    }

    public boolean isReportClose() {
        return isReportClose;
    }
    
    public int getDldInstallSubscribed(){
    	return isDldInstallSubscribed;
    }
    
    /**
     * Maps true to 1 and false to 0, so after this call the getter returns only one of those two
     * values.
     */
    public void setDldInstallSubscribed(boolean isfirst){
    	isDldInstallSubscribed = isfirst ? 1 : 0;
    }

    /**
     * Used by CREATOR to rebuild an instance; any nonzero byte read for a flag counts as true.
     */
    protected AdReportState(Parcel in) {
        this.mRequestID = in.readString();
        this.isReportShow = in.readByte() != 0;
        this.isReportClick = in.readByte() != 0;
        this.isReportFailre = in.readByte() != 0;
        this.isReportFeedback = in.readByte() != 0;
        this.isReportClose = in.readByte() != 0;
        this.renderType = in.readInt();
        this.isDldInstallSubscribed = in.readInt();
    }

    /**
     * Lets Android recreate instances from a Parcel and allocate typed arrays when it unmarshals
     * arrays of this type.
     */
    public static final Creator<AdReportState> CREATOR = new Creator<AdReportState>() {
        @Override
        public AdReportState createFromParcel(Parcel source) {
            return new AdReportState(source);
        }

        @Override
        public AdReportState[] newArray(int size) {
            return new AdReportState[size];
        }
    };
}
