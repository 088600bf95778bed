/*
 * Provides helpers for installing a plugin archive: extracting selected parts of a zip into a
 * directory, picking the native library folder that fits the device CPU, testing whether a value
 * is a simple boxed type or String, and reading plugin metadata from an APK without installing it.
 * Extraction and library lookup work together: extractZip writes the lib folder under targetDir,
 * and findNativeLibDir later searches targetDir/lib for an ABI subfolder. Failures are logged
 * rather than thrown, so callers only see missing files, null or false.
 */
package org.dornetor.features.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dornetor.sdk.util.SdkLogger;

public class PluginUtils {
    /**
     * Keeps root-level entries and everything under lib/ or assets/. For example, classes.dex and
     * lib/arm64-v8a/libx.so are written, while res/layout/a.xml is not.
     */
    public static void extractZip(String zipPath, String targetDir) {
        ArrayList<String> dirsList = new ArrayList<String>();
        dirsList.add("");
        dirsList.add("lib");
        dirsList.add("assets");
        extractZipEntries(zipPath, targetDir, dirsList);
    }

    /**
     * Streams the archive once. Errors are logged and never returned, so a partial extraction
     * looks the same to the caller as a full one.
     */
    public static void extractZipEntries(String zipPath, String targetDir, ArrayList<String> dirs) {
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (!TextUtils.isEmpty(entryName) && entryName.contains("../")) {
                    // skip entries that could escape the target dir
                    continue;
                }
                // An entry is kept if isEntryInDir places it in any of the given dirs. The empty
                // string stands for the archive root.
                boolean matched = false;
                Iterator<String> iterator = dirs.iterator();
                while (iterator.hasNext()) {
                    if (isEntryInDir(entryName, iterator.next())) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    continue;
                }
                // Directory entries only create folders. A file's parent folders are also created
                // below, because an archive need not list its directories.
                if (entry.isDirectory()) {
                    new File(targetDir, entryName).mkdirs();
                    continue;
                }
                try {
                    int count;
                    byte data[] = new byte[4096];
                    File targetFile = new File(targetDir, entryName);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }

                    // Copies the current entry in 4096-byte chunks; zis.read returns -1 at the end
                    // of this entry, not of the archive. bos is closed in the finally block for
                    // each entry, so an IOException on one entry is logged and the loop moves on
                    // to the next.
                    bos = new BufferedOutputStream(new FileOutputStream(targetFile), 4096);
                    while ((count = zis.read(data, 0, 4096)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                } catch (FileNotFoundException e) {
                    SdkLogger.error("Plugin.PluginUtils", "File not found exception", e);
                } catch (IOException e) {
                    SdkLogger.error("Plugin.PluginUtils", "io exception", e);
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            SdkLogger.error("Plugin.PluginUtils", "io exception", e);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            SdkLogger.error("Plugin.PluginUtils", "File not found exception", e);
        } catch (IOException e) {
            SdkLogger.error("Plugin.PluginUtils", "io exception", e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    SdkLogger.error("Plugin.PluginUtils", "io exception", e);
                }
            }
        }
    }

