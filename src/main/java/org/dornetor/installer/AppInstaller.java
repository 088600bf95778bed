package org.dornetor.installer;

import android.content.Context;

import org.brivirel.model.AppInfo2;

/**
 * Contract for installing, and separately checking, the package file at path.
 */
public interface AppInstaller {
    int install(Context context, AppInfo2 appInfo, String path) throws Exception;

    boolean verify(Context context, AppInfo2 appInfo, String path) throws Exception;
}
