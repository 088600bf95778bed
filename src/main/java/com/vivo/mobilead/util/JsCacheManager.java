/*
 * Keeps downloaded JS files in a "js" folder under the app cache directory, one file per position
 * id and hashed URL. downloadJsIfMissing fetches a file in the background only when its path does
 * not exist yet; readJs returns the text of that file, or of the first file in the folder when it
 * is absent. Every lookup builds the path with getJsFilePath, so callers must pass the same URL
 * and position id used for the download.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdException;
import com.vivo.ad.mobilead.Callback2;
import com.vivo.ad.mobilead.HttpRequestExecutor;
import com.vivo.ad.mobilead.JsRequest;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.hybrid.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class JsCacheManager {

    public static void downloadJsIfMissing(final Context context, final String jsUrl, final String posId, final Callback2 callback) {
        // Missing arguments or an existing file end the call before any request is made.
        if (context == null || TextUtils.isEmpty(jsUrl) || TextUtils.isEmpty(posId) || isJsCached(context, jsUrl, posId)) {
            return;
        }
        TaskExecutor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                // Runs on a TaskExecutor thread; an AdException from the request is swallowed
                // here.
                try {
                    JsRequest req = new JsRequest(context, jsUrl, posId, callback);
                    new HttpRequestExecutor(req).doRequest();
                } catch (AdException e) {
                }
                return null;
            }
        });
    }

    public static String getFirstCachedJsPath(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getCacheDir().getAbsolutePath());
        buffer.append(File.separator);
        buffer.append("js");
        buffer.append(File.separator);

        File file = new File(buffer.toString());
        if (file.exists() && file.isDirectory()) {
            // listFiles order is not defined, so "first" may be any entry, including a
            // subdirectory, which findCachedJs then rejects with isFile.
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                return files[0].getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * find exist js, if not, return the first js in dir
     */
    private static String findCachedJs(Context context, String jsUrl, String posId) {
        String jsFilePath = getJsFilePath(context, jsUrl, posId);
        // Empty only when an argument is missing; then no fallback is tried either.
        if (!TextUtils.isEmpty(jsFilePath)) {
            File existJsFile = new File(jsFilePath);
            if (existJsFile.exists() && existJsFile.isFile()) {
                return jsFilePath;
            }
            // Fallback: a JS file cached for another position or URL.
            String firstJsFilePath = getFirstCachedJsPath(context);
            if (!TextUtils.isEmpty(firstJsFilePath)) {
                File firstJsFile = new File(firstJsFilePath);
                if (firstJsFile.exists() && firstJsFile.isFile()) {
                    return firstJsFilePath;
                }
            }
        }
        return "";
    }

    public static boolean isJsCached(Context context, String jsUrl, String posId) {
        String jsFilePath = getJsFilePath(context, jsUrl, posId);
        if (!TextUtils.isEmpty(jsFilePath)) {
            // exists is also true when a directory sits at that path.
            return new File(jsFilePath).exists();
        }
        return false;
    }

    public static boolean createJsDir(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getCacheDir().getAbsolutePath());
        buffer.append(File.separator);
        buffer.append("js");
        buffer.append(File.separator);

        File file = new File(buffer.toString());
        // Returns false when the folder already exists, so false does not mean it is missing.
        if (file.exists()) {
            return false;
        }
        // mkdir creates only the last level; the cache directory itself must already exist.
        return file.mkdir();
    }

    public static String getJsFilePath(Context context, String jsUrl, String posId) {
        if (context == null || TextUtils.isEmpty(jsUrl) || TextUtils.isEmpty(posId)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getCacheDir().getAbsolutePath());
        buffer.append(File.separator);
        buffer.append("js");
        buffer.append(File.separator);
        buffer.append(posId);
        buffer.append("_");
        // Example: posId "p1" gives the cache path, then js, then "p1_" plus the hash of jsUrl
        // plus ".js".
        buffer.append(HashUtils.hashString(jsUrl));
        buffer.append(".js");
        return buffer.toString();
    }


    public static String readJs(Context context, String jsUrl, String posId) {
        String jsFilePath = findCachedJs(context, jsUrl, posId);
        if (!TextUtils.isEmpty(jsFilePath)) {
            File file = new File(jsFilePath);
            try {
                // Read failures give "", the same as when no file is cached.
                return FileUtils2.readText(file.getAbsolutePath());
            } catch (IOException e) {
                return "";
            }
        }
        return "";
    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // False when the file does not exist or cannot be deleted.
        return file.delete();
    }

}
