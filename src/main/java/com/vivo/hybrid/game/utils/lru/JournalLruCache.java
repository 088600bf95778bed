/*
 * Tracks the byte size of each file in one game's files or cache directory and evicts the least
 * recently used files once the total passes a limit. Every read, write and removal is appended as
 * a line to a journal file, so the entry map and its order can be rebuilt after a restart. The
 * first record call resolves the app context, applies any per-package limit, recovers an
 * interrupted journal swap and replays the journal. Each later operation updates the map, the
 * running size and the op count, then may call maintain. maintain evicts entries and, once the
 * journal holds enough redundant lines, rewrites it compactly. Trims and repeated rewrites also
 * set per-package flags in a cleaning list stored in MMKV.
 */
package com.vivo.hybrid.game.utils.lru;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.download.interceptor.SafeSink;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.game.utils.lru.clean.CleanItemInfo;
import com.vivo.logging.LogUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.internal.Util;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.json.JSONObject;

/**
 * LRU bookkeeping for a game's files or cache directory, backed by an append-only journal
 * (journal, journal.tmp, journal.bkp in that directory).
 */
public class JournalLruCache {
    private static final String TAG = "JournalOperator";

    /**
     * Set only by initialize. evict uses it to map keys to files, and markForCleaning uses it for
     * the package name, so it stays null until initialization succeeds.
     */
    private ApplicationContext appContext;

    /**
     * Selects the directory, the default limit, the trim amount and the rebuild threshold.
     */
    private final boolean fileMode; //false -> cache dir

    private File journalFile;

    private File journalTmpFile;

    /**
     * Holds the previous journal while rebuildJournal swaps in a new one. If it exists at startup
     * without a journal, it is restored.
     */
    private File journalBkpFile;

    /**
     * Write diff
     */
    private BufferedSink journalWriter;

    /**
     * Counts journal lines that a compact journal would not need. After a replay it is lineCount
     * minus entry count, so 10 lines for 4 keys gives 6. maintain resets it to 0 after a rebuild.
     */
    private int opCount; // READ + WRITE + REMOVE

    /**
     * Access order (third argument true) moves an entry to the tail on each get or put. Iteration
     * therefore starts at the least recently used entry, which trimToSize evicts first.
     */
    private final LinkedHashMap<String, Entry> lruEntries
            = new LinkedHashMap<>(0, 0.75f, true);

    /**
     * Sum of all entry sizes in bytes, kept in step by recordWrite and evict.
     */
    private long size = 0;

    /**
     * Starts at the mode default and may be replaced in initialize by a configured per-package
     * limit.
     */
    private volatile long maxSize;

    /**
     * An amount, not a target size: trimming continues until size is at most maxSize minus this
     * value.
     */
    private final long targetSizeAfterTrim;

    /**
     * 5000 ops in file mode, 2000 in cache mode, combined with the entry count in needsRebuild.
     */
    private final int opCountThreshold;

    // default size limit of the files dir: 1GB
    private static final long maxSizeDataDir = 1L * 1024 * 1024 * 1024;
    private static final long maxSizeCacheDir = 200L * 1024 * 1024; //200M

    // amount trimmed below the limit once it is reached
    private static final long targetRemovedSizeDataDir = 30L * 1024 * 1024; //30M
    private static final long targetRemovedSizeCacheDir = 20L * 1024 * 1024; //20M

    /**
     * Becomes true only after the journal is replayed or rebuilt. Every public operation checks it
     * and does nothing while it is false.
     */
    private boolean initialized = false;

    /**
     * Maps package names to objects whose fileLimit or cacheLimit field gives a limit in MB. May
     * be null.
     */
    private final JSONObject config;

    /**
     * Only picks limits from the mode and does no disk work; the journal is opened lazily by
     * initialize.
     */
    JournalLruCache(boolean isFile, JSONObject configJson) {
        this.fileMode = isFile;
        this.maxSize = isFile ? maxSizeDataDir : maxSizeCacheDir;
        this.targetSizeAfterTrim = isFile ? targetRemovedSizeDataDir : targetRemovedSizeCacheDir;
        this.opCountThreshold = isFile ? 5000 : 2000;
        this.config = configJson;
    }

