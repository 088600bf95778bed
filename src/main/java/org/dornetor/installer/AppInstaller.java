/*
 * Contract for installing an app from a file path and for verifying that file; both operations may
 * throw.
 */
package org.dornetor.installer;

import android.content.Context;

import org.brivirel.model.AppInfo;

public interface AppInstaller {
    int install(Context context, AppInfo appInfo, String path) throws Exception;

    boolean verify(Context context, AppInfo appInfo, String path) throws Exception;
}
