package com.vivo.hybrid.game.utils.download.interceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.internal.io.FileSystem;

/**
 * A size-bounded cache of entries in one folder. Value 1 of an entry is the file named by its key,
 * so a download keyed by its file name is read in place; other values stand beside it as
 * key.N. An edit writes temporary files that commit() moves into place; past maxSize the least
 * recently used entries are deleted.
 */
public final class DiskLruCache {
    private static final String TEMP_SUFFIX = ".tmp";

    private final FileSystem fileSystem;
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(FileSystem fileSystem, File directory, int valueCount, long maxSize) {
        this.fileSystem = fileSystem;
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(FileSystem fileSystem, File directory, int appVersion, int valueCount,
            long maxSize) throws IOException {
        if (directory == null || maxSize <= 0 || valueCount < 2) {
            throw new IllegalArgumentException("directory, maxSize or valueCount");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(fileSystem, directory, valueCount, maxSize);
    }

    File valueFile(String key, int index) {
        return index == 1 ? new File(directory, key) : new File(directory, key + "." + index);
    }

    /** An editor of the entry, or null while another edit of it is open. */
    public synchronized DiskLruCacheEditor edit(String key) {
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new DiskLruCacheEditor(key);
    }

    /** The readable values of a complete entry, or null when it is not stored. */
    public synchronized Snapshot get(String key) {
        if (editing.contains(key)) {
            return null;
        }
        for (int i = 0; i < valueCount; i++) {
            if (!fileSystem.exists(valueFile(key, i))) {
                return null;
            }
        }
        valueFile(key, 1).setLastModified(System.currentTimeMillis());
        return new Snapshot(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            if (fileSystem.exists(file)) {
                fileSystem.delete(file);
                removed = true;
            }
        }
        return removed;
    }

    /** Deletes the least recently used entries until the stored values fit in maxSize. */
    public synchronized void flush() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> bodies = new ArrayList<>();
        long size = 0;
        for (File file : files) {
            if (file.isFile() && !file.getName().endsWith(TEMP_SUFFIX)) {
                size += file.length();
                if (!isSideValue(file.getName())) {
                    bodies.add(file);
                }
            }
        }
        if (size <= maxSize) {
            return;
        }
        File[] ordered = bodies.toArray(new File[0]);
        Arrays.sort(ordered, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File body : ordered) {
            if (size <= maxSize) {
                break;
            }
            String key = body.getName();
            if (editing.contains(key)) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                File file = valueFile(key, i);
                size -= file.length();
                fileSystem.delete(file);
            }
        }
    }

    private boolean isSideValue(String name) {
        for (int i = 0; i < valueCount; i++) {
            if (i != 1 && name.endsWith("." + i)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void completeEdit(String key, boolean success) throws IOException {
        try {
            for (int i = 0; i < valueCount; i++) {
                File temp = new File(valueFile(key, i).getPath() + TEMP_SUFFIX);
                if (success && fileSystem.exists(temp)) {
                    fileSystem.rename(temp, valueFile(key, i));
                } else {
                    fileSystem.delete(temp);
                }
            }
        } finally {
            editing.remove(key);
        }
        if (success) {
            flush();
        }
    }

    /** Writes the values of one entry; nothing is seen until commit(). */
    public final class DiskLruCacheEditor {
        private final String key;
        private boolean done;

        DiskLruCacheEditor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (done || index < 0 || index >= valueCount) {
                throw new IllegalStateException("editor closed or index " + index);
            }
            return new FileOutputStream(new File(valueFile(key, index).getPath() + TEMP_SUFFIX));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(key, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(key, false);
            }
        }
    }

    /** The stored values of one entry. */
    public final class Snapshot {
        private final String key;

        Snapshot(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(valueFile(key, index));
        }

        public long getLength(int index) {
            return valueFile(key, index).length();
        }

        public DiskLruCacheEditor edit() {
            return DiskLruCache.this.edit(key);
        }
    }
}