    /**
     * Returns early once initialized. If no context or appId can be found it returns with
     * initialized still false, so the next record call tries again.
     */
    private void initialize() throws IOException {
        if (initialized) {
            return;
        }
        LogUtils.logWarning(TAG, "initialize begin");
        ApplicationContext applicationContext = GameRuntime.getInstance().getApplicationContext();
        if (applicationContext == null) {
            LogUtils.logWarning(TAG, "initialize applicationContext null so try appId");
            String appId = GameRuntime.getInstance().getAppId();
            Context context = RuntimeApplicationDelegate.getInstance().getContext();
            if (context == null || TextUtils.isEmpty(appId)) {
                LogUtils.logWtf(TAG, "initialize failed appId is null");
                return;
            }
            applicationContext = new ApplicationContext(context, appId);
        }

        // per-package size limit in MB
        if (config != null && config.has(applicationContext.getPackage())) {
            JSONObject obj = config.optJSONObject(applicationContext.getPackage());
            if (obj != null) {
                long limitSize = obj.optInt(
                        this.fileMode ? "fileLimit" : "cacheLimit", 0);
                if (limitSize > 200) { //至少拥有 200m的控制权
                    maxSize = limitSize * 1024 * 1024;
                }
            }
        }

        File dir = null;
        if (fileMode) {
            dir = applicationContext.getFilesDir();
        } else {
            dir = applicationContext.getCacheDir();
        }
        journalFile = new File(dir, "journal");
        journalTmpFile = new File(dir, "journal.tmp");
        journalBkpFile = new File(dir, "journal.bkp");
        appContext = applicationContext;
        // A backup next to a journal means the last rebuild finished its rename, so the backup is
        // stale. A backup alone means the rebuild stopped after moving the old journal aside, so
        // the backup is restored.
        if (fileSystem.exists(journalBkpFile)) {
            // If journal file also exists just delete backup file.
            if (fileSystem.exists(journalFile)) {
                fileSystem.delete(journalBkpFile);
            } else {
                fileSystem.rename(journalBkpFile, journalFile);
            }
        }

        // If replay fails partway, the entries parsed before the bad line stay in lruEntries. size
        // is recounted from them, and the rebuild below persists them.
        if (fileSystem.exists(journalFile)) {
            try {
                readJournal();
                computeSize();
                initialized = true;
                LogUtils.logWarning(TAG, "init finished isFile:" + fileMode);
                return;
            } catch (IOException journalIsCorrupt) {
                LogUtils.logError(TAG, "readJournal failed", journalIsCorrupt);
                size = 0;
                computeSize();
            }
        }
        // Create a new empty journal.
        LogUtils.logWarning(TAG, "rebuildJournal when initialize isFile:" + fileMode);
        rebuildJournal();
        initialized = true;
    }

