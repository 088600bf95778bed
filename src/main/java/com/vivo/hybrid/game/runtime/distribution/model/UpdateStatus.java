/*
 * Carries a package's update state as three integer codes, passed between processes as a
 * Parcelable and serialized to JSON. The shorter constructors chain into the full one and fill a
 * default for each missing code, and the parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.vivo.hybrid.game.runtime.distribution.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus implements Parcelable {
    /**
     * CREATOR rebuilds instances through the protected Parcel constructor, as the Parcelable
     * contract requires for unparceling.
     */
    public static final Parcelable.Creator<UpdateStatus> CREATOR = new Parcelable.Creator<UpdateStatus>() {
        public UpdateStatus createFromParcel(Parcel parcel) {
            return new UpdateStatus(parcel);
        }

        public UpdateStatus[] newArray(int size) {
            return new UpdateStatus[size];
        }
    };

    private String mPackage;
    private int mHasUpdate;
    private int mApplyUpdate;
    private int mApplyUpdateInstall;
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_HAS_UPDATE = "hasUpdate";
    private static final String KEY_APPLY_UPDATE = "applyUpdate";
    private static final String KEY_APPLY_UPDATE_INSTALL = "applyUpdateInstall";

    public UpdateStatus(String pkg, int hasUpdate, int applyUpdate, int applyUpdateInstall) {
        mPackage = pkg;
        mHasUpdate = hasUpdate;
        mApplyUpdate = applyUpdate;
        mApplyUpdateInstall = applyUpdateInstall;
    }

    public UpdateStatus(String pkg, int hasUpdate, int applyUpdate) {
        // Defaults: applyUpdateInstall is 40 here, applyUpdate 30 from the two-argument form and
        // hasUpdate 20 from the one-argument form, so new UpdateStatus("p") yields ("p", 20, 30,
        // 40).
        this(pkg, hasUpdate, applyUpdate, 40);
    }

    public UpdateStatus(String pkg, int hasUpdate) {
        this(pkg, hasUpdate, 30);
    }

    public UpdateStatus(String pkg) {
        this(pkg, 20);
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String pkgName) {
        mPackage = pkgName;
    }

    public int getHasUpdate() {
        return mHasUpdate;
    }

    public void setHasUpdate(int hasUpdate) {
        mHasUpdate = hasUpdate;
    }

    public int getApplyUpdate() {
        return mApplyUpdate;
    }

    public void setApplyUpdate(int applyUpdate) {
        mApplyUpdate = applyUpdate;
    }

    public int getApplyUpdateInstall() {
        return mApplyUpdateInstall;
    }

    public void setApplyUpdateInstall(int applyUpdateInstall) {
        mApplyUpdateInstall = applyUpdateInstall;
    }

    public String toString() {
        return "UpdateStatus{mPackage=\'" + mPackage + '\'' + ", mHasUpdate=" + mHasUpdate + ", mApplyUpdate=" + mApplyUpdate + ", mApplyUpdateInstall=" + mApplyUpdateInstall + '}';
    }

    /**
     * The keys are written as literals with the same text as the KEY_ constants; a JSONException
     * from put propagates to the caller.
     */
    public String toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("package", mPackage);
        result.put("hasUpdate", mHasUpdate);
        result.put("applyUpdate", mApplyUpdate);
        result.put("applyUpdateInstall", mApplyUpdateInstall);
        return result.toString();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order package, hasUpdate, applyUpdate, applyUpdateInstall must match the reads in
     * the Parcel constructor; changing one side alone scrambles the fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackage);
        dest.writeInt(mHasUpdate);
        dest.writeInt(mApplyUpdate);
        dest.writeInt(mApplyUpdateInstall);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected UpdateStatus(Parcel in) {
        mPackage = in.readString();
        mHasUpdate = in.readInt();
        mApplyUpdate = in.readInt();
        mApplyUpdateInstall = in.readInt();
    }
}
