package com.vivo.popcorn.base.cleaner;

import com.vivo.popcorn.base.log.PlayerLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the proxy cache directory within its limits: each resource is cached in a folder of its
 * own, and when the folders together pass maxSize bytes or maxCount folders, the ones used least
 * recently are deleted, never the one just written.
 */
public class CacheCleaner {
    private static final String TAG = "CacheCleaner";
    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;

    public CacheCleaner(File cacheDir, long maxSize, int maxCount) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    /**
     * Marks the resource of file as just used, then trims the cache.
     */
    public synchronized void onFileUpdated(File file) {
        if (file == null || cacheDir == null) {
            return;
        }
        File current = file.getParentFile();
        if (current != null && current.exists()) {
            current.setLastModified(System.currentTimeMillis());
        }
        File[] folders = cacheDir.listFiles();
        if (folders == null) {
            return;
        }
        List<File> entries = new ArrayList<>(Arrays.asList(folders));
        entries.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        int count = 0;
        for (File entry : entries) {
            long entrySize = sizeOf(entry);
            boolean keep = entry.equals(current)
                    || ((maxSize <= 0 || size + entrySize <= maxSize) && (maxCount <= 0 || count < maxCount));
            if (keep) {
                size += entrySize;
                count++;
            } else {
                PlayerLog.info(TAG, "delete cache " + entry);
                delete(entry);
            }
        }
    }

    public void clean(File file) {
        onFileUpdated(file);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
