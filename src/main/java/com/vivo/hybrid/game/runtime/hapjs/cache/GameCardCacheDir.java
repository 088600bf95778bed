/*
 * Resolves the root directories for game-card archives, resources and signatures, choosing a
 * location by the current process name. In the process whose name equals HYBRID_PKG_NAME, each
 * root is a private directory from Context.getDir, created if absent. In any other process, the
 * resource and archive roots come from the host package's external files directory, and the
 * signature root is null. Every lookup logs which process asked.
 */
package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.logging.LogUtils;

import java.io.File;

public class GameCardCacheDir {
    private static final String TAG = "GameCardCacheDir";
    private static final String HYBRID_PKG_NAME = "com.vivo.hybrid";

    private static String FILE_GAMECARD_ARCHIVE_DIR = "gamecard_archive";
    private static String FILE_GAMECARD_RESOURCE_DIR = "gamecard_resource";

    private static String FILE_GAMECARD_SIGNATURE_DIR = "gamecard_signature";

    public static File getResourceRootDir(Context context) {
        boolean isHybridProcess = isHybridProcess("getResourceRootDir");
        if (isHybridProcess) {
            // getDir normally creates the directory itself, so mkdirs only runs if it is still
            // missing, and its result is only logged.
            File appDir = context.getDir(FILE_GAMECARD_RESOURCE_DIR, Context.MODE_PRIVATE);

            if (!appDir.exists()) {
                LogUtils.logInfo(TAG, "getResourceRootDir mkdir : " + appDir.mkdirs());
            }
            return appDir;
        } else {
            return getTempResourceRootDir(context);
        }
    }

    public static File getSignatureRootDir(Context context) {
        boolean isHybridProcess = isHybridProcess("getSignatureRootDir");
        if (isHybridProcess) {
            File appDir = context.getDir(FILE_GAMECARD_SIGNATURE_DIR, Context.MODE_PRIVATE);
            if (!appDir.exists()) {
                LogUtils.logInfo(TAG, "getSignatureRootDir mkdir : " + appDir.mkdirs());
            }
            return appDir;
        } else {
           // Outside the host process there is no signature root, so callers receive null here.
           return null;
        }
    }

    static File getArchiveRootDir(Context context) {
        boolean isHybridProcess = isHybridProcess("getArchiveRootDir");
        if (isHybridProcess) {
            File appDir = context.getDir(FILE_GAMECARD_ARCHIVE_DIR, Context.MODE_PRIVATE);
            if (!appDir.exists()) {
                LogUtils.logInfo(TAG, "getArchiveRootDir mkdir : " + appDir.mkdirs());
            }
            return appDir;
        } else {
           return getTempArchiveRootDir(context);
        }
    }

    public static File getTempResourceRootDir(Context context) {
        try {
            // CONTEXT_IGNORE_SECURITY lets a different process open the host package's context and
            // reach its external files directory. The "app_" prefix matches the folder name getDir
            // gives the private directory.
            Context hybridContext = context.createPackageContext(HYBRID_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY);
            // /storage/emulated/0/Android/data/com.vivo.hybrid/files/app_gamecard_resource
            File tempResFile = hybridContext.getExternalFilesDir("app_" + FILE_GAMECARD_RESOURCE_DIR);
            // getExternalFilesDir can return null, for example when external storage is
            // unavailable, and that null is returned as is.
            if (tempResFile != null) {
                LogUtils.logWarning(TAG, "getTempResourceRootDir is call in " + ProcessUtils2.getCurrentProcessName() + "\n tempResFile " + tempResFile.getAbsolutePath());
            }
            return tempResFile;
        } catch (SecurityException e) {
            File tempResFile = null;
            try {
                // The fixed path is used only if it already exists; otherwise control falls
                // through to the log line and null.
                tempResFile = new File("/storage/emulated/0/Android/data/com.vivo.hybrid/files/app_gamecard_resource/");
                if (tempResFile.exists()) {
                    return tempResFile;
                }
            } catch (Exception e2) {
                // ignore
            }
            LogUtils.logError(TAG, "getTempResourceRootDir SecurityException ", e);
        } catch (PackageManager.NameNotFoundException e) {
            // If the host package is not installed, the result is null.
            LogUtils.logError(TAG, "getTempResourceRootDir NameNotFoundException ", e);
        }
        return null;
    }

    private static File getTempArchiveRootDir(Context context) {
        try {
            Context hybridContext = context.createPackageContext(HYBRID_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY);
            // Unlike the resource lookup, there is no fallback path here. A SecurityException
            // makes the method return null.
            return hybridContext.getExternalFilesDir("app_" + FILE_GAMECARD_ARCHIVE_DIR);
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "getTempArchiveRootDir SecurityException ", e);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isHybridProcess(String isFrom) {
        // Only an exact name match counts, so a process name with a suffix such as "x:game" is
        // treated as a different process.
        String cu = ProcessUtils2.getCurrentProcessName();
        LogUtils.logWtf(TAG, isFrom + " is call in " + cu);
        if (HYBRID_PKG_NAME.equals(cu)) {
            return true;
        }
        return false;
    }
}
