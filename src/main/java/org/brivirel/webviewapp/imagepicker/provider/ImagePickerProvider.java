package org.brivirel.webviewapp.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Shares the picker's files (the media it previews, the photos taken for an app) with the apps
 * that show or take them, under the authority getAuthority gives.
 */
public class ImagePickerProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".imagepicker.provider";
    }
}
