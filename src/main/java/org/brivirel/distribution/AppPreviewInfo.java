package org.brivirel.distribution;

import android.os.Parcel;

/** The PreviewInfo of an app that the launcher shows while the app loads. */
public class AppPreviewInfo extends PreviewInfo {

    public AppPreviewInfo() {
    }

    public AppPreviewInfo(Parcel parcel) {
        super(parcel);
    }
}
