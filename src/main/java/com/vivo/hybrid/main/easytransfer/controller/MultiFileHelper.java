/*
 * Packs a list of files into zip data in fixed-size chunks for sending, and extracts a received
 * zip stream into a cache directory and an external image directory. For sending, callers use
 * prepare, addFile and then repeated readNextChunk until it returns -1, followed by close.
 * readNextChunk walks filePaths using fileIndex, currentFile, currentInput and needNewEntry,
 * writing STORED entries through ZipWriter into byteBuffer. For receiving, open creates a pipe and
 * a fresh UnzipThread, writeChunk pushes bytes into the pipe and starts the thread on its first
 * call, and the thread extracts the entries, reports the result and offers a token to doneQueue
 * for waitWriteFinish. deleteCachedFiles empties both directories and the path list, and both open
 * and cleanup call it.
 */
package com.vivo.hybrid.main.easytransfer.controller;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MultiFileHelper {
    private static final String TAG = "MultiFileHelper";

    private static MultiFileHelper instance;

    private Context context;
    private List<String> filePaths = new ArrayList<>();
    /**
     * The chunk loop keeps reading only while byteBuffer.size() + 8192 < 40960. With 4096-byte
     * reads, it stops after eight reads have put 32768 bytes in the buffer.
     */
    private final static int MAX_WRITE_BUFF_SIZE = 40960;
    private static final String SRC_DIR = "transfer_shortcut_info";
    private static final String IMAGE_DIR = "temp_transfer_shortcut_image";
    private static final int buffSize = 8192;
    /**
     * Entry name and cache-relative path of the shortcut JSON; the UnzipThread maps names with
     * this prefix back under the cache directory.
     */
    public static final String shortcutInfoFilePath = SRC_DIR + File.separator
            + "transfer_shortcut_info.json";

    private ZipWriter zipWriter;
    private boolean hasMoreFiles = true;
    private boolean needNewEntry = true; // 下一个文件是否需要新entry
    private byte[] buffer; // 读取数据缓存空间
    private InputStream pipeInput;
    private OutputStream pipeOutput;
    private ByteArrayOutputStream byteBuffer; // 存放压缩后的数据
    /**
     * Set once the writer has been finished, so that readNextChunk and close do not finish it a
     * second time.
     */
    private volatile boolean finished = false;
    private volatile boolean unzipDone = false;
    private BufferedInputStream currentInput;
    private int fileIndex = 0; // 当前文件的writeIndex
    private File currentFile; // 当前正在操作读取的文件
    private String cacheDirPath; // 缓存目录
    private String externalDirPath; // 外部存储目录
    private UnzipThread unzipThread;
    /**
     * Ensures writeChunk starts the unzip thread only once per open.
     */
    private boolean unzipStarted = false;
    private ZipEntry currentEntry = null;

    /**
     * 等待接收数据超时
     */
    private final static int WAIT_SHORTCUT_WRITE_TIMEOUT = 1000;

    /**
     * 阻塞队列，数据结束阻塞
     */
    private BlockingQueue doneQueue = new ArrayBlockingQueue(1);

    private MultiFileHelper(Context context) {
        this.context = context;
        cacheDirPath = context.getCacheDir().getAbsolutePath();
        externalDirPath = context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static MultiFileHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MultiFileHelper.class) {
                if (instance == null) {
                    instance = new MultiFileHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before readNextChunk; it allocates the output buffer, the writer and a
     * 4096-byte read buffer, and rewinds the file cursor.
     */
    public void prepare() {
        byteBuffer = new ByteArrayOutputStream(MAX_WRITE_BUFF_SIZE);
        zipWriter = new ZipWriter(byteBuffer);
        buffer = new byte[4096];
        resetState();
    }

    private void resetState() {
        currentFile = null;
        needNewEntry = true;
        fileIndex = 0;
        currentEntry = null;
        hasMoreFiles = true;
        finished = false;
    }

    /**
     * Deletes previously extracted files and clears filePaths, so any addFile calls must come
     * after open.
     */
    public void open() throws IOException {
        deleteCachedFiles();

        // If a thread was started, resetAfterUnzip has already closed the old pipe ends.
        if (!unzipStarted) {
            FileUtils2.closeQuietly(pipeInput);
            FileUtils2.closeQuietly(pipeOutput);
        }
        ParcelFileDescriptor[] result = ParcelFileDescriptor.createPipe();
        pipeInput = new ParcelFileDescriptor.AutoCloseInputStream(result[0]);
        pipeOutput = new ParcelFileDescriptor.AutoCloseOutputStream(result[1]);

        unzipThread = new UnzipThread();
        unzipStarted = false;
        doneQueue.clear();
        unzipDone = false;
        // Resets the reporter's once-only flag for this transfer.
        TransferReporter.reportedOnce = false;
    }

    public void addFile(String path) {
        filePaths.add(path);
    }

    /**
     * Returns the number of bytes copied into outBuffer, or -1 once the list is exhausted and the
     * writer is finished; outBuffer must hold at least about 40 KB. With an empty list, the first
     * call finishes the writer and returns -1 without copying anything. With files, the call that
     * reaches the end of the last file finishes the writer and returns the remaining bytes, and
     * the next call returns -1.
     */
    public int readNextChunk(byte[] outBuffer) throws Exception {
        int size;

        byteBuffer.reset();
        // 如果写入缓存满了，或者没有其他文件了，就清空写入缓存，返回写入缓存长度
        while (byteBuffer.size() + buffSize < MAX_WRITE_BUFF_SIZE) {
            // 边界:currentFile为空代表已压缩完了 或者不存在则继续下一个文件，两层保险
            if (currentFile == null || !currentFile.exists()) {
                if (needNewEntry) { // 上一个文件已写完，取下一个文件
                    needNewEntry = true;
                    if (fileIndex < filePaths.size()) { // 下一个文件存在
                        currentFile = new File(filePaths.get(fileIndex++));
                    } else {
                        Logger.debug(TAG, "readFiles: end of file list 1");
                        // 更多文件已经不存在了
                        hasMoreFiles = false;
                        if (finished || fileIndex == 0) {
                            if (!finished) {
                                currentFile = null;
                                zipWriter.finish();
                                zipWriter.complete();
                                finished = true;
                            }
                            return -1;
                        }
                    }
                } else {
                    // 当前文件在读取中途不可用，结束本次读取
                    break;
                }
            } else {
                if (needNewEntry) { // 下一个文件需要新的entry
                    String path = currentFile.getAbsolutePath();
                    // Entry names are made relative to the cache or external directory. For
                    // example, cacheDir/transfer_shortcut_info/transfer_shortcut_info.json becomes
                    // transfer_shortcut_info/transfer_shortcut_info.json, while other paths keep
                    // their absolute form.
                    if (path.startsWith(cacheDirPath)) {
                        path = path.substring(cacheDirPath.length());
                        if (path.startsWith(File.separator)) {
                            path = path.substring(File.separator.length());
                        }
                    } else if (path.startsWith(externalDirPath)) {
                        path = path.substring(externalDirPath.length());
                        if (path.startsWith(File.separator)) {
                            path = path.substring(File.separator.length());
                        }
                    }
                    Logger.info(TAG, "compress file: " + path);
                    currentEntry = new ZipEntry(path);
                    // STORED entries need their size and CRC before the header is written, so each
                    // file is read once for the CRC here and again for its data.
                    long length = currentFile.length();
                    currentEntry.setCompressedSize(length);
                    currentEntry.setSize(length);
                    InputStream crcInput = new BufferedInputStream(new FileInputStream(currentFile));
                    CRC32 crc32;
                    try {
                        crc32 = computeCrc(crcInput);
                    } finally {
                        FileUtils2.closeQuietly(crcInput);
                    }
                    currentEntry.setCrc(crc32.getValue());
                    // 文件最后修改时间戳
                    long timestamp = currentFile.lastModified();
                    // The extra field carries the last-modified time as decimal text.
                    currentEntry.setExtra(Long.toString(timestamp).getBytes(StandardCharsets.UTF_8));
                    currentEntry.setMethod(ZipEntry.STORED);
                    zipWriter.putNextEntry(currentEntry);
                    // 读入新文件
                    currentInput = new BufferedInputStream(new FileInputStream(currentFile));
                    needNewEntry = false;
                }
                size = currentInput.read(buffer);
                // At end of file, the entry is closed and the cursor moves to the next path; with
                // none left, hasMoreFiles false triggers finishing below.
                if (size == -1) {// end of current file
                    needNewEntry = true;
                    FileUtils2.closeQuietly(currentInput);
                    currentInput = null;
                    zipWriter.closeEntry();
                    if (fileIndex < filePaths.size()) {// 下一个文件存在
                        currentFile = new File(filePaths.get(fileIndex++));
                    } else {// 没有下一个文件了
                        Logger.debug(TAG, "readFiles: end of file list 2");
                        hasMoreFiles = false;
                    }
                } else {
                    zipWriter.write(buffer, 0, size);
                }
            }

            if (!hasMoreFiles) { // 更多文件已不存在
                currentFile = null;
                zipWriter.finish();
                zipWriter.complete();
                finished = true;
                break;
            }
        }

        // Flushes the writer so all bytes written so far are in byteBuffer before it is copied
        // out.
        zipWriter.flush();
        Logger.info(TAG, "baos length:" + byteBuffer.size());
        byte[] chunk = byteBuffer.toByteArray();
        byteBuffer.reset(); // 复位,清空
        System.arraycopy(chunk, 0, outBuffer, 0, chunk.length);

        return chunk.length;
    }

    /**
     * Reads the stream to its end in 4096-byte blocks; closing the stream is left to the caller.
     */
    public static CRC32 computeCrc(InputStream inputStream) throws IOException {
        CRC32 crc32 = new CRC32();
        byte[] buffer = new byte[4096];

        while (true) {
            int length = inputStream.read(buffer);
            if (length == -1) {
                break;
            }
            crc32.update(buffer, 0, length);
        }
        return crc32;
    }

    /**
     * bytesTransferred is not used.
     */
    public void cleanup(int bytesTransferred) {
        deleteCachedFiles();
    }

    /**
     * Writes the bytes into the pipe before starting the thread, so the thread's first read
     * already has data.
     */
    public void writeChunk(byte[] data, int pos, int size) throws Exception{
        Logger.debug(TAG, "writeFiles len = " + size);
        if (pipeOutput != null) {
            pipeOutput.write(data, pos, size);
        }
        if (unzipThread != null && !unzipThread.isAlive() && !unzipStarted) {
            unzipThread.start();
            unzipStarted = true;
        }
    }

    class UnzipThread extends Thread {
        @Override
        public void run() {
            Logger.debug(TAG, "doInBackground: ");
            ZipInputStream zipInputStream = new ZipInputStream(pipeInput);
            String errReason = "";
            boolean success = true;
            try {
                String path;
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                File shortcutDir = new File(cacheDirPath + File.separator + SRC_DIR);
                File imagesDir = new File(externalDirPath + File.separator + IMAGE_DIR);
                while (zipEntry != null) {
                    path = zipEntry.getName();
                    Logger.info(TAG, "DeCompress file: " + zipEntry.getName());
                    // Entries with an empty name or containing "../" are skipped.
                    if (TextUtils.isEmpty(path) || path.contains("../")) {
                        zipEntry = zipInputStream.getNextEntry();
                        continue;
                    } else{
                        // The "transfer_shortcut_image" prefix is replaced by the temp image
                        // directory, so "transfer_shortcut_image/a.png" becomes
                        // externalDir/temp_transfer_shortcut_image/a.png. Any other name stays
                        // relative and fails the check below.
                        if(path.startsWith(SRC_DIR)) {
                            path = cacheDirPath + File.separator + path;
                        } else if(path.startsWith("transfer_shortcut_image")){
                            String name = path.substring("transfer_shortcut_image".length());
                            path = externalDirPath + File.separator + IMAGE_DIR + name;
                        }
                        File entryFile = new File(path);
                        // An entry resolving outside both directories ends the whole extraction:
                        // the loop breaks rather than skipping, and success is left unchanged.
                        if (!entryFile.getCanonicalPath().startsWith(imagesDir.getCanonicalPath())
                                && !entryFile.getCanonicalPath().startsWith(shortcutDir.getCanonicalPath())) {
                            // 避免zip路径遍历攻击，停止解压
                            Logger.error(TAG, "seems a Zip Path Traversal attack! path = " + path);
                            break;
                        }
                        if (zipEntry.isDirectory()) {
                            if (!entryFile.exists()) {
                                entryFile.mkdirs();
                            }
                            zipEntry = zipInputStream.getNextEntry();
                        } else {
                            BufferedOutputStream out = null;
                            try {
                                if (!entryFile.exists()) {
                                    File parentDir = entryFile.getParentFile();
                                    if (!parentDir.exists()) {
                                        parentDir.mkdirs();
                                    }
                                    entryFile.createNewFile();
                                }
                                out = new BufferedOutputStream(new FileOutputStream(entryFile));

                                byte[] buffer = new byte[40 * 1024];
                                int readLen;
                                Logger.info(TAG, "write entry size = " + zipEntry.getSize());
                                while ((readLen = zipInputStream.read(buffer)) != -1) {
                                    Logger.info(TAG, "run read len = " + readLen);
                                    out.write(buffer, 0, readLen);
                                    // 写入长度超出entry大小过多时停止写入
                                    if (entryFile.length() - zipEntry.getSize() > 10 * 1024) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A failed entry has its partial file deleted and the error
                                // recorded, and extraction continues with the next entry.
                                if (entryFile.exists()) {
                                    entryFile.delete();
                                }
                                errReason = "failed to unzip file, " + e.getMessage();
                                Logger.warn(TAG, "failed to unzip file", e);
                                success = false;
                            } finally {
                                FileUtils2.closeQuietly(out);
                            }
                            zipEntry = zipInputStream.getNextEntry();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure outside a single entry's write deletes both directories and clears
                // the path list.
                deleteCachedFiles();
                errReason = "unzip mutifiles fail, " + e.getMessage();
                Logger.error(TAG, "run: unzip mutifiles fail.", e);
                success = false;
            } finally {
                Logger.info(TAG, "run finally");
                // Stage 4 is reported once per run, whatever the outcome.
                TransferReporter.reportTransform(context, 4, success, errReason);
                try {
                    // unzipDone is set before the token is offered, so waitWriteFinish either
                    // returns at once or is released by the poll.
                    unzipDone = true;
                    doneQueue.offer(Integer.valueOf(1));
                    zipInputStream.close();
                    // Closes both pipe ends and clears the thread reference, so the next transfer
                    // needs open again.
                    resetAfterUnzip();
                } catch (IOException e) {
                    Logger.warn(TAG, "Fail to closeQuietly", e);
                }
            }
            Logger.debug(TAG, "end.");
        }
    }

    private void resetAfterUnzip() {
        unzipThread = null;
        unzipStarted = false;

        fileIndex = 0; // 当前文件的writeIndex
        hasMoreFiles = true;
        currentFile = null; // 当前正在操作读取的文件
        needNewEntry = true; // 下一个文件是否需要新entry

        FileUtils2.closeQuietly(pipeInput);
        FileUtils2.closeQuietly(pipeOutput);
    }

    /**
     * Waits at most 1000 ms and returns after the timeout even if extraction has not ended; it
     * gives no result.
     */
    public void waitWriteFinish() {
        if (unzipDone) {
            return;
        }
        try {
            doneQueue.poll(WAIT_SHORTCUT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn(TAG, "waitShortcutDataWriteFinish failed", e);
        }
    }

    /**
     * Finishes the writer if readNextChunk has not done so, then closes it; prepare must run again
     * before further reads.
     */
    public void close() throws IOException {
        buffer = null;
        FileUtils2.closeQuietly(currentInput);
        FileUtils2.closeQuietly(byteBuffer);
        if (zipWriter != null) {
            if (!finished) {
                zipWriter.finish();
                zipWriter.complete();
            }
            zipWriter.close();
            zipWriter = null;
        }
        finished = false;
    }
    public void deleteCachedFiles() {
        File srcDir = new File(cacheDirPath + File.separator + SRC_DIR);
        FileUtils2.delete(srcDir);

        File imageDir = new File(externalDirPath + File.separator + IMAGE_DIR);
        FileUtils2.delete(imageDir);

        filePaths.clear();
    }
}
