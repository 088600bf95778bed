/*
 * Moves a set of files as a zip stream of STORED entries, with one singleton serving both the
 * sending and the receiving side. On the sender, prepare sets up a 40960-byte buffer and a zip
 * writer, and addFile queues paths. Repeated readCompressed calls each return the next chunk of
 * the stream until -1, and closeZipStreams ends it. On the receiver, openPipe creates an OS pipe,
 * and writeToPipe feeds received chunks into it, starting an UnzipThread on the first write.
 * closeOutput ends the input, and waitForShortcutWrite waits briefly for the thread. Entry names
 * are relative paths from TransferPathHelper, resolved back to absolute paths on unzip.
 */
package com.vivo.hybrid.game.huchuan.path;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.logging.LogUtils;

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

public class GameMultiFileHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GameMultiFileHelper instance;

    public String getTransferDir() {
        return pathManager.filesPath;
    }

    public String getBackupDir() {
        return pathManager.resourcePath;
    }

    public String getCacheDir() {
        return pathManager.pluginResourcePath;
    }

    public String getDataDir() {
        return pathManager.signaturePath;
    }

    public String getFilesDir() {
        return pathManager.databasePath;
    }

    public String getShortcutImageDir() {
        return pathManager.externalPath;
    }

    /**
     * Paths queued by addFile and consumed in order by readCompressed through fileIndex;
     * cleanTempFiles empties it.
     */
    private List<String> filePaths = new ArrayList<>();

    private BufferedInputStream currentFileStream;
    /**
     * Sender cursor: needOpenNextFile is true while no file stream is open, hasMoreFiles turns
     * false once fileIndex passes the end of filePaths, and finishedWriting records that the zip
     * end record was written.
     */
    private boolean hasMoreFiles = true;
    private boolean needOpenNextFile = true;
    private TransferZipOutputStream zipWriter;
    private ByteArrayOutputStream outputBuffer;
    private byte[] buffer;
    private TransferPathHelper pathManager;
    private Context context;

    private volatile boolean finishedWriting = false;
    /**
     * Set by UnzipThread when it ends and read by waitForShortcutWrite on another thread, so a
     * wait after completion returns at once.
     */
    private volatile boolean unzipDone = false;

    private File currentFile;

    private int fileIndex = 0;
    private ZipEntry currentEntry = null;
    private boolean threadStarted = false;
    private InputStream pipeInput;
    private OutputStream pipeOutput;

    private UnzipThread unzipThread;

    /**
     * Capacity-one handoff: UnzipThread offers a token when it finishes and waitForShortcutWrite
     * polls for it; openPipe clears any leftover token.
     */
    private BlockingQueue doneQueue = new ArrayBlockingQueue(1);

    private GameMultiFileHelper(Context ctx) {
        context = ctx;
        pathManager = new TransferPathHelper(ctx);
    }

    // 单例
    public static GameMultiFileHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GameMultiFileHelper.class) {
                if (instance == null) {
                    instance = new GameMultiFileHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Must run before readCompressed, because closeZipStreams nulls or closes the buffers
     * allocated here; it also rewinds the sender cursor to the first queued path.
     */
    public void prepare() {
        //发送方申请内存缓冲区
        outputBuffer = new ByteArrayOutputStream(40960);
        //zip输出
        zipWriter = new TransferZipOutputStream(outputBuffer);
        //read buffer
        buffer = new byte[4096];

        resetState();
    }

    private void resetState() {
        //-----------------发送方状态重置------------------
        currentFile = null;
        needOpenNextFile = true;
        fileIndex = 0;
        currentEntry = null;
        hasMoreFiles = true;
        finishedWriting = false;
    }

    public void openPipe() throws IOException {
        // Temp files from a previous transfer are removed first, which also empties filePaths.
        cleanTempFiles();
        //接收方
        if (!threadStarted) {
            FileUtils2.closeQuietly(pipeInput);
            FileUtils2.closeQuietly(pipeOutput);
        }
        ParcelFileDescriptor[] fileDescriptors = ParcelFileDescriptor.createPipe();
        pipeInput = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptors[0]);
        pipeOutput = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptors[1]);
        unzipThread = new UnzipThread();
        threadStarted = false;
        unzipDone = false;
        doneQueue.clear();
    }


    public void addFile(String filename) {
        // Paths ending in .codeCache are never queued; other paths, duplicates included, are added
        // as given.
        if (!filename.endsWith(".codeCache")) {
            filePaths.add(filename);
        }
    }

    // 读取文件并压缩成zip包
    public int readCompressed(byte[] readBuf) throws Exception {
        // Each call builds one chunk: the loop runs while the buffer holds under 32768 bytes
        // (32768 + 8192 = 40960), and each pass adds at most one 4096-byte read plus zip headers,
        // so a large file yields chunks of about eight reads. readBuf must be large enough for the
        // chunk, or the arraycopy below throws.
        outputBuffer.reset();
        while (outputBuffer.size() + 8192 < 40960) {
            // This is reached with no current file or a not yet opened one that has vanished. A
            // file whose stream is already open is read to its end.
            if (currentFile == null || (needOpenNextFile && !currentFile.exists())) {
                if (!needOpenNextFile) {
                    break;
                }
                needOpenNextFile = true;
                if (fileIndex < filePaths.size()) {
                    String filename = filePaths.get(fileIndex++);
                    currentFile = new File(filename);
                } else {
                    LogUtils.logInfo("GameMultiFileHelper", "readFiles: end of file list 1");
                    hasMoreFiles = false;
                    // A call made after the end record was written returns -1. With an empty list,
                    // the first call returns only the end record and the second returns -1.
                    if (finishedWriting) {
                        return -1;
                    }
                }
            } else {
                if (needOpenNextFile) {
                    String currentAbsoluteCompressPath = currentFile.getAbsolutePath();
                    long writeFileSize;
                    String relativePath = pathManager.toRelativePath(currentAbsoluteCompressPath);
                    String zipEntryName = relativePath; // 与解压路径一致
                    LogUtils.logInfo("GameMultiFileHelper", "compress file: " + zipEntryName);
                    currentEntry = new ZipEntry(zipEntryName);
                    // A STORED entry states its size and CRC before its data, so the file is read
                    // once here for the CRC and opened again below for the data; compressed size
                    // equals size because nothing is compressed.
                    writeFileSize = currentFile.length();
                    currentEntry.setCompressedSize(writeFileSize);
                    currentEntry.setSize(writeFileSize);
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(currentFile));
                    // 计算CRC
                    CRC32 crc = computeCrc(in);
                    currentEntry.setCrc(crc.getValue());
                    long time = currentFile.lastModified();
                    String mTime = Long.toString(time);
                    currentEntry.setExtra(mTime.getBytes(StandardCharsets.UTF_8)); // 保存此文件lastTime
                    currentEntry.setMethod(ZipEntry.STORED);
                    zipWriter.putNextEntry(currentEntry);
                    currentFileStream = new BufferedInputStream(new FileInputStream(currentFile));
                    needOpenNextFile = false;
                }
                // One read of up to 4096 bytes per pass; at end of file the entry is closed and
                // the next path becomes current, to be opened on a later pass.
                int count = currentFileStream.read(buffer);
                if (count != -1) {
                    zipWriter.write(buffer, 0, count);
                } else {
                    needOpenNextFile = true;
                    FileUtils2.closeQuietly(currentFileStream);
                    currentFileStream = null;
                    zipWriter.closeEntry();
                    if (fileIndex < filePaths.size()) {
                        String filePath = filePaths.get(fileIndex++);
                        currentFile = new File(filePath);
                    } else {
                        LogUtils.logInfo("GameMultiFileHelper", "readFiles: end of file list 2");
                        hasMoreFiles = false;
                    }
                }
            }
            // The end record is written only once, because finishedWriting makes the next call
            // return -1 before it gets here.
            if (!hasMoreFiles) {
                currentFile = null;
                zipWriter.writeEnd();
                finishedWriting = true;
                break;
            }
        }
        zipWriter.flush();
        byte[] zippedData = outputBuffer.toByteArray();
        outputBuffer.reset();
        System.arraycopy(zippedData, 0, readBuf, 0, zippedData.length);
        return zippedData.length;
    }

    /**
     * Reads the stream to its end, closes it, and returns the CRC of every byte read, so the
     * caller cannot reuse the stream.
     */
    public static CRC32 computeCrc(InputStream stream) throws IOException {
        CRC32 crc = new java.util.zip.CRC32();
        byte[] computeBuffer = new byte[4096];
        int count;
        while ((count = stream.read(computeBuffer)) != -1) {
            crc.update(computeBuffer, 0, count);
        }
        FileUtils2.closeQuietly(stream);
        return crc;
    }

    public void onTransferEvent(int arg) {
        cleanTempFiles();
    }

    /**
     * Data goes into the pipe before the thread is started, and the thread is started only on the
     * first write for the current pipe; with no pipe open, the data is dropped.
     */
    public void writeToPipe(byte[] data, int offset, int length) throws Exception {
        if (pipeOutput != null) {
            pipeOutput.write(data, offset, length);
        }
        if (unzipThread != null && !unzipThread.isAlive() && !threadStarted) {
            unzipThread.start();
            threadStarted = true;
        }
    }

    /**
     * Returns at once if the thread has finished; otherwise it waits up to 1000 ms for the token
     * and returns whether or not the token arrives.
     */
    public void waitForShortcutWrite() {
        if (unzipDone) {
            return;
        }
        try {
            doneQueue.poll(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtils.logError("GameMultiFileHelper", "waitShortcutDataWriteFinish failed", e);
        }

    }

    public void closeOutput(int arg) {
        FileUtils2.closeQuietly(pipeOutput);
    }

    /**
     * Reads entries from pipeInput and writes each to its resolved path until the stream ends,
     * then reports the result and resets shared state.
     */
    class UnzipThread extends Thread {
        @Override
        public void run() {
            LogUtils.logInfo("GameMultiFileHelper", "doInBackground: ");
            ZipInputStream zipInputStream = new ZipInputStream(pipeInput);
            String unzipErrorMsg = "";
            boolean unzipSuccess = true;
            try {
                for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                    String zipEntryName = zipEntry.getName();
                    LogUtils.logInfo("GameMultiFileHelper", "DeCompress file: " + zipEntry.getName());
                    // Empty names and names containing ../ are skipped; a name that resolves
                    // outside the allowed write locations stops the whole loop.
                    if (TextUtils.isEmpty(zipEntryName) || zipEntryName.contains("../")) {
                        continue;
                    }
                    String path = pathManager.toAbsolutePath(zipEntryName);
                    File entryFile = new File(path);
                    if (!pathManager.isValidWritePath(entryFile)) {
                        LogUtils.logWtf("GameMultiFileHelper", "seems a Zip Path Traversal attack! path = " + path);
                        break;
                    }
                    if (zipEntry.isDirectory()) {
                        // 如果是目录
                        if (!entryFile.exists()) {
                            entryFile.mkdirs();// 创建文件夹
                        }
                        continue;
                    }

                    BufferedOutputStream bos = null;
                    try {
                        // Missing parent folders and the file are created first; an existing file
                        // is truncated and overwritten.
                        if (!entryFile.exists()) {
                            File parent = entryFile.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }

                            entryFile.createNewFile();
                        }

                        bos = new BufferedOutputStream(new FileOutputStream(entryFile));
                        byte[] buffer = new byte[40960];
                        while (true) {
                            int length = zipInputStream.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            bos.write(buffer, 0, length);
                            // Copying stops once the file on disk exceeds the declared entry size
                            // by more than 10240 bytes; for a 1000-byte entry, that is past 11240
                            // bytes.
                            if (entryFile.length() > zipEntry.getSize() + 10 * 1024) {
                                // 说明有问题，立刻退出
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // A failure in one entry deletes its partial file and marks the run
                        // failed, but the loop goes on to the next entry.
                        if (entryFile.exists()) {
                            entryFile.delete();
                        }
                        unzipSuccess = false;
                        unzipErrorMsg = "failed to unzip file, " + e.getMessage();
                        LogUtils.logError("GameMultiFileHelper", "failed to unzip file", e);
                    } finally {
                        FileUtils2.closeQuietly(bos);
                    }
                }
            } catch (Exception e) {
                cleanTempFiles();
                unzipSuccess = false;
                unzipErrorMsg = "unzip mutifiles fail, " + e.getMessage();
                LogUtils.logVerbose("GameMultiFileHelper", "run: unzip mutifiles fail.", e);
            } finally {
                // report
                LogUtils.logWarning("GameMultiFileHelper", "run finally");
                // The result is reported before unzipDone and the token are set, and the stream is
                // closed after them, so a waiter may resume before pipeInput is closed.
                DataTransferReportHelper.reportTransferResult(context, "write", unzipSuccess, unzipErrorMsg);
                try {
                    unzipDone = true;
                    doneQueue.offer(1);
                    zipInputStream.close();
                    // Also rewinds the sender cursor, since the single instance is shared by both
                    // sides.
                    resetUnzipState();
                } catch (IOException e) {
                    LogUtils.logError("GameMultiFileHelper", "Fail to closeQuietly", e);
                }
            }
            LogUtils.logInfo("GameMultiFileHelper", "end.");
        }
    }

    /**
     * Clearing unzipThread and threadStarted means writeToPipe will not start a thread again until
     * openPipe creates a new one.
     */
    private void resetUnzipState() {
        unzipThread = null;
        threadStarted = false;
        // ----------------------发送方状态重置------------------
        fileIndex = 0;
        hasMoreFiles = true;
        currentFile = null;
        needOpenNextFile = true;

        FileUtils2.closeQuietly(pipeInput);
    }

    /**
     * If the end record was not written yet, the zip is finished and ended before closing; buffer
     * and zipWriter are nulled, so prepare is needed before the next readCompressed.
     */
    public void closeZipStreams() throws IOException {
        buffer = null;
        FileUtils2.closeQuietly(currentFileStream);
        FileUtils2.closeQuietly(outputBuffer);

        if (zipWriter != null) {
            if (!finishedWriting) {
                zipWriter.finish();
                zipWriter.writeEnd();
            }
            zipWriter.close();
            zipWriter = null;
        }
        finishedWriting = false;
    }

    /**
     * Deletes the json info and shortcut image temp folders and each trans_temp_dir under five
     * base paths, then empties filePaths, so files must be added after this runs.
     */
    public void cleanTempFiles() {
        // 清除迁移json信息临时文件
        FileUtils2.deleteFile(new File(pathManager.filesPath + File.separator + "game_transfer_json_info"));
        // 清除快捷方式图片临时文件
        FileUtils2.deleteFile(new File(pathManager.externalPath + File.separator + "game_temp_transfer_shortcut_image"));
        // 清除传输temp dir
        FileUtils2.deleteFile(new File(pathManager.filesPath + File.separator + "trans_temp_dir"));
        FileUtils2.deleteFile(new File(pathManager.resourcePath + File.separator + "trans_temp_dir"));
        FileUtils2.deleteFile(new File(pathManager.pluginResourcePath + File.separator + "trans_temp_dir"));
        FileUtils2.deleteFile(new File(pathManager.signaturePath + File.separator + "trans_temp_dir"));
        FileUtils2.deleteFile(new File(pathManager.databasePath + File.separator + "trans_temp_dir"));
        // 重置状态
        filePaths.clear();
    }
}
