package org.brivirel.distribution;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a launch shows of an app before its package is in: the package name (c), the app's name
 * (d) and its icon url (e). It crosses processes as a Parcel.
 */
public class h extends DistributionInfo implements Parcelable {
    private String initialTitle;
    private String iconUrl;

    public h() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public h(Parcel parcel) {
        packageName = parcel.readString();
        initialTitle = parcel.readString();
        iconUrl = parcel.readString();
    }

    public String c() {
        return packageName;
    }

    public String d() {
        return initialTitle;
    }

    public String e() {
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
