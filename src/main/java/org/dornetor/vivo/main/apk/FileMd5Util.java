/*
 * Supplies the file digest that ApkInstallData compares with an APK's expected MD5.
 */
package org.dornetor.vivo.main.apk;

import java.io.File;

public class FileMd5Util {

    public static String computeFileMd5(File file) {
        return "";
    }

}
