/*
 * Reports free space on the data partition and checks whether a path lies under external storage.
 */
package com.vivo.hybrid.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

public class StorageUtils {

    public static long getAvailableDataSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();

        long availableBlocks = stat.getAvailableBlocks();

        // The product is computed in long: 1,000,000 blocks of 4096 bytes give 4,096,000,000
        // bytes.
        return availableBlocks * blockSize;
    }

    public static boolean isInExternalStorage(String path) {
        if (path == null) {
            Log.e("StorageUtils", "path can not be null");
            return false;
        } else {
            // The path must start with the external directory plus a slash, and "../" may not
            // appear after it. The directory alone, with no trailing slash, does not match.
            return Pattern
                .compile(
                    "^" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/((?!\\.\\./).)*")
                .matcher(path).matches();
        }
    }
}
