/*
 * Keeps a string map capped at 1000 entries in access order and mirrors it to a text file with one
 * key:value pair per line. open loads that file in a TaskExecutor task and merges its entries
 * without overwriting any already in memory. put turns a map's keys into a comma-separated value
 * and then schedules save, which rewrites the whole file only when the saved flag shows unsaved
 * changes. The FileLruCache class lock guards the map, and get reads only memory, so it sees file
 * entries only after open's task has run.
 */
package com.vivo.ad.mobilead;

import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileLruCache {

    private static FileLruCache fileLruCache = new FileLruCache();
    public static FileLruCache getInstance() {
        return fileLruCache;
    }
    // true once the in-memory cache has been written to the file
    private boolean saved;
    /**
     * Set by open's task, and until then save writes nothing.
     */
    private File file;

    // access-ordered map, evicting the least recently used entry above 1000 entries
    LinkedHashMap<String, String> cache = new LinkedHashMap<String, String>(1000, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 1000;
        }
    };

    public void open(final String fileName) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    file = new File(AdUtils2.getDjLockInfoDir(), fileName + "_lru_cache_data.txt");
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        Logger.debug("SafeRunnable", "create Material dir:" + parentFile.mkdirs());
                    }
                    if(!file.exists()){
                        file.createNewFile();

                    }
                    // Reads into a separate map first so the file I/O runs outside the lock.
                    LinkedHashMap<String, String> loaded = new LinkedHashMap<String, String>();
                    readFile(file.getAbsolutePath(), loaded);
                    synchronized (FileLruCache.class) {
                        for (Map.Entry<String, String> entry : loaded.entrySet()) {
                            // Entries put before loading finished win over older values from the
                            // file.
                            if (!cache.containsKey(entry.getKey())) {
                                cache.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    Logger.printStackTrace(e);
                }
            }
        });
    }

    public static void writeFile(String path, LinkedHashMap<String, String> list) {
        try (FileWriter writer = new FileWriter(path)) {
            for (Map.Entry<String, String> entry : list.entrySet()) {
                // A key or value containing ':' yields a line that readFile later drops, because
                // its split gives more than two parts.
                writer.write(entry.getKey() + ":" + entry.getValue() + "\n");
            }
            writer.flush();
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }

    public String get(String key) {
        synchronized (FileLruCache.class) {
            // Locked because an access-ordered get reorders the map.
            return cache.get(key);
        }
    }

    public void put(final String key, final Map<String, Boolean> values) {
        if (values == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    synchronized (FileLruCache.class) {
                        // The map is marked unsaved before it changes, so the save scheduled below
                        // writes the file again.
                        saved = false;
                        // stores the keys as a comma separated list
                        StringBuilder builder = new StringBuilder();
                        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                            builder.append(entry.getKey()).append(",");
                        }
                        if (builder.length() > 0) {
                            // For keys a and b the stored value is "a,b", and the Boolean values
                            // are discarded. An empty map stores "", which is written as "k:" and
                            // not read back, because split drops the trailing empty part.
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        cache.put(key, builder.toString());
                    }
                    // Called outside the lock, and it only schedules another task.
                    save();
                } catch (Throwable throwable) {
                    Logger.printStackTrace(throwable);
                }
            }
        });
    }

    public void save() {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    // This unlocked check is a shortcut, and the check under the lock below makes
                    // the real decision.
                    if (saved) return;
                    synchronized (FileLruCache.class) {
                        // While file is still null nothing is written and saved stays false, so a
                        // later save tries again.
                        if (!saved && file != null) {
                            writeFile(file.getAbsolutePath(), cache);
                            saved = true;
                        }
                    }
                } catch (Throwable throwable) {
                    Logger.printStackTrace(throwable);
                }
            }
        });
    }

    public static void readFile(String path, LinkedHashMap<String, String> list) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":");
                // Lines without exactly one separator, or with an empty value, are skipped.
                if (parts.length == 2) {
                    list.put(parts[0], parts[1]);
                }
            }
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
    }

}
