/*
 * Finds the index.js of a non-standalone subpackage whose path pattern matches a page path, reads
 * its text through the app's resource manager and remembers which subpackage names were requested.
 * The recorder is a process-wide singleton built with double-checked locking. getSubPackageIndexJs
 * adds each name it resolves to the shared set that isRecorded queries.
 */
package org.brivirel.webviewapp.subpackage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.brivirel.common.utils.FileUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.brivirel.runtime.HapEngine;

public class SubPackageRecorder {
    /**
     * volatile so a thread passing the unlocked first check sees a fully constructed instance.
     */
    private static volatile SubPackageRecorder instance;

    /**
     * Names of subpackages whose index.js was requested; duplicates collapse into one entry.
     */
    private HashSet<String> packages = new HashSet<>();

    private SubPackageRecorder() {
    }

    public static SubPackageRecorder getInstance() {
        if (instance == null) {
            synchronized (SubPackageRecorder.class) {
                if (instance == null) {
                    instance = new SubPackageRecorder();
                    return instance;
                }
            }
        }
        return instance;
    }

    public void recordPackage(String packageName) {
        packages.add(packageName);
    }

    public boolean isRecorded(String packageName) {
        return packages.contains(packageName) ? true : false;
    }

    public String getSubPackageIndexJs(Context context, String appName, String path) {
        String packageJs = null;

        AppInfo appInfo = AppInfo.getInstalled(context, appName);
        if (appInfo != null) {
            List<AppInstallType> packageList = appInfo.getSubpackages();
            // Only the first subpackage whose matchesPath accepts the path is used; a standalone
            // match ends the search with null instead of trying later entries.
            for (int i = 0; i < packageList.size(); ++i) {
                AppInstallType pack = packageList.get(i);
                if (packageList.get(i).matchesPath(path)) {
                    if (!packageList.get(i).isStandalone()) {
                        String js = pack.getResource();
                        // Adds index.js without doubling the slash: "sub" and "sub/" both give
                        // "sub/index.js".
                        if (js.endsWith("/")) {
                            js += "index.js";
                        } else {
                            js += "/index.js";
                        }

                        Uri uri = HapEngine.getInstance(appInfo.getPackage()).getResourceManager().getResource(js);
                        try {
                            // On IOException packageJs stays null, and the method still records
                            // the name and returns null.
                            packageJs = FileUtils2.readUri(context, uri);
                        } catch (IOException e) {
                            Log.e("SubPackageRecorder", "packageJs IO failed.", e);
                        }

                        // The name is recorded whether or not the read worked, so isRecorded
                        // returns true after a failed load too.
                        SubPackageRecorder.getInstance().recordPackage(pack.getName());
                        if (packageJs == null) {
                            Log.e("SubPackageRecorder", "packageJs is null: path = " + uri.getPath());
                            return packageJs;
                        } else {
                            return packageJs;
                        }
                    }
                    break;
                }
            }
        } else {
            Log.e("SubPackageRecorder", "getSubPackageIndexJs appInfo is null.");
        }
        // Null when the app is not installed, no subpackage matches or the match is standalone.
        return packageJs;
    }
}
