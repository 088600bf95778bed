/*
 * Calls setPermissions on the platform class android.os.FileUtils through reflection, looking up
 * the Method on first use and caching it in a static field; any exception is logged and returned
 * as -1.
 */
package com.vivo.reflect;

import java.io.File;
import java.lang.reflect.Method;

import vivo.util.LogUtil;

public class FileUtilsReflector {
    private static Method setPermissionsMethod;

    public static int setPermissions(File f, int mode, int uid, int gid) {
        // Forwards the file's absolute path to the String overload.
        return setPermissions(f.getAbsolutePath(), mode, uid, gid);
    }

    public static int setPermissions(String file, int mode, int uid, int gid) {
        try {
            if (setPermissionsMethod == null) {
                setPermissionsMethod = Class.forName("android.os.FileUtils").getMethod("setPermissions",new Class[]{String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            }
            return ((Integer) setPermissionsMethod.invoke(null, new Object[]{file, Integer.valueOf(mode), Integer.valueOf(uid), Integer.valueOf(gid)})).intValue();
        } catch (Exception e) {
            LogUtil.e("LGS_FileUtils", e.toString());
            return -1;
        }
    }
}
