/*
 * Helpers for installing plugin archives. They extract selected zip entries into a directory, pick
 * the native library folder that fits the device ABI, read a plugin's class, name, description and
 * version from an APK's meta-data, and test for boxed primitives or String. extractAll passes a
 * fixed list of allowed directories to extractFiltered, which checks each entry with
 * isInDirectory. findNativeLibDir uses getPrimaryAbi and abiIndex to decide where its search
 * starts. Failures are logged, not thrown, and show up only as null results or files left
 * unwritten.
 */
package org.brivirel.features.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginUtils {
    private static final String TAG = "Plugin.PluginUtils";

    private static final String DIR_LIB = "lib";
    private static final String DIR_ASSETS = "assets";

    /**
     * Manifest meta-data keys read by getPluginInfo, also used as the keys of the map it returns.
     */
    private static final String KEY_REFLECTION_CLASS_NAME = "reflection_classname";
    private static final String KEY_PLUGIN_NAME = "plugin_name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_VERSION_CODE = "version_code";

    private static final String DIRSTR = "/";

    /**
     * Allowed locations are the archive root (the empty name) and entries under lib or assets;
     * isInDirectory decides how a name matches.
     */
    public static void extractAll(String sourceFile, String targetDir) {
        ArrayList<String> limitedPath = new ArrayList<String>();
        limitedPath.add("");
        limitedPath.add(DIR_LIB);
        limitedPath.add(DIR_ASSETS);
        extractFiltered(sourceFile, targetDir, limitedPath);
    }

    /**
     * Streams the archive once and writes each accepted entry under targetDir at the same relative
     * path, overwriting existing files. Nothing is returned and errors are only logged, so callers
     * cannot tell a partial extraction from a full one.
     */
    public static void extractFiltered(String sourceFile, String targetDir,
                                       ArrayList<String> limitedPath) {
        InputStream in = null;
        BufferedOutputStream dest = null;
        ZipInputStream zipInputStream = null;

        try {
            boolean found;
            int count;
            byte data[] = new byte[4096];
            in = new FileInputStream(sourceFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                found = false;
                String entryName = ze.getName();
                if (!TextUtils.isEmpty(entryName) && entryName.contains("../")) {
                    continue;
                }
                for (String name : limitedPath) {
                    if (isInDirectory(entryName, name)) {
                        found = true;
                        break;
                    }
                }

                // only entries inside one of the allowed directories are extracted
                if (!found) {
                    continue;
                }

                // A failure on one entry is logged and the loop continues with the next entry.
                try {
                    File destFile = new File(targetDir, entryName);
                    if (ze.isDirectory()) {
                        destFile.mkdirs();
                        continue;
                    }
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileOutputStream outStream = new FileOutputStream(destFile);
                    dest = new BufferedOutputStream(outStream, 4096);
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry in 4096-byte chunks.
                    while ((count = zipInputStream.read(data, 0, 4096)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                } catch (FileNotFoundException e) {
                    Logger.d(TAG, "File not found exception", e);
                } catch (IOException e) {
                    Logger.d(TAG, "io exception", e);
                } finally {
                    if (dest != null) {
                        try {
                            dest.close();
                        } catch (IOException e) {
                            Logger.d(TAG, "io exception", e);
                        }
                    }
                    // Cleared so that the finally block of a later entry, which may fail before
                    // opening its own stream, cannot close this one again.
                    dest = null;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "File not found exception", e);
        } catch (IOException e) {
            Logger.d(TAG, "io exception", e);
        } finally {
            // Closing the zip stream also closes the buffered and file streams it wraps.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Logger.d(TAG, "io exception", e);
                }
            }
        }
    }

    /**
     * Returns the absolute path of the first ABI folder found under lib, searching from the
     * device's primary ABI down the order arm64-v8a, armeabi-v7a, armeabi. Returns null when lib
     * is missing, cannot be listed, or holds none of these folders.
     */
    public static String findNativeLibDir(Context context, String installPath) {
        File libDir = new File(installPath, DIR_LIB);
        final String libDirs[] = {"arm64-v8a", "armeabi-v7a", "armeabi"};
        int start = 0;
        if (libDir.exists() && libDir.isDirectory()) {
            String[] libs = libDir.list();
            if (libs != null) {
                String primaryAbi = getPrimaryAbi(context);
                // Example: a primary ABI of armeabi-v7a gives start 1, so armeabi-v7a is tried and
                // then armeabi, and an arm64-v8a folder is never chosen. Any unlisted ABI, such as
                // x86, gives 2 and leaves only armeabi.
                start = abiIndex(primaryAbi);
                for (int i = start; i < 3; i++) {
                    for (int j = 0; j < libs.length; j++) {
                        if (libDirs[i].equals(libs[j])) {
                            return new File(libDir, libs[j]).getAbsolutePath();
                        }
                    }
                }
            } else {
                Logger.d(TAG, "Null of lib dir list");
            }
        }
        return null;
    }

    /**
     * Maps an ABI to its position in findNativeLibDir's order; any name other than the first two
     * maps to 2.
     */
    private static int abiIndex(String abi) {
        if ("arm64-v8a".equals(abi)) {
            return 0;
        } else if ("armeabi-v7a".equals(abi)) {
            return 1;
        } else {
            return 2;
        }
    }

    // get abi
    private static String getPrimaryAbi(Context context) {
        String primaryAbi = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                // From API 21 the value is read by reflection from the non-public ApplicationInfo
                // field primaryCpuAbi; older releases use Build.CPU_ABI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Field field = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
                    field.setAccessible(true);
                    primaryAbi = (String) field.get(ai);

                } else {
                    primaryAbi = Build.CPU_ABI;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "Name not fountd exception", e);
            } catch (NoSuchFieldException e) {
                Logger.d(TAG, "No such field exception", e);
            } catch (IllegalAccessException e) {
                Logger.d(TAG, "Illegal access exception", e);
            }
        }
        // A missing package manager, any of the caught lookup failures, or a null field value all
        // give armeabi, the last entry in findNativeLibDir's order.
        return primaryAbi == null ? "armeabi" : primaryAbi;
    }

    /**
     * for the zipentry, check if in the arg parameter
     *
     * @param entryName    entry name
     * @param who          need check with whom?
     * @return true/false
     */
    private static boolean isInDirectory(String entryName, String who) {
        // Compares who, ignoring case, with the text before the first slash and with the text
        // before the last slash. Examples: lib/arm64-v8a/libx.so matches lib through its first
        // part, and assets/a/b.txt matches assets. res/x.xml matches none of the allowed names,
        // and classes.dex has no slash, so it matches only the empty name.
        boolean ret = false;
        try {
            int lastIndex = entryName.lastIndexOf(DIRSTR);
            String firstIndexStr = null;
            String lastIndexStr = null;
            if (lastIndex != -1) {
                lastIndexStr = entryName.substring(0, lastIndex);
            }
            int firstIndex = entryName.indexOf(DIRSTR);
            if (firstIndex != -1) {
                firstIndexStr = entryName.substring(0, firstIndex);
            }
            if (lastIndexStr != null && lastIndexStr.equalsIgnoreCase(who)) {
                ret = true;
            } else if (firstIndexStr != null && firstIndexStr.equalsIgnoreCase(who)) {
                ret = true;
            } else if (lastIndexStr == null && firstIndexStr == null && who.equals("")) {
                ret = true;
            }
        } catch (Exception e) {
            // A null entry name throws inside the try and ends up as false.
            Logger.d(TAG, "check dir exception.", e);
        }

        return ret;
    }

    /**
     * Parses the APK without installing it. Returns its reflection_classname, plugin_name and
     * description meta-data plus versionCode as a decimal string, or null when the archive cannot
     * be parsed.
     */
    public static Map<String, String> getPluginInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
        if (packageInfo != null) {
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            Bundle metaData = packageInfo.applicationInfo.metaData;
            // Without meta-data an empty Bundle is used, so all three string entries become null;
            // Bundle.getString also returns null for a key whose value is not a String.
            if (metaData == null) {
                metaData = new Bundle();
            }
            Map<String, String> info = new HashMap<String, String>();
            info.put(KEY_REFLECTION_CLASS_NAME, metaData.getString(KEY_REFLECTION_CLASS_NAME));
            info.put(KEY_PLUGIN_NAME, metaData.getString(KEY_PLUGIN_NAME));
            info.put(KEY_DESCRIPTION, metaData.getString(KEY_DESCRIPTION));
            int versionCode = packageInfo.versionCode;
            info.put(KEY_VERSION_CODE, String.valueOf(versionCode));
            return info;
        } else {
            Logger.d(TAG, "Failed to get package info from APK file.");
            return null;
        }
    }

    /**
     * True for null and for values whose class is exactly one of the eight boxed primitive types
     * or String; arrays and every other object give false.
     */
    public static boolean isBasicType(Object obj) {
        if (obj == null) {
            return true;
        }

        Class<?> objType = obj.getClass();
        if (objType.equals(Integer.class)
                || objType.equals(Byte.class)
                || objType.equals(Long.class)
                || objType.equals(Double.class)
                || objType.equals(Float.class)
                || objType.equals(Character.class)
                || objType.equals(Short.class)
                || objType.equals(Boolean.class)
                || objType.equals(String.class)) {
            return true;
        }
        return false;
    }
}
