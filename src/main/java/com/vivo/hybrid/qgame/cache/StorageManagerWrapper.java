/*
 * Reports the free bytes on the file system that holds a path, and returns 0 when the path is
 * missing or cannot be read.
 */
package com.vivo.hybrid.qgame.cache;

import android.os.StatFs;

import com.vivo.logging.LogUtils;

import java.io.File;

public class StorageManagerWrapper {
    private static final String[] DEVICE_MODELS = new String[]{"PD1302", "PD1302LG4", "PD1302F_EX", "PD1302F", "PD1227L", "PD1227LG4", "PD1227F"};

    public StorageManagerWrapper() {
    }

    public static long getAvailableSize(String path) {
        if (!(new File(path)).exists()) {
            return 0L;
        }

        StatFs stat;
        try {
            stat = new StatFs(path);
        } catch (Exception e) {
            LogUtils.logError("StorageManagerWrapper", "Exception", e);
            e.printStackTrace();
            return 0L;
        }

        long blockSize = stat.getBlockSize();
        // blockSize is a long, so the product is computed in 64 bits; for example, 1000 free
        // blocks of 4096 bytes give 4096000.
        return stat.getAvailableBlocks() * blockSize;
    }
}