    /**
     * Each line is applied to lruEntries, and READ lines reorder the map through get, so the
     * replay restores the LRU order. A parse error propagates to initialize. A trailing line
     * without a newline leaves the source unexhausted, so the journal is rebuilt and the next
     * append cannot join that fragment.
     */
    private void readJournal() throws IOException {
        BufferedSource source = Okio.buffer(fileSystem.source(journalFile));
        try {
            int lineCount = 0;
            while (true) {
                try {
                    String line = source.readUtf8LineStrict();
                    parseJournalLine(line, lruEntries);
                    ++lineCount;
                } catch (EOFException endOfJournal) {
                    break;
                }
            }
            opCount = lineCount - lruEntries.size();
            if (!source.exhausted()) {
                LogUtils.logWarning(TAG, "rebuildJournal when readJournal isFile:" + fileMode);
                rebuildJournal();
            } else {
                journalWriter = newJournalWriter();
            }
        } finally {
            if (source != null) {
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Returns a sink that appends to the journal file.
     */
    private BufferedSink newJournalWriter() throws FileNotFoundException {
        // The anonymous subclass discards whatever exception SafeSink passes to onException, so
        // append failures do not reach callers.
        Sink fileSink = fileSystem.appendingSink(journalFile);
        Sink faultHidingSink = new SafeSink(fileSink) {
            @Override
            protected void onException(IOException e) {
                // write failures are ignored
            }
        };
        return Okio.buffer(faultHidingSink);
    }


    /**
     * Reads the journal in {@code rootDir} without opening it for writing.
     * Returns null if there is no journal.
     */
    public static Map<String, Entry> loadEntries(File rootDir) {
        // Unlike readJournal, this collects into a plain HashMap with no LRU order and opens no
        // writer. A read or parse error is logged and the entries parsed so far are returned. Null
        // means only that no journal file exists.
        File journalFile = new File(rootDir, "journal");
        if (!journalFile.exists()) {
            return null;
        }
        final Map<String, Entry> entries = new HashMap<>();
        BufferedSource source = null;
        try {
            source = Okio.buffer(FileSystem.SYSTEM.source(journalFile));
            while (true) {
                try {
                    String line = source.readUtf8LineStrict();
                    parseJournalLine(line, entries);
                } catch (EOFException endOfJournal) {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "readJournalOnly error", e);
        } finally {
            if (source != null) {
                Util.closeQuietly(source);
            }
        }
        return entries;
    }

    /**
     * Modifies {@code entries} to include the operation represented by {@code line}.
     */
    private static void parseJournalLine(String line, Map<String, Entry> entries) throws IOException {
        // Valid lines are "WRITE key size", "READ key" and "REMOVE key", with the key URL-encoded.
        // For example, "WRITE a%2Fb 1024" sets key a/b to 1024 bytes. Checking that firstSpace
        // equals the command length rejects words such as READX. A READ of an unknown key creates
        // a zero-size entry.
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        }

        int keyBegin = firstSpace + 1;
        int secondSpace = line.indexOf(' ', keyBegin);
        final String key;
        if (secondSpace == -1) {
            key = decodeKey(line.substring(keyBegin));
            if (firstSpace == REMOVE.length() && line.startsWith(REMOVE)) {
                entries.remove(key);
                return;
            }
        } else {
            key = decodeKey(line.substring(keyBegin, secondSpace));
        }

        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        }

        if (secondSpace != -1 && firstSpace == WRITE.length() && line.startsWith(WRITE)) {
            String content = line.substring(secondSpace + 1);
            entry.parseSize(content);
        } else if (secondSpace != -1 || firstSpace != READ.length() || !line.startsWith(READ)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Deletes a leftover temporary journal and sums up the sizes of all entries.
     */
    private void computeSize() throws IOException {
        // Adds entry sizes onto the current size, so callers zero size first. The leftover tmp
        // file is deleted here because rebuildJournal recreates it from scratch.
        fileSystem.delete(journalTmpFile);
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            size += entry.size;
        }
    }

    /**
     * Creates a new journal that omits redundant information. This replaces the current journal if it
     * exists.
     */
    void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }

        BufferedSink writer = Okio.buffer(fileSystem.sink(journalTmpFile));
        try {
            for (Entry entry : lruEntries.values()) {
                writer.writeUtf8(WRITE).writeByte(' ');
                writer.writeUtf8(encodeKey(entry.key));
                entry.writeSize(writer);
                writer.writeByte('\n');
            }
        } finally {
            writer.close();
        }

        // The old journal moves to the backup before the tmp file takes its name, so a complete
        // journal exists under one of the two names at each step.
        if (fileSystem.exists(journalFile)) {
            fileSystem.rename(journalFile, journalBkpFile);
        }
        fileSystem.rename(journalTmpFile, journalFile);
        fileSystem.delete(journalBkpFile);

        journalWriter = newJournalWriter();
        LogUtils.logWarning(TAG, "rebuildJournal finish isFile:"+fileMode);
    }

    private static final String REMOVE = "REMOVE";
    private static final String WRITE = "WRITE";
    private static final String READ = "READ";
    private final FileSystem fileSystem = FileSystem.SYSTEM;

    /**
     * File mode manages any file URI. Cache mode manages cache URIs except those
     * InternalFileProvider classifies as LRU cache URIs.
     */
    public boolean isManagedUri(String uri) {
        if (fileMode) {
            if (InternalFileProvider.isFileUri(uri)) {
                return true;
            }
        }
        else {
            if (InternalFileProvider.isCacheUri(uri)) {
                if (!InternalFileProvider.isLruCacheUri(uri)) {
                    //如果是写入缓存目录
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unknown uri is first recorded as a write of sizeBytes. The get above has already moved a
     * known entry to the most recent position. Unlike recordWrite, this neither flushes nor checks
     * the size limit, only the op count.
     */
    public void recordRead(String uri, long sizeBytes) throws IOException {
        initialize();
        if (!initialized) {
            LogUtils.logWarning(TAG, "read failed mInitialized false");
            return;
        }
        Entry entry = lruEntries.get(uri);
        if (entry == null) {
            recordWrite(uri, sizeBytes);
        }

        opCount++;
        journalWriter.writeUtf8(READ).writeByte(' ')
                .writeUtf8(encodeKey(uri)).writeByte('\n');
        if(needsRebuild()){ //read 过量不再判断 size 的方式
            maintain();
        }
    }

    /**
     * A new key adds no op, because its WRITE line is needed in a compact journal. A repeated key
     * counts one, because its earlier line becomes redundant. For example, rewriting a 100-byte
     * entry as 300 bytes changes size by +200.
     */
    public void recordWrite(String uri, long sizeBytes) throws IOException {
        initialize();
        if (!initialized) {
            LogUtils.logWarning(TAG, "write failed mInitialized false");
            return;
        }
        Entry entry = lruEntries.get(uri);
        if (entry == null) {
            entry = new Entry(uri);
            lruEntries.put(uri, entry);
        } else {
            size = size - entry.size; //扣减 ok
            opCount++;
        }
        entry.size = sizeBytes;
        size += sizeBytes;

        //Write to diff
        journalWriter.writeUtf8(WRITE).writeByte(' ').writeUtf8(encodeKey(uri));
        entry.writeSize(journalWriter);
        journalWriter.writeByte('\n');
        journalWriter.flush();

        if (size > maxSize || needsRebuild()) {
            maintain();
        }
    }

    /**
     * Drops {@code key} from the cache if it exists.
     */
    public void remove(String key) throws IOException {
        initialize();
        if (!initialized) {
            LogUtils.logWarning(TAG, "remove failed mInitialized false");
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            return;
        }
        evict(entry);
    }

    /**
     * Does nothing before initialization, and errors are only logged. recordRead appends without
     * flushing, so this pushes those lines out.
     */
    public void flush() {
        if (!initialized) {
            return;
        }
        try {
            journalWriter.flush();
        } catch (Exception e) {
            LogUtils.logError(TAG, "flush failed", e);
        }
    }

    /**
     * Keys end in "file" or "cache" by mode. trimCount is zeroed after being reported, so each
     * call reports the trims since the previous call. File mode also reports the shared cleaning
     * state from the default MMKV.
     */
    public void fillStats(HashMap<String, String> ext) {
        if (!initialized) {
            return;
        }
        if (journalFile != null && journalFile.exists()) {
            ext.put("journalSize" + storageKind(fileMode), String.valueOf(journalFile.length()));
        }
        ext.put("storageSize" + storageKind(fileMode), String.valueOf(this.size));
        ext.put("opCount" + storageKind(fileMode), String.valueOf(this.opCount));
        ext.put("entryCount" + storageKind(fileMode), String.valueOf(this.lruEntries.size()));
        ext.put("trimCount" + storageKind(fileMode), String.valueOf(this.trimCount));
        trimCount = 0;
        if (!fileMode) {
            return;
        }
        MMKV defaultMMKV = MMKVUtils.getDefaultMMKV();
        boolean cleanFinished = defaultMMKV.decodeBool(CLEAN_FINISHED_KEY, false);
        ext.put("cleanFinished", String.valueOf(cleanFinished));
        if (cleanFinished) {
            return;
        }
        String json = defaultMMKV.decodeString(CLEAN_LIST_KEY);
        if (TextUtils.isEmpty(json)) {
            ext.put("cleaningCount", String.valueOf(0));
            return;
        }
        List<CleanItemInfo> info = (List<CleanItemInfo>) JsonUtil.fromJson(json, new TypeReference<ArrayList<CleanItemInfo>>(){}.getType());
        if (info == null) {
            ext.put("cleaningCount", String.valueOf(0));
            return;
        }
        ext.put("cleaningCount", String.valueOf(info.size()));
    }

    private String storageKind(boolean isFile) {
        return isFile ? "file" : "cache";
    }


    /**
     * Deletes the entry's underlying file and records its removal in the journal.
     */
    void evict(Entry entry) throws IOException {
        File eldestFile = this.appContext.getUnderlyingFile(entry.key);
        if (eldestFile.exists() && eldestFile.isFile()) {
            eldestFile.delete();
        }
        size -= entry.size;
        entry.size = 0;
        opCount++;
        journalWriter.writeUtf8(REMOVE).writeByte(' ')
                .writeUtf8(encodeKey(entry.key)).writeByte('\n');
        lruEntries.remove(entry.key);
        if (needsRebuild()) {
            maintain();
        }
    }


    /**
     * URL encoding keeps spaces and newlines out of the space-separated line format; for example
     * "a b" becomes "a+b". If encoding fails the key is written unchanged.
     */
    static String encodeKey(String key) {
        try {
            return URLEncoder.encode(key, "utf8");
        } catch (Exception ignored) {
            //UNEXPECTED
            LogUtils.logError(TAG, "encodeKey error", ignored);
            return key;
        }
    }

    /**
     * Reverses encodeKey ("+" becomes a space). If decoding fails the text is returned as it is.
     */
    static String decodeKey(String key) {
        try {
            return URLDecoder.decode(key, "utf8");
        } catch (Exception ignored) {
            //UNEXPECTED
            LogUtils.logError(TAG, "decodeKey error", ignored);
            return key;
        }
    }

    /**
     * key is the uri in its raw, unencoded form; only the journal stores it encoded.
     */
    public static final class Entry {
        final String key;
        /**
         * Size in bytes recorded for this key.
         */
        long size = 0;

        Entry(String key) {
            this.key = key;
        }

        /**
         * A non-numeric size becomes an IOException, so replay treats it like any corrupt line.
         * newLengthException throws before its return value could be used.
         */
        public void parseSize(String size) throws IOException {
            try {
                this.size = Long.parseLong(size);
            } catch (NumberFormatException e) {
                throw newLengthException(size);
            }
        }

        /**
         * Writes a leading space and then the decimal value, producing the " 1024" suffix of a
         * WRITE line.
         */
        void writeSize(BufferedSink writer) throws IOException {
            writer.writeByte(' ').writeDecimalLong(size);
        }

        private IOException newLengthException(String size) throws IOException {
            throw new IOException("unexpected journal line length: " + size);
        }
    }

    /**
     * Trim errors are ignored so a rebuild can still run. If the rebuild fails, the writer is
     * replaced with a blackhole sink, and later journal appends from this instance are discarded.
     */
    void maintain() {
        if (!initialized) {
            return;
        }
        try {
            trimToSize();
        } catch (IOException ignored) {
        }
        try {
            if (needsRebuild()) {
                LogUtils.logWarning(TAG, "rebuildJournal when cleanIfNeed isFile:" + fileMode);
                rebuildJournal();
                opCount = 0;
                recordRebuildAttempt();
            }
        } catch (IOException e) {
            // journal can no longer be written, discard further writes
            journalWriter = Okio.buffer(Okio.blackhole());
        }
    }

    /**
     * Evicts least recently used entries once the size limit is reached.
     */
    void trimToSize() throws IOException {
        if (size < maxSize) {
            return;
        }
        markForCleaning(true);
        trimCount++;
        LogUtils.logWarning(TAG, "trimToSize mSize:" + this.size + " isFile:" + fileMode);
        while (size > maxSize - targetSizeAfterTrim) {
            Entry toEvict = lruEntries.values().iterator().next();
            evict(toEvict);
        }

    }


    /**
     * The journal is rebuilt once the op count reaches the threshold and the entry count
     * (capped at 15000).
     */
    boolean needsRebuild() {
        return opCount >= opCountThreshold && opCount >= Math.min(lruEntries.size(), 15000);
    }

    private static final int MAX_REBUILD_JOURNAL = 10;
    private static final String CLEAN_FINISHED_KEY = "largeStorageCleanFinished";
    private int trimCount;

    /**
     * Keeps a per-app rebuild counter in the platform MMKV, with separate keys for files and
     * cache. At the tenth rebuild it sets the rebuild-limit flag once, and after that the counter
     * stays at 10. It is skipped once the global clean-finished flag is set.
     */
    private void recordRebuildAttempt() {
        MMKV defaultMMKV = MMKVUtils.getDefaultMMKV();
        boolean cleanFinished = defaultMMKV.decodeBool(CLEAN_FINISHED_KEY, false);
        if (cleanFinished) {
            return;
        }
        String mmkvId = "";
        if (fileMode) {
            mmkvId = "game_file_journal_rebuild";
        } else {
            mmkvId = "game_cache_journal_rebuild";
        }

        MMKV mmkv = GameMMKVStore.getPlatformMMKV(appContext, true);
        int counter = mmkv.decodeInt(mmkvId);
        if (counter < MAX_REBUILD_JOURNAL) {
            counter++;
            mmkv.encode(mmkvId, counter);
            if (counter == MAX_REBUILD_JOURNAL) {
                markForCleaning(false);
            }
        }
    }

    private static final String CLEAN_LIST_KEY = "largeStorageCleanList";

    /**
     * Finds this package's item in the JSON cleaning list and sets one of four flags: file or
     * cache, set by trim (Front) or by the rebuild limit (Back). It then writes the whole list
     * back. Nothing changes when cleaning is finished, the list is missing, or no item matches the
     * package.
     */
    private void markForCleaning(boolean triggerWhenTrim) {
        MMKV defaultMMKV = MMKVUtils.getDefaultMMKV();
        boolean cleanFinished = defaultMMKV.decodeBool(CLEAN_FINISHED_KEY, false);
        if (cleanFinished) {
            return;
        }
        String json = defaultMMKV.decodeString(CLEAN_LIST_KEY);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<CleanItemInfo> info
                = (List<CleanItemInfo>) JsonUtil.fromJson(json, new TypeReference<ArrayList<CleanItemInfo>>(){}.getType());
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.size(); i++) {
            CleanItemInfo itemInfo = info.get(i);
            if (appContext.getPackage().equals(itemInfo.getPkg())) {
                if (fileMode && triggerWhenTrim) {
                    itemInfo.setAllowCleanFileFront(true);
                } else if (fileMode && !triggerWhenTrim) {
                    itemInfo.setAllowCleanFileBack(true);
                } else if (!fileMode && triggerWhenTrim) {
                    itemInfo.setAllowCleanCacheFront(true);
                } else if (!fileMode && !triggerWhenTrim) {
                    itemInfo.setAllowCleanCacheBack(true);
                }
                defaultMMKV.encode(CLEAN_LIST_KEY, JsonUtil.toJson(info));
                break;
            }
        }
    }

}
