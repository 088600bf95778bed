package org.brivirel.distribution;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a launch shows of an app before its package is in: the package name, the app's name and its
 * icon url. It crosses processes as a Parcel; h gives the same under its short names.
 */
public class PreviewInfo extends DistributionInfo implements Parcelable {
    protected String initialTitle;
    protected String iconUrl;

    public PreviewInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public PreviewInfo(Parcel parcel) {
        packageName = parcel.readString();
        initialTitle = parcel.readString();
        iconUrl = parcel.readString();
    }

    public String getName() {
        return initialTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setInitialTitle(String initialTitle) {
        this.initialTitle = initialTitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(initialTitle);
        out.writeString(iconUrl);
    }

    @Override
    public String toString() {
        return "PreviewInfo(mPackageName=" + packageName + ",mInitialTitle=" + initialTitle
                + ",mIconUrl=" + iconUrl + ")";
    }
}
