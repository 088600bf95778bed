/*
 * Exposes file operations to game scripts over app-scoped URIs. Each static method resolves the
 * URI through ApplicationContext to a File or a content Uri, checks access with
 * InternalFileProvider or the local canGet, does the work and returns a Response. Failures mostly
 * use code 300, with 301 for a missing source or md5 mismatch and 400 for out-of-memory reads. The
 * alliance flag turns error payloads into an {"errMsg": ...} object built by getError and success
 * into SUCCESS_ALLIANCE. Most successful reads, writes, moves and deletes report the URI and
 * resulting size to DiskCacheManager's memory LRU cache.
 */
package com.vivo.hybrid.game.feature.storage.file;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.brotlilib.dec.BrotliInputStream;
import com.vivo.hybrid.game.jsruntime.CachedResponse;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipState;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileStorage {
    /**
     * Payload key for read results when alliance is set; readBrotliArrayBuffer uses it whatever
     * the flag.
     */
    private static final String ALLIANCE_READ_KEY = "data";
    /**
     * Payload key for non-alliance reads, used for both byte and text results.
     */
    private static final String ARRAY_BUFFER_KEY = "text";
    /**
     * The single key that getError writes into its error object.
     */
    private static final String ERRMSG = "errMsg";
    private static final String TAG = "GameFileStorage";
    // Fails with this error type if the file or directory does not exist
    public static final String NO_FILE = "no such file or directory ";
    /**
     * mkdirAlliance reports this both when the path already exists and when creating it fails.
     */
    public static final String HAS_FILE = "file already exists ";
    // Fails with this error type if underlying file or directory is not accessible.
    public static final String NO_PERMISSION = "permission denied ";

    /**
     * The write path is: resolve the file, validate it with checkWriteUri, create missing parents,
     * then let FileUtils.saveToFile place the buffer at the given position. Validation must come
     * first because it rejects a null file, so the getParentFile call below cannot see null.
     * Validation messages are returned as plain strings with code 300.
     */
    public static Response writeBuffer(ApplicationContext context, String uri, ByteBuffer buffer,
            int position) {
        File file = context.getUnderlyingFile(uri);
        try {
            checkWriteUri(uri, file);
        } catch (IOException e) {
            return new Response(300, e.getMessage());
        }

        // The mkdirs result is not checked; the outcome of the save decides the response.
        if (!file.getParentFile().exists()) {
            FileUtils.mkdirs(file.getParentFile());
        }
        boolean result = FileUtils.saveToFile(buffer, position, file);
        if (result) {
            // The length is read after the save so the cache records the size the file has now.
            DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
        }
        return result ? Response.SUCCESS : new Response(300, "io error");
    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @throws JSONException 异常
     */
    public static Response writeBufferAlliance(ApplicationContext context, String uri,
            byte[] arrayBuffer,
            boolean alliance) throws JSONException {
        // Same flow as writeBuffer, but validation errors are wrapped by getError, the alliance
        // flag is passed on to saveToFileAlliance, and success returns SUCCESS_ALLIANCE.
        File file = context.getUnderlyingFile(uri);
        try {
            checkWriteUri(uri, file);
        } catch (IOException e) {
            return new Response(300, getError(e.getMessage()));
        }
        if (!file.getParentFile().exists()) {
            FileUtils.mkdirs(file.getParentFile());
        }
        boolean result = FileUtils.saveToFileAlliance(arrayBuffer, file, alliance);
        if (result) {
            DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
        }
        // A failed save answers with the boolean false as payload rather than an errMsg object.
        return result ?
                Response.SUCCESS_ALLIANCE : new Response(300, false);
    }

    /**
     * Resolves to a Uri rather than a File so the ContentResolver can open it, then reads the
     * bytes between position and arrayBufferEnd. A null byte array from FileUtils is treated as a
     * failure. FileNotFoundException must be caught before IOException since it is a subclass.
     * That ordering maps a missing file to 301, while any other IOException, including the ones
     * checkReadUri throws for an unresolved URI or trailing slash, maps to 300 and is reported as
     * NO_PERMISSION in alliance mode.
     */
    public static Response readArrayBuffer(ApplicationContext context, String uri, int position,
            int arrayBufferEnd, boolean alliance) throws JSONException {
        try {
            Uri u = context.getUnderlyingUri(uri);
            checkReadUri(uri, u);
            byte[] arrayBuffer = FileUtils.readStreamAsByteArray(
                    context.getContext().getContentResolver().openInputStream(u), position,
                    arrayBufferEnd, true);
            if (arrayBuffer == null) {
                // Without alliance the failure message is an empty string.
                return new Response(300,
                        alliance ? getError(NO_FILE) : "");
            }
            // The File is looked up only to inform the cache; it is guarded for null, and the
            // cache gets the whole file length, not the number of bytes returned.
            File file = context.getUnderlyingFile(uri);
            if (file != null) {
                DiskCacheManager.getInstance().getMemoryLruCache()
                        .onFileRead(uri, file.length(), file.isDirectory());
            }
            return new CachedResponse(arrayBuffer, alliance ? ALLIANCE_READ_KEY : ARRAY_BUFFER_KEY,
                    arrayBuffer.length);
        } catch (FileNotFoundException e) {
            return new Response(
                    301, alliance ? getError(NO_FILE) : e.getMessage());
        } catch (IOException e) {
            return new Response(
                    300, alliance ? getError(NO_PERMISSION) : e.getMessage());
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an IOException, so it needs its own catch; it is
            // reported with code 400.
            return new Response(
                    400, alliance ? getError(NO_FILE) : e.getMessage());
        }
    }

    /**
     * Works like readArrayBuffer, but the stream is decoded with BrotliInputStream first, so
     * position and arrayBufferEnd count decompressed bytes. The last catch is Exception instead of
     * IOException, so failures from building the decoder also end up as code 300.
     */
    public static Response readBrotliArrayBuffer(ApplicationContext context, String uri, int position,
            int arrayBufferEnd, boolean alliance) throws JSONException {
        try {
            Uri u = context.getUnderlyingUri(uri);
            checkReadUri(uri, u);
            InputStream inputstream = context.getContext().getContentResolver().openInputStream(u);
            // openInputStream may return null; that case falls through to the 300 response after
            // this block.
            if (inputstream != null) {
                InputStream brotliStream;
                try {
                    // If the decoder cannot be constructed, the raw stream has no other owner, so
                    // it is closed here before the exception is rethrown to the outer handlers.
                    brotliStream = new BrotliInputStream(inputstream);
                } catch (Exception e) {
                    FileUtils.closeQuietly(inputstream);
                    throw e;
                }
                byte[] arrayBuffer = FileUtils.readStreamAsByteArray(
                        brotliStream, position, arrayBufferEnd, true);
                if (arrayBuffer == null) {
                    return new Response(300,
                            alliance ? getError(NO_FILE) : "");
                }
                File file = context.getUnderlyingFile(uri);
                if (file != null) {
                    DiskCacheManager.getInstance().getMemoryLruCache()
                            .onFileRead(uri, file.length(), file.isDirectory());
                }
                // Unlike readArrayBuffer, the key is "data" even when alliance is false.
                return new CachedResponse(arrayBuffer, ALLIANCE_READ_KEY,
                        arrayBuffer.length);
            }
            return new Response(300,
                    alliance ? getError(NO_FILE) : "");
        } catch (FileNotFoundException e) {
            return new Response(
                    301, alliance ? getError(NO_FILE) : e.getMessage());
        } catch (Exception e) {
            return new Response(
                    300, alliance ? getError(NO_PERMISSION) : e.getMessage());
        } catch (OutOfMemoryError e) {
            // Reachable despite the catch of Exception above, because OutOfMemoryError does not
            // extend Exception.
            return new Response(
                    400, alliance ? getError(NO_FILE) : e.getMessage());
        }
    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @throws JSONException 异常
     */
    public static Response appendArrayBuffer(ApplicationContext context, String uri,
            byte[] arrayBuffer, boolean alliance) throws JSONException {
        // Checks run in order: writable, resolvable, not a directory (by trailing slash or on
        // disk). Only then are the bytes appended. Parent directories are not created here, so a
        // missing parent shows up as an IOException from the stream constructor and an io error
        // response.
        LogUtils.logInfo(TAG, "append: filepath=" + uri);
        if (!InternalFileProvider.canWrite(uri)) {
            String msg = NO_PERMISSION + "srcUri " + uri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            String msg = NO_FILE + "can not resolve srcUri " + uri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        if (uri.endsWith("/") || file.isDirectory()) {
            String msg = NO_FILE + "srcUri " + uri + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        boolean success = false;
        FileOutputStream os = null;
        try {
            // The true flag opens in append mode, which keeps existing content and creates the
            // file when it is absent.
            os = new FileOutputStream(file, true);
            os.write(arrayBuffer);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close failures are swallowed, so success stays true once write has
            // returned.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        if (!success) {
            return new Response(
                    300, alliance ? getError("io error") : "io error");
        }
        // file.length() now includes the appended bytes, so the cache sees the full new size.
        DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
        if (alliance) {
            return Response.SUCCESS_ALLIANCE;
        }
        // Non-alliance callers get the internal URI of the file instead of a plain success.
        return new Response(context.getInternalUri(file));
    }

    /**
     * Answers with CODE_SUCCESS and the string "true" or "false"; an unresolvable or unreadable
     * URI is a "false" answer, not an error. When a digest is given it is compared with the file's
     * md5 before the existence check, and a mismatch is the one error case, code 301. Only an
     * existing path is reported to the cache as read.
     */
    static Response access(ApplicationContext context, String uri, String digest) {
        LogUtils.logInfo(TAG, "access: uri=" + uri);
        File file = context.getUnderlyingFile(uri);
        if (file == null || !canGet(uri)) {
            return new Response(Response.CODE_SUCCESS, "false");
        }
        if (!TextUtils.isEmpty(digest) && !FileUtils.compareMd5(digest, file)) {
            return new Response(301, "md5 is not equal!");
        }
        if (file.exists()) {
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileRead(uri, file.length(), file.isDirectory());
            return new Response(Response.CODE_SUCCESS, "true");
        }
        return new Response(Response.CODE_SUCCESS, "false");
    }

    /**
     * @param alliance alliance 快应用联盟是否调用该规范
     * @return response
     * @throws JSONException jsonException
     */
    public static Response allianceAccess(ApplicationContext context, String uri, boolean alliance)
            throws JSONException {
        // Success is SUCCESS_ALLIANCE whatever the flag; only the failure differs, ERROR_ALLIANCE
        // with alliance set and a 300 response carrying getError(NO_FILE) without it.
        LogUtils.logInfo(TAG, "access: uri=" + uri);
        File file = context.getUnderlyingFile(uri);
        if (file == null || !canGet(uri)) {
            return alliance ? Response.ERROR_ALLIANCE : new Response(300,
                    getError(NO_FILE));
        }
        if (file.exists()) {
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileRead(uri, file.length(), file.isDirectory());
            return Response.SUCCESS_ALLIANCE;
        }
        return alliance ? Response.ERROR_ALLIANCE : new Response(300,
                getError(NO_FILE));
    }

    /**
     * Both ends must be writable and resolvable, and the source must not be a directory. The
     * destination is then adjusted so dstUri and dstFile keep naming the same place, which the
     * cache update relies on. Example with source name a.txt: a dstUri of "dir/" becomes
     * "dir/a.txt"; an existing directory "dir" also becomes "dir/a.txt"; a plain non-directory
     * dstUri "b.txt" is used as the target name.
     */
    static Response move(ApplicationContext context, String srcUri, String dstUri) {
        LogUtils.logInfo(TAG, "move: srcUri=" + srcUri + ", dstUri=" + dstUri);

        // srcUri and dstUri must both be writable
        if (!InternalFileProvider.canWrite(srcUri)) {
            String msg = "srcUri " + srcUri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        if (!InternalFileProvider.canWrite(dstUri)) {
            String msg = "dstUri " + dstUri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        File srcFile = context.getUnderlyingFile(srcUri);
        if (srcFile == null) {
            String msg = "can not resolve srcUri " + srcUri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        File dstFile = context.getUnderlyingFile(dstUri);
        if (dstFile == null) {
            String msg = "can not resolve dstUri" + dstUri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }
        // src can not be a directory
        if (srcUri.endsWith("/") || srcFile.isDirectory()) {
            String msg = "srcUri " + srcUri + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        // With a trailing slash the destination may be absent or a directory, but not an existing
        // regular file.
        if (dstUri.endsWith("/")) {
            // if the slash at the end, it means srcFile should be put directly under dstUri
            // the dstUri can not exist, or it must be a directory
            if (dstFile.exists() && !dstFile.isDirectory()) {
                String msg = "dstUri " + dstUri + " exists, but is not a directory";
                LogUtils.logWarning(TAG, msg);
                return new Response(300, msg);
            }

            dstFile = new File(dstFile, srcFile.getName());
            dstUri = dstUri + srcFile.getName();
        } else if (dstFile.isDirectory()) {
            dstFile = new File(dstFile, srcFile.getName());
            dstUri = dstUri + "/" + srcFile.getName();
        }

        // The mkdirs result is ignored; only a thrown exception turns into an io error here.
        try {
            if (!dstFile.getParentFile().exists()) {
                dstFile.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            return new Response(300, "io error");
        }

        // File.renameTo can fail, for example across mount points, so the fallback copies the file
        // and then deletes the source.
        if (!srcFile.renameTo(dstFile)) {
            LogUtils.logError(TAG, "rename file failed");

            if (!FileUtils.copyFile(srcFile, dstFile)) {
                return new Response(300, "io error");
            }
            // A failed source delete is only logged; the move still counts as done and the
            // response still succeeds.
            if (!srcFile.delete()) {
                LogUtils.logWarning(TAG, "delete file failed " + dstFile);
            }
            // Both branches tell the cache about the move using the adjusted dstUri and the size
            // of the file at its new place.
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileMoved(srcUri, dstUri, dstFile.length());
        } else {
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileMoved(srcUri, dstUri, dstFile.length());
        }

        return new Response(context.getInternalUri(dstFile));
    }

    public static Response copy(ApplicationContext context, String srcUri, String dstUri,
            boolean alliance) throws JSONException {
        // Only the destination must be writable; the source only has to resolve to a Uri, which
        // may point outside the app's files, and it is read through the ContentResolver. A source
        // directory is detected only by a trailing slash, and a missing source shows up as
        // FileNotFoundException when the stream is opened, answered as io error. The copied name
        // comes from the Uri's last path segment.
        LogUtils.logInfo(TAG, "copy: srcUri=" + srcUri + ", dstUri=" + dstUri);

        if (!InternalFileProvider.canWrite(dstUri)) {
            String msg = NO_PERMISSION + "dstUri " + dstUri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        Uri u = context.getUnderlyingUri(srcUri);
        if (u == null) {
            String msg = NO_FILE + "can not resolve srcUri " + srcUri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        File dstFile = context.getUnderlyingFile(dstUri);
        if (dstFile == null) {
            String msg = NO_FILE + "can not resolve dstUri" + dstUri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        if (srcUri.endsWith("/")) {
            String msg = NO_FILE + "srcUri " + srcUri + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        // Same destination rules as move: "dir/" or an existing directory "dir" both become "dir/"
        // plus the source name.
        if (dstUri.endsWith("/")) {
            // a trailing slash means the file should be put directly under dstUri
            if (dstFile.exists() && !dstFile.isDirectory()) {
                String msg = NO_FILE + "dstUri " + dstUri
                        + " exists, but is not a directory";
                LogUtils.logWarning(TAG, msg);
                return new Response(300, alliance ? getError(msg) : msg);
            }

            dstFile = new File(dstFile, u.getLastPathSegment());
            dstUri = dstUri + u.getLastPathSegment();
        } else if (dstFile.isDirectory()) {
            dstFile = new File(dstFile, u.getLastPathSegment());
            dstUri = dstUri + "/" + u.getLastPathSegment();
        }

        // The mkdirs result is not checked; a failure shows up in saveToFile.
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }

        InputStream is = null;
        try {
            is = context.getContext().getContentResolver().openInputStream(u);
            if (!FileUtils.saveToFile(is, dstFile)) {
                return new Response(300, alliance ? getError("io error") : "io error");
            }
            // The source read is recorded with the copy's length, because the source may have no
            // File to measure.
            DiskCacheManager.getInstance().getMemoryLruCache().onFileRead(srcUri, dstFile.length(), false);
            DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(dstUri, dstFile.length());
        } catch (FileNotFoundException e) {
            LogUtils.logWarning(TAG, "copy file failed!", e);
            return new Response(300, alliance ? getError("io error") : "io error");
        } finally {
            // Runs on every exit from the try, including the early io error return.
            FileUtils.closeQuietly(is);
        }
        if(alliance){
            return Response.SUCCESS_ALLIANCE;
        }
        return new Response(context.getInternalUri(dstFile));
    }

    /**
     * Permission is checked before the URI is resolved. listFiles returns null when the path is
     * not a directory or cannot be read, which becomes the io error response. Each child is turned
     * into a FileInfo and the list is returned as JSON.
     */
    static Response list(ApplicationContext context, String uri) {
        LogUtils.logInfo(TAG, "list: uri=" + uri);

        if (!canGet(uri)) {
            String msg = "uri " + uri + " can not be listed";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            String msg = "can not resolve uri " + uri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, msg);
        }

        File[] files = file.listFiles();
        if (files != null) {
            List<FileInfo> fileList = new ArrayList<FileInfo>();
            for (File f : files) {
                fileList.add(FileInfo.create(context, f));
            }
            return new Response(FileInfo.toJson(fileList));
        }

        LogUtils.logError(TAG, "can not list file");
        return new Response(300, "io error");
    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @return json
     * @throws JSONException 异常
     */
    public static Response get(ApplicationContext context, String uri, boolean alliance)
            throws JSONException {
        // Requires read access, a resolvable and existing path, and a non-null FileInfo. The
        // payload is FileInfo's JSON object in both modes; only error payloads depend on alliance.
        LogUtils.logInfo(TAG, "get: uri=" + uri);
        if (!canGet(uri)) {
            String msg = "file not exist uri " + uri + " can not be get";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            String msg = "can not resolve uri " + uri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        if (file.exists()) {
            FileInfo fileInfo = FileInfo.create(context, file);
            if (fileInfo != null) {
                DiskCacheManager.getInstance().getMemoryLruCache()
                        .onFileRead(uri, file.length(), file.isDirectory());
                return new Response(fileInfo.toJsonObject());
            }
            LogUtils.logError(TAG, "null fileInfo");
            return new Response(
                    300, alliance ? getError("null fileInfo") : "null fileInfo");
        }
        LogUtils.logError(TAG, "file does not exists");
        return new Response(300,
                alliance ? getError("file does not exists") : "file does not exists");

    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @return response
     * @throws JSONException jsonException
     */
    public static Response delete(ApplicationContext context, String uri, boolean alliance)
            throws JSONException {
        // Only regular files can be deleted; a trailing slash or a directory on disk is refused.
        // After the delete, empty parent directories are pruned upward.
        LogUtils.logInfo(TAG, "delete: uri=" + uri);

        if (!InternalFileProvider.canWrite(uri)) {
            String msg = "fail " + NO_PERMISSION + "uri " + uri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            String msg = NO_FILE + "can not resolve uri " + uri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        if (uri.endsWith("/") || file.isDirectory()) {
            String msg = "fail operation not permitted uri " + uri + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }

        // The result is kept but not checked yet; the pruning below runs whether or not the delete
        // succeeded.
        boolean result = file.delete();
        // 如果存在多级别目录，删除对应的空目录
        try {
            // Canonical paths are compared so the pruning stops at the cache or files root even
            // when the paths differ in form.
            String cacheRoot = context.getCacheDir().getCanonicalPath();
            String fileRoot = context.getFilesDir().getCanonicalPath();
            File newFile = file;
            String newPath;
            // File.delete only removes empty directories, so the loop climbs until a parent still
            // has content or a root is reached. Example: after deleting files/a/b/c.txt it removes
            // b if empty, then a if empty, and stops at files without deleting it.
            do {
                newFile = newFile.getParentFile();
                newPath = newFile.getCanonicalPath();
                if (newPath.equals(cacheRoot) || newPath.equals(fileRoot)) {
                    break;
                }
            } while (newFile.delete());
        } catch (IOException e) {
            LogUtils.logWarning(TAG, "getCanonicalPath failed", e);
        }
        if (!result) {
            LogUtils.logError(TAG, "delete file failed");
        } else {
            // Only a successful delete drops the entry from the cache.
            DiskCacheManager.getInstance().getMemoryLruCache().onFileDeleted(uri);
        }
        return result ? (alliance ? Response.SUCCESS_ALLIANCE : Response.SUCCESS)
                : new Response(300, alliance ? getError("io error") : "io error");
    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @throws JSONException 异常
     */
    public static Response append(ApplicationContext context, String uri, String text,
            String encoding, boolean alliance) throws JSONException {
        // Text counterpart of appendArrayBuffer; the text is encoded with the given charset
        // through an OutputStreamWriter on an append-mode stream.
        LogUtils.logInfo(TAG, "append: filepath=" + uri);
        if (!InternalFileProvider.canWrite(uri)) {
            String msg = NO_PERMISSION + "srcUri " + uri + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            String msg = NO_FILE + "can not resolve srcUri " + uri;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        if (uri.endsWith("/") || file.isDirectory()) {
            String msg = NO_FILE + "srcUri " + uri + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, alliance ? getError(msg) : msg);
        }
        boolean success = false;
        OutputStreamWriter os = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            // An unknown charset makes this constructor throw UnsupportedEncodingException, an
            // IOException, so it becomes an io error; os then stays null and the branch below
            // closes fos alone.
            os = new OutputStreamWriter(fos, encoding);
            os.write(text);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // OutputStreamWriter can hold encoded bytes until flush, so unlike appendArrayBuffer a
            // flush or close failure here clears success.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    success = false;
                }
            } else {
                FileUtils.closeQuietly(fos);
            }
        }
        if (!success) {
            return new Response(
                    300, alliance ? getError("io error") : "io error");
        }
        DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
        return alliance ? Response.SUCCESS_ALLIANCE : new Response(context.getInternalUri(file));
    }

    /**
     * Reads the whole stream as a string in the given encoding and returns it under "data" or
     * "text". The recorded length is the string's char count, not its byte count, and the cache is
     * told the same number. JSONException from building the payload is caught too and answered
     * with 300.
     */
    public static Response readText(ApplicationContext context, String uri, String encode,
            boolean alliance) throws JSONException {
        try {
            Uri u = context.getUnderlyingUri(uri);
            checkReadUri(uri, u);
            InputStream is = context.getContext().getContentResolver().openInputStream(u);
            String text = FileUtils.readStreamAsString(is, encode, true);
            JSONObject payload =
                    new JSONObject().put(alliance ? ALLIANCE_READ_KEY : ARRAY_BUFFER_KEY, text);
            Response response = new Response(payload);
            // A null or empty text gives length 0.
            response.setLength(TextUtils.isEmpty(text) ? 0 : text.length());
            DiskCacheManager.getInstance().getMemoryLruCache().onFileRead(uri, response.getLength(), false);
            return response;
        } catch (FileNotFoundException e) {
            return new Response(301,
                    alliance ? getError(NO_FILE) : e.getMessage());
        } catch (IOException e) {
            return new Response(300,
                    alliance ? getError(NO_PERMISSION) : e.getMessage());
        } catch (OutOfMemoryError e) {
            return new Response(400,
                    alliance ? getError(NO_FILE) : e.getMessage());
        } catch (JSONException e) {
            return new Response(300,
                    alliance ? getError(NO_FILE) : e.getMessage());
        }
    }

    /**
     * Same validation and parent creation as writeBuffer, but the text is encoded first. An
     * unknown charset is reported with CODE_ILLEGAL_ARGUMENT instead of 300.
     */
    static Response writeText(ApplicationContext context, String uri, String text, String encoding) {
        File file = context.getUnderlyingFile(uri);
        try {
            checkWriteUri(uri, file);
        } catch (IOException e) {
            return new Response(300, e.getMessage());
        }
        if (!file.getParentFile().exists()) {
            FileUtils.mkdirs(file.getParentFile());
        }

        try {
            boolean result = FileUtils.saveToFile(text.getBytes(encoding), file);
            if (result) {
                DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
            }
            return result ? Response.SUCCESS :
                    new Response(300, "io error");
        } catch (UnsupportedEncodingException e) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    "Unsupported Encoding : " + encoding);
        }
    }

    /**
     * @param alliance 快应用联盟是否调用该规范
     * @throws JSONException 异常
     */
    public static Response writeTextAlliance(ApplicationContext context, String uri, String text,
            String encoding, boolean alliance) throws JSONException {
        // Alliance version of writeText: errors are wrapped by getError and the alliance flag is
        // passed to saveToFileAlliance.
        File file = context.getUnderlyingFile(uri);
        try {
            checkWriteUri(uri, file);
        } catch (IOException e) {
            return new Response(300, getError(e.getMessage()));
        }
        if (!file.getParentFile().exists()) {
            FileUtils.mkdirs(file.getParentFile());
        }
        try {
            boolean result = FileUtils.saveToFileAlliance(text.getBytes(encoding), file, alliance);
            if (result) {
                DiskCacheManager.getInstance().getMemoryLruCache().onFileWritten(uri, file.length());
            }
            return result ? Response.SUCCESS_ALLIANCE :
                    new Response(300, getError("io error"));
        } catch (UnsupportedEncodingException e) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    getError("Unsupported Encoding : " + encoding));
        }
    }

    /**
     * Creates the directory together with any missing parents. A path that already exists, file or
     * directory, gets "Directory already exists".
     */
    public static Response mkdir(ApplicationContext context, String uri) {
        if (!InternalFileProvider.canWrite(uri)) {
            return new Response(300, "No permission");
        }
        File file = context.getUnderlyingFile(uri);
        if (!file.exists()) {
            if (FileUtils.mkdirs(file)) {
                return new Response(context.getInternalUri(file));
            } else {
                return new Response(300, "Failed to create directory");
            }
        } else {
            return new Response(300, "Directory already exists");
        }
    }

    /**
     * Same as mkdir, but both failure cases carry HAS_FILE inside an errMsg object.
     */
    public static Response mkdirAlliance(ApplicationContext context, String uri)
            throws JSONException {
        if (!InternalFileProvider.canWrite(uri)) {
            return new Response(300, getError(NO_PERMISSION));
        }
        File file = context.getUnderlyingFile(uri);
        if (!file.exists()) {
            if (FileUtils.mkdirs(file)) {
                return new Response(context.getInternalUri(file));
            } else {
                return new Response(300, getError(HAS_FILE));
            }
        } else {
            return new Response(300, getError(HAS_FILE));
        }
    }

    /**
     * Removes a file or a directory tree through rmRF. In alliance mode a non-empty directory is
     * refused unless recursive is true; without alliance it is removed whatever recursive says.
     * For a regular file the URI passed to rmRF is the file's internal URI, for a directory the
     * caller's URI, which rmRF uses as the base of child URIs.
     */
    public static Response rmdir(ApplicationContext context, String uri, boolean alliance,
            boolean recursive) throws JSONException {
        if (!InternalFileProvider.canWrite(uri)) {
            return new Response(300,
                    alliance ? getError(NO_PERMISSION) : "No permission");
        }
        File file = context.getUnderlyingFile(uri);
        if (file.exists()) {
            if (alliance) {
                if (file.isDirectory() && file.listFiles().length > 0 && !recursive) {
                    return new Response(300, getError("directory not empty"));
                }
                if (rmRF(file, file.isFile() ? context.getInternalUri(file) : uri)) {
                    return alliance ? Response.SUCCESS_ALLIANCE
                            : new Response(context.getInternalUri(file));
                } else {
                    return new Response(300, getError(NO_FILE));
                }
            }
            if (rmRF(file, file.isFile() ? context.getInternalUri(file) : uri)) {
                return new Response(context.getInternalUri(file));
            } else {
                return new Response(300, "Failed to delete directory");
            }
        } else {
            // With alliance a missing path is reported as NO_PERMISSION, not NO_FILE.
            return new Response(300,
                    alliance ? getError(NO_PERMISSION) : "Directory does not exist");
        }

    }

    /**
     * Depth-first delete that returns whether this path is gone; a path that does not exist counts
     * as removed. Child failures are not returned directly, but a child that is left behind makes
     * this directory's delete fail.
     */
    private static boolean rmRF(File file, final String dirUrl) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            // child uris are built from the directory uri with a trailing slash
            final String realDirUrl = dirUrl.endsWith("/") ? dirUrl : dirUrl + "/";
            // The filter deletes each child as a side effect and returns false, so the array
            // listFiles builds stays empty.
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    rmRF(f, realDirUrl + f.getName());
                    return false;
                }
            });
        }

        // Only regular files are reported to the cache, before the delete and whether or not it
        // succeeds.
        if (file.isFile()) {
            DiskCacheManager.getInstance().getMemoryLruCache().onFileDeleted(dirUrl);
        }

        return file.delete();
    }

    /**
     * An existing directory answers "true" without touching the cache, while a regular file
     * answers "false" and is recorded as read. A missing path is an error, not "false".
     */
    static Response isDirectory(ApplicationContext context, String uri) {
        if (!canGet(uri)) {
            return new Response(300, "No permission");
        }
        File file = context.getUnderlyingFile(uri);
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                return new Response(Response.CODE_SUCCESS, "true");
            } else {
                DiskCacheManager.getInstance().getMemoryLruCache().onFileRead(uri, file.length(), false);
                return new Response(Response.CODE_SUCCESS, "false");
            }
        } else {
            return new Response(300, "Directory does not exist");
        }
    }

    /**
     * Mirror of isDirectory: a regular file answers "true" and is recorded as read, a directory
     * answers "false", a missing path is an error.
     */
    static Response isFile(ApplicationContext context, String uri) {
        if (!canGet(uri)) {
            return new Response(300, "No permission");
        }
        File file = context.getUnderlyingFile(uri);
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                return new Response(Response.CODE_SUCCESS, "false");
            } else {
                DiskCacheManager.getInstance().getMemoryLruCache().onFileRead(uri, file.length(), false);
                return new Response(Response.CODE_SUCCESS, "true");
            }
        } else {
            return new Response(300, "Directory does not exist");
        }
    }

    /**
     * Uses InternalFileProvider.canGet directly, so the slash-prefixed and existence fallbacks of
     * the local canGet do not apply here. A failed renameTo is reported as is, without the copy
     * fallback that move uses.
     */
    public static Response rename(ApplicationContext context, String srcUri, String dstUri,
            boolean alliance) throws JSONException {
        if (!InternalFileProvider.canGet(srcUri)) {
            return new Response(300,
                    alliance ? getError(NO_PERMISSION) : "No permission to read src file");
        }
        File srcFile = context.getUnderlyingFile(srcUri);
        if (srcFile == null || !srcFile.exists()) {
            return new Response(300,
                    alliance ? getError(NO_FILE) : "Src file does not exist");
        }

        if (!InternalFileProvider.canWrite(dstUri)) {
            return new Response(300,
                    alliance ? getError(NO_PERMISSION) : "No permission to write dest file");
        }
        File dstFile = context.getUnderlyingFile(dstUri);
        if (srcFile.renameTo(dstFile)) {
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileRenamed(srcUri, dstUri, dstFile);
            return alliance ? Response.SUCCESS_ALLIANCE
                    : new Response(context.getInternalUri(dstFile));
        } else {
            return new Response(300,
                    alliance ? getError(NO_FILE) : "Failed to rename");
        }
    }

    /**
     * Needs a readable, existing source and a writable destination. On success the payload is the
     * integer 0. The cache is updated only when ZipState reports that zip4j did the extraction.
     */
    public static Response unzip(ApplicationContext context, String srcUri, String dstUri) {
        if (!canGet(srcUri)) {
            return new Response(300, "No permission to read src file");
        }
        File srcFile = context.getUnderlyingFile(srcUri);
        if (srcFile == null || !srcFile.exists()) {
            return new Response(300, "Src file does not exist");
        }

        if (!InternalFileProvider.canWrite(dstUri)) {
            return new Response(300, "No permission to write dest file");
        }
        File dstFile = context.getUnderlyingFile(dstUri);
        ZipState zipState = new ZipState();
        if (ZipUtils.unzip(srcFile, dstFile, zipState)) {
            if (zipState.isUnzipUseZip4j()) {
                DiskCacheManager.getInstance().getMemoryLruCache()
                        .onFileRead(srcUri, srcFile.length(), false);
                DiskCacheManager.getInstance().getMemoryLruCache().onFileUnzipped(dstUri, srcFile);
            }
            return new Response(Integer.valueOf(0));
        } else {
            return new Response(300, "Failed to unzip");
        }
    }

    /**
     * Shared guard for the write methods; callers turn the thrown message into a response. The
     * null check must precede isDirectory to avoid a NullPointerException. The NO_PERMISSION and
     * NO_FILE prefixes carry through into alliance errMsg values.
     */
    private static void checkWriteUri(String uri, File file) throws IOException {
        if (!InternalFileProvider.canWrite(uri)) {
            String msg = NO_PERMISSION + "uri " + uri + " is not writable";
            throw new IOException(msg);
        }
        if (file == null) {
            String msg = NO_FILE + "can not resolve uri " + uri;
            throw new IOException(msg);
        }
        if (uri.endsWith("/") || file.isDirectory()) {
            String msg = NO_FILE + "uri " + uri + " can not be a directory";
            throw new IOException(msg);
        }
    }

    /**
     * Rejects only an unresolved Uri and a trailing slash; a missing file or a directory on disk
     * is left for openInputStream to report.
     */
    private static void checkReadUri(String uri, Uri u) throws IOException {
        if (u == null) {
            String msg = "can not resolve uri " + u;
            throw new IOException(msg);
        }
        if (uri.endsWith("/")) {
            String msg = "uri " + u + " can not be a directory";
            throw new IOException(msg);
        }
    }

    /**
     * Grants read access to any URI starting with "/" and to anything InternalFileProvider
     * accepts. Otherwise, when the runtime's application context exists, the URI is retried with a
     * leading slash and accepted only if that file exists. Example: "saves/a.json" is refused by
     * the provider, so "/saves/a.json" is resolved through GameRuntime's context and access
     * follows its existence. An empty or null URI is always refused.
     */
    private static boolean canGet(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        boolean result = uri.startsWith("/") || InternalFileProvider.canGet(uri);
        if (!result && !uri.startsWith("/") && null != GameRuntime.getInstance()
                .getApplicationContext()) {
            return GameRuntime.getInstance().getApplicationContext()
                    .getUnderlyingFile("/" + uri).exists();
        }
        return result;
    }

    /**
     * Example: getError(NO_FILE) gives {"errMsg":"no such file or directory "}, trailing space
     * included.
     */
    public static JSONObject getError(String error) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(ERRMSG, error);
        return result;
    }

    /**
     * @param context 上下文
     * @param uri     地址
     * @return json
     * @throws JSONException json异常
     */
    public static Response readDir(ApplicationContext context, String uri)
            throws JSONException {
        // Lists only the entry names, not URIs or FileInfo, under "files"; File.listFiles gives no
        // order guarantee. A path that exists but is not a directory is an error.
        if (!canGet(uri)) {
            return new Response(300, getError(NO_PERMISSION));
        }
        File file = context.getUnderlyingFile(uri);
        if (file == null || !file.exists()) {
            return new Response(300, getError(NO_FILE));
        }
        if (file.isDirectory()) {
            JSONArray result = new JSONArray();
            JSONObject payload = new JSONObject();
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                result.put(files[i].getName());
            }
            payload.put("files", result);
            return new Response(payload);
        } else {
            return new Response(300, getError("fail not a directory"));
        }
    }

    /**
     * @param context      上下文
     * @param tempFilePath 临时文件
     * @param filePath     文件
     * @return json
     * @throws JSONException json异常
     */
    public static Response saveFile(ApplicationContext context, String tempFilePath,
            String filePath) throws JSONException {
        // Moves a temporary file to filePath with the same destination rules and rename-then-copy
        // fallback as move. Only filePath has to be writable. Errors always come as errMsg
        // objects. Success returns {"savedFilePath": internal URI}, and the cache sees the move
        // under the adjusted filePath.
        LogUtils.logInfo(TAG, "saveFile: tempFilePath=" + tempFilePath + ", filePath=" + filePath);
        if (!InternalFileProvider.canWrite(filePath)) {
            String msg = "filePath " + filePath + " is not writable";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, getError(NO_PERMISSION + msg));
        }

        File srcFile = context.getUnderlyingFile(tempFilePath);
        if (srcFile == null) {
            String msg = "can not resolve srcUri " + tempFilePath;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, getError(NO_FILE + msg));
        }

        File dstFile = context.getUnderlyingFile(filePath);
        if (dstFile == null) {
            String msg = "can not resolve dstUri" + filePath;
            LogUtils.logWarning(TAG, msg);
            return new Response(300, getError(NO_FILE + msg));
        }
        // src can not be a directory
        if (tempFilePath.endsWith("/") || srcFile.isDirectory()) {
            String msg = "tempFilePath file not exist " + tempFilePath + " can not be a directory";
            LogUtils.logWarning(TAG, msg);
            return new Response(300, getError(msg));
        }

        if (filePath.endsWith("/")) {
            // if the slash at the end, it means srcFile should be put directly under dstUri
            // the dstUri can not exist, or it must be a directory
            if (dstFile.exists() && !dstFile.isDirectory()) {
                String msg = "filePath " + filePath + " exists, but is not a directory";
                LogUtils.logWarning(TAG, msg);
                return new Response(300, getError(msg));
            }

            dstFile = new File(dstFile, srcFile.getName());
            filePath = filePath + srcFile.getName();
        } else if (dstFile.isDirectory()) {
            dstFile = new File(dstFile, srcFile.getName());
            filePath = filePath + "/" + srcFile.getName();
        }

        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }

        // renameTo can fail across mount points, so the file is copied and the temporary source is
        // then deleted, with a failed delete only logged.
        if (!srcFile.renameTo(dstFile)) {
            LogUtils.logError(TAG, "rename file failed");

            if (!FileUtils.copyFile(srcFile, dstFile)) {
                return new Response(300, getError("io error"));
            }
            if (!srcFile.delete()) {
                LogUtils.logWarning(TAG, "delete file failed " + dstFile);
            }
            JSONObject payload = new JSONObject();
            payload.put("savedFilePath", context.getInternalUri(dstFile));
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileMoved(tempFilePath, filePath, dstFile.length());

            return new Response(payload);
        } else {
            JSONObject payload = new JSONObject();
            payload.put("savedFilePath", context.getInternalUri(dstFile));
            DiskCacheManager.getInstance().getMemoryLruCache()
                    .onFileMoved(tempFilePath, filePath, dstFile.length());
            return new Response(payload);
        }
    }

    /**
     * @param alliance alliance 快应用联盟是否调用该规范
     * @return json
     * @throws JSONException json异常
     */
    public static Response getStat(ApplicationContext context, String uri, boolean alliance)
            throws JSONException {
        // No existence check is made here; a missing file is passed to FileUtils.getStatus as is,
        // and File.length reports 0 for it to the cache. The key is "stats" with alliance and
        // "stat" without.
        if (!canGet(uri)) {
            return new Response(300, getError(NO_PERMISSION));
        }
        File file = context.getUnderlyingFile(uri);
        if (file == null) {
            return new Response(300, getError(NO_FILE));
        }
        JSONObject stats = FileUtils.getStatus(file);
        JSONObject result = new JSONObject();
        result.put(alliance ? "stats" : "stat", stats);
        DiskCacheManager.getInstance().getMemoryLruCache()
                .onFileRead(uri, file.length(), file.isDirectory());
        return new Response(result);
    }

    public static Response getStatSync(ApplicationContext context, String uri, boolean alliance)
            throws JSONException {
        // Unlike getStat it requires the path to exist. Regular files, and directories without
        // alliance, are delegated to getStat with alliance forced on, so every success uses the
        // "stats" key. A directory with alliance gets FileUtils.getStatusMap instead, and that
        // branch does not inform the cache.
        if (!canGet(uri)) {
            return new Response(300, getError(NO_PERMISSION));
        }
        File file = context.getUnderlyingFile(uri);
        if (file == null || !file.exists()) {
            return new Response(300, getError(NO_FILE));
        }
        if (file.isFile()) {
            return getStat(context, uri, true);
        } else if (file.isDirectory() && alliance) {
            JSONObject stats = FileUtils.getStatusMap(context, file);
            JSONObject result = new JSONObject();
            result.put("stats", stats);
            return new Response(result);
        }
        return getStat(context, uri, true);
    }
}
