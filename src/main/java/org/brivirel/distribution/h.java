package org.brivirel.distribution;

import android.os.Parcel;

/** PreviewInfo under its short names: the package name (c), the app's name (d) and its icon url (e). */
public class h extends PreviewInfo {

    public h() {
    }

    public h(Parcel parcel) {
        super(parcel);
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
}