    public static String findNativeLibDir(Context context, String targetDir) {
        File dir = new File(targetDir, "lib");
        // cpu abi order with subdir name
        String[] libDirs = {"arm64-v8a", "armeabi-v7a", "armeabi"};
        // The search starts at the device's own ABI and moves toward older ones. An arm64-v8a
        // device tries arm64-v8a, then armeabi-v7a, then armeabi, while an armeabi-v7a device
        // skips arm64-v8a. The method returns null if lib is missing or holds none of these
        // folders.
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            if (files != null) {
                int index = abiIndex(getPrimaryAbi(context));
                for (int i = index; i < libDirs.length; i++) {
                    for (int j = 0; j < files.length; j++) {
                        if (libDirs[i].equals(files[j])) {
                            return new File(dir, files[j]).getAbsolutePath();
                        }
                    }
                }
            } else {
                SdkLogger.warn("Plugin.PluginUtils", "Null of lib dir list");
            }
        }
        return null;
    }

    // arm64-v8a -> 0, armeabi-v7a -> 1, else -> 2
    private static int abiIndex(String abi) {
        if (abi.equals("arm64-v8a")) {
            return 0;
        } else if (abi.equals("armeabi-v7a")) {
            return 1;
        }
        return 2;
    }

    private static String getPrimaryAbi(Context context) {
        String abi = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                // From Lollipop on, the ABI is read by reflection from the primaryCpuAbi field of
                // ApplicationInfo. Any failure here is logged and leaves abi null, which falls
                // back to armeabi below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // For Android L and above.
                    Field primaryCpuAbiField = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
                    primaryCpuAbiField.setAccessible(true);
                    abi = (String) primaryCpuAbiField.get(applicationInfo);
                } else { // For older versions.
                    abi = Build.CPU_ABI;
                }
            } catch (PackageManager.NameNotFoundException e) {
                SdkLogger.error("Plugin.PluginUtils", "Name not fountd exception", e);
            } catch (NoSuchFieldException e) {
                SdkLogger.error("Plugin.PluginUtils", "No such field exception", e);
            } catch (IllegalAccessException e) {
                SdkLogger.error("Plugin.PluginUtils", "Illegal access exception", e);
            }
        }
        // Use armeabi as default.
        if (abi == null) {
            abi = "armeabi";
        }

        return abi;
    }

    /**
     * Compares both the entry's full parent path and its first path segment with dir, ignoring
     * case. So "lib/arm64-v8a/libx.so" (parent "lib/arm64-v8a", top "lib") matches "lib". A name
     * with no slash has neither and matches only the empty dir. A directory entry "assets/" yields
     * "assets" for both parent and top.
     */
    private static boolean isEntryInDir(String entryName, String dir) {
        try {
            String parent = null, top = null;
            int index = entryName.lastIndexOf("/");
            if (index != -1) {
                parent = entryName.substring(0, index);
            }
            index = entryName.indexOf("/");
            if (index != -1) {
                top = entryName.substring(0, index);
            }

            if (parent != null && parent.equalsIgnoreCase(dir)) {
                return true;
            }
            if (top != null && top.equalsIgnoreCase(dir)) {
                return true;
            }
            // root dir
            if (parent == null && top == null && dir.equals("")) {
                return true;
            }
        } catch (Exception e) {
            SdkLogger.error("Plugin.PluginUtils", "check dir exception.", e);
        }
        return false;
    }

    /**
     * Null counts as simple. Otherwise the runtime class must equal one of the boxed primitives or
     * String exactly, so arrays, collections and every other object return false.
     */
    public static boolean isSimpleValue(Object data) {
        if (data == null) {
            return true;
        }
        Class<? extends Object> klass = data.getClass();
        return (klass.equals(Integer.class) || klass.equals(Byte.class) || klass.equals(Long.class)
                || klass.equals(Double.class) || klass.equals(Float.class) || klass.equals(Character.class)
                || klass.equals(Short.class) || klass.equals(Boolean.class) || klass.equals(String.class));
    }

    public static Map<String, String> readApkMetadata(Context context, String apkFile) {
        // Offline parse apk file info.
        PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(apkFile, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
        Map<String, String> metaData = null;
        if (pkgInfo != null) {
            // Points both source paths on the returned info at the archive file. Below, only
            // metaData and versionCode are read from it.
            pkgInfo.applicationInfo.sourceDir = apkFile;
            pkgInfo.applicationInfo.publicSourceDir = apkFile;
            Bundle bundle = pkgInfo.applicationInfo.metaData;
            // An APK without meta-data gets an empty bundle, so each key below maps to null
            // instead of throwing.
            if (bundle == null) {
                bundle = new Bundle();
            }
            metaData = new HashMap<>();
            metaData.put("reflection_classname", bundle.getString("reflection_classname"));
            metaData.put("plugin_name", bundle.getString("plugin_name"));
            metaData.put("description", bundle.getString("description"));
            // versionCode is stored as text; for example, 3 becomes "3".
            metaData.put("version_code", String.valueOf(pkgInfo.versionCode));
        } else {
            SdkLogger.warn("Plugin.PluginUtils", "Failed to get package info from APK file.");
        }
        return metaData;
    }
}
