/*
 * Exposes file-system operations to a game script runtime under the feature name
 * "game.alliance.file" and forwards each one to the static helpers of FileStorage. invokeInner
 * switches on the request's action name. Asynchronous actions validate their parameters, send the
 * FileStorage Response through the request's callback, and then let invokeInner return
 * Response.SUCCESS. The "Sync" actions return the FileStorage Response directly as the result of
 * invokeInner. For read, write and append, an encoding parameter chooses between a byte-buffer
 * handler and a text handler, and one handler serves both the callback and the returning variant.
 */
package com.vivo.hybrid.game.feature.storage.file.alliance;

import android.text.TextUtils;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.feature.storage.file.FileStorage;
import com.vivo.hybrid.game.jsruntime.AsyncDispatcher;
import com.vivo.hybrid.game.jsruntime.ParamsRequest;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File Storage.
 */
public class GameAllianceFileStorageFeature extends GameMultiInstanceFeature {
    //联运action
    protected static final String ACTION_READDIR = "readdir";
    protected static final String ACTION_READDIR_SYNC = "readdirSync";
    protected static final String ACTION_APPEND_FILE = "appendFile";
    protected static final String ACTION_APPEND_FILE_SYNC = "appendFileSync";
    protected static final String ACTION_ACCESS = "access";
    protected static final String ACTION_ACCESS_SYNC = "accessSync";
    protected static final String ACTION_COPYFILE = "copyFile";
    protected static final String ACTION_COPYFILE_SYNC = "copyFileSync";

    protected static final String ACTION_GETFILE_INFO = "getFileInfo";
    protected static final String ACTION_MKDIR = "mkdir";
    protected static final String ACTION_MKDIR_SYNC = "mkdirSync";
    protected static final String ACTION_READ_FILE = "readFile";
    protected static final String ACTION_READ_FILE_SYNC = "readFileSync";

    protected static final String ACTION_RENAME = "rename";
    protected static final String ACTION_RENAME_SYNC = "renameSync";
    protected static final String ACTION_RMDIR = "rmdir";
    protected static final String ACTION_RMDIR_SYNC = "rmdirSync";
    protected static final String ACTION_STAT_SYNC = "statSync";
    protected static final String ACTION_STAT = "stat";
    protected static final String ACTION_UNLINK_SYNC = "unlinkSync";
    protected static final String ACTION_UNLINK = "unlink";
    protected static final String ACTION_SAVE_FILE = "saveFile";
    protected static final String ACTION_SAVE_FILE_SYNC = "saveFileSync";
    protected static final String ACTION_REMOVE_FILE = "removeSavedFile";
    protected static final String ACTION_UNZIP = "unzip";
    protected static final String ACTION_WRITEFILE = "writeFile";
    protected static final String ACTION_WRITEFILE_SYNC = "writeFileSync";
    protected static final String ACTION_DELETE = "deleteFile";
    /**
     * Returned by getName. Together with the action strings above, it is what a caller uses to
     * reach this class.
     */
    protected static final String FEATURE_NAME = "game.alliance.file";

    /**
     * The compressed-read action names are public, while the other action names are protected. The
     * same values are passed to FaqStatisticsManager so that recorded reads are tagged with the
     * action that produced them.
     */
    public static final String ACTION_READ_COMPRESSED_FILE = "readCompressedFile";
    public static final String ACTION_READ_COMPRESSED_FILE_SYNC = "readCompressedFileSync";

    /**
     * JSON keys read from the request parameters. Handlers treat a missing key and an empty string
     * the same way, because optString yields "" for an absent key and TextUtils.isEmpty rejects
     * both.
     */
    protected static final String PARAMS_OLD_PATH = "oldPath";
    protected static final String PARAMS_DIR_PATH = "dirPath";
    protected static final String PARAMS_RECURSIVE = "recursive";
    protected static final String PARAMS_NEW_PATH = "newPath";
    protected static final String PARAMS_ENCODING = "encoding";
    protected static final String PARAMS_FILE_PATH = "filePath";
    protected static final String PARAMS_SRC_PATH = "srcPath";
    protected static final String PARAMS_DEST_PATH = "destPath";
    protected static final String PARAMS_APPEND = "append";
    protected static final String PARAMS_DATA = "data";
    protected static final String PARAMS_TEMP_PATH = "tempFilePath";
    protected static final String PARAMS_PATH = "path";
    protected static final String PARAMS_TARGET_PATH = "targetPath";
    protected static final String PARAMS_URI = "uri";
    protected static final String PARAMS_ZIP_PATH = "zipFilePath";
    /**
     * Keys used only inside this class. The compressed, binary read and binary write handlers read
     * position and length with optInt, so a non-numeric value falls back to the default rather
     * than throwing.
     */
    private static final String PARAMS_COMPRESSION_ALGORITHM = "compressionAlgorithm";
    private static final String PARAMS_POSITION = "position";
    private static final String PARAMS_LENGTH = "length";

    /**
     * Log tag shared by invokeInner's action trace and the error logging in doGetStat and doRmdir.
     */
    private String TAG = "GameAllianceFileStorageFeature";

    public GameAllianceFileStorageFeature(String packageName) {
        super(packageName);
    }

    /**
     * Routes one request by its action string. Cases that return hand back the synchronous
     * FileStorage result. Cases that break have already reported their result through
     * request.getCallback(), so the Response.SUCCESS returned afterwards only tells the bridge the
     * call was accepted. JSONException thrown by a handler propagates out of this method.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "invokeInner:" + action);
        // The switch is on a String, so matching is exact and case-sensitive: "readFileSync"
        // reaches doReadDispatchSync, but "ReadFileSync" matches nothing. An action with no case
        // falls through to Response.SUCCESS without any callback being invoked.
        switch (action) {
            case ACTION_READDIR:
                doReadDir(request);
                break;
            case ACTION_READDIR_SYNC:
                return doReadDirSync(request);
            case ACTION_APPEND_FILE:
                doAppendDispatch(request);
                break;
            case ACTION_APPEND_FILE_SYNC:
                return doAppendDispatchSync(request);
            case ACTION_ACCESS:
                doAccess(request);
                break;
            case ACTION_ACCESS_SYNC:
                return doAccessSync(request);
            case ACTION_COPYFILE:
                doCopy(request);
                break;
            case ACTION_COPYFILE_SYNC:
                return doCopySync(request);

            case ACTION_GETFILE_INFO:
                doGet(request);
                break;
            case ACTION_MKDIR:
                doMkdir(request);
                break;
            case ACTION_MKDIR_SYNC:
                return doMkdirSync(request);
            case ACTION_READ_FILE:
                doReadDispatch(request);
                break;
            case ACTION_READ_FILE_SYNC:
                return doReadDispatchSync(request);
            case ACTION_RENAME:
                doRenameFile(request);
                break;
            case ACTION_RENAME_SYNC:
                return doRenameFileSync(request);

            case ACTION_RMDIR:
                doRmdir(request);
                break;
            case ACTION_RMDIR_SYNC:
                return doRmdirSync(request);
            case ACTION_UNLINK:
                doDeleteAlliance(request);
                break;
            case ACTION_UNLINK_SYNC:
                // The synchronous unlink is handled by deDeleteSync, the same FileStorage.delete
                // call with the same flag that the asynchronous doDeleteAlliance makes.
                return deDeleteSync(request);
            case ACTION_UNZIP:
                doUnzip(request);
                break;
            case ACTION_WRITEFILE:
                doWriteDispatch(request);
                break;
            case ACTION_WRITEFILE_SYNC:
                return doWriteDispatchSync(request);

            case ACTION_READ_COMPRESSED_FILE:
                doReadCompressedFileDispatch(request);
                break;
            case ACTION_READ_COMPRESSED_FILE_SYNC:
                return doReadCompressedFileSyncDispatch(request);
            // These cases use string literals that carry the same values as the ACTION_SAVE_FILE,
            // ACTION_SAVE_FILE_SYNC, ACTION_REMOVE_FILE, ACTION_STAT, ACTION_STAT_SYNC and
            // ACTION_DELETE constants. Changing one of those constants does not change what these
            // cases match.
            case "saveFile":
                doSaveFile(request);
                break;
            case "saveFileSync":
                return doSaveFileSync(request);
            case "removeSavedFile":
                doRemoveFile(request);
                break;
            case "stat":
                doGetStat(request);
                break;
            case "statSync":
                return doGetStatSync(request);
            case "deleteFile":
                doDelete(request);
                break;
        }
        return Response.SUCCESS;
    }

    /**
     * Synchronous stat. It requires "path" and forwards the optional "recursive" flag, which
     * defaults to false, to FileStorage.getStatSync.
     */
    private Response doGetStatSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_PATH);
        boolean isRecursive = params.optBoolean(PARAMS_RECURSIVE, false);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory path not define"));
        }
        return FileStorage.getStatSync(request.getApplicationContext(), path, isRecursive);
    }

    /**
     * Asynchronous stat. It reads only "path" and always passes false as the third argument of
     * FileStorage.getStat, so a "recursive" value in the request has no effect here.
     */
    private void doGetStat(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_PATH);
        Response response = null;

        if (TextUtils.isEmpty(path)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory path not define")));
            return;
        }

        try {
            response = FileStorage.getStat(request.getApplicationContext(), path, false);
        } catch (JSONException e) {
            LogUtils.logError(TAG,"doGetStat error",e);
        }
        request.getCallback().callback(response);
    }

    /**
     * Handles removeSavedFile. It takes "filePath" and passes it to FileStorage.rmdir with both
     * boolean flags false, unlike the rmdir actions, which pass true and the caller's recursive
     * flag.
     */
    private void doRemoveFile(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define")));
            return;
        }
        Response response = FileStorage.rmdir(request.getApplicationContext(), path, false, false);
        request.getCallback().callback(response);
    }

    /**
     * Checks "tempFilePath" first and "filePath" second, returning on the first one that is
     * missing. When both are missing, the error names tempFilePath.
     */
    private Response doSaveFileSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String tempFilePath = params.optString(PARAMS_TEMP_PATH);
        String filePath = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(tempFilePath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory tempFilePath not define"));
        }
        if (TextUtils.isEmpty(filePath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        return FileStorage.saveFile(request.getApplicationContext(), tempFilePath, filePath);
    }

    /**
     * Callback form of doSaveFileSync, with the same check order and the same FileStorage.saveFile
     * call. Each early exit invokes the callback once and returns, so the callback is never
     * invoked twice.
     */
    private void doSaveFile(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String tempFilePath = params.optString(PARAMS_TEMP_PATH);
        String filePath = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(tempFilePath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory tempFilePath not define")));
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define")));
            return;
        }
        Response response = FileStorage.saveFile(request.getApplicationContext(), tempFilePath, filePath);
        request.getCallback().callback(response);
    }

    /**
     * Asynchronous compressed read. An absent or empty "compressionAlgorithm" becomes "br". The
     * comparison ignores case, so "BR" is also accepted, while a value such as "gzip" produces
     * CODE_ILLEGAL_ARGUMENT with the rejected name in the message. The callback fires before the
     * statistics are recorded, so the caller is not delayed by the recording step.
     */
    private void doReadCompressedFileDispatch(Request request) throws JSONException {
        // Taken before parameter parsing so the recorded read time covers validation and the
        // FileStorage call.
        long startTime = System.currentTimeMillis();
        JSONObject params = request.getJSONParams();
        Response response;
        String compressionAlgorithm = params.optString(PARAMS_COMPRESSION_ALGORITHM, "br");
        if (TextUtils.isEmpty(compressionAlgorithm)) {
            compressionAlgorithm = "br";
        }
        if ("br".equalsIgnoreCase(compressionAlgorithm)) {
            response = doReadBrotliArrayBuffer(request);
        } else {
            response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "不支持 compressionAlgorithm：" + compressionAlgorithm);
        }
        request.getCallback().callback(response);
        // Both branches assign a non-null Response object here. The guard only matters if
        // doReadBrotliArrayBuffer passes a null through from FileStorage.
        if (null != response) {
            String fileUri = params.optString(PARAMS_URI);
            FaqStatisticsManager.getInstance().recordReadFile(fileUri, ACTION_READ_COMPRESSED_FILE,response.getLength(),startTime);
        }
    }

    /**
     * Returning twin of doReadCompressedFileDispatch. It uses the same "br" default and check, but
     * records statistics before returning and tags them with ACTION_READ_COMPRESSED_FILE_SYNC.
     */
    private Response doReadCompressedFileSyncDispatch(Request request) throws JSONException {
        long startTime = System.currentTimeMillis();
        JSONObject params = request.getJSONParams();
        Response response;
        String compressionAlgorithm = params.optString(PARAMS_COMPRESSION_ALGORITHM, "br");
        if (TextUtils.isEmpty(compressionAlgorithm)) {
            compressionAlgorithm = "br";
        }
        if ("br".equalsIgnoreCase(compressionAlgorithm)) {
            response = doReadBrotliArrayBuffer(request);
        } else {
            response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "不支持 compressionAlgorithm：" + compressionAlgorithm);
        }
        if (null != response) {
            String fileUri = params.optString(PARAMS_URI);
            FaqStatisticsManager.getInstance().recordReadFile(fileUri, ACTION_READ_COMPRESSED_FILE_SYNC,response.getLength(),startTime);
        }
        return response;
    }

    /**
     * Reads a byte range of a Brotli-compressed file. When "position" is absent it defaults to 0,
     * and when "length" is absent it defaults to Integer.MAX_VALUE, which is handed to FileStorage
     * as the upper bound of the range. For example, {filePath:"a.br"} becomes position 0 and
     * length 2147483647, and {position:-1} is rejected. These error messages are passed as plain
     * strings, not wrapped by FileStorage.getError, and the last argument to FileStorage is false,
     * whereas doReadArrayBuffer passes true.
     */
    private Response doReadBrotliArrayBuffer(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        int position = params.optInt(PARAMS_POSITION, 0);
        int length = params.optInt(PARAMS_LENGTH, Integer.MAX_VALUE);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        if (position < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid position");
        }
        if (length < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid length");
        }
        return FileStorage.readBrotliArrayBuffer(request.getApplicationContext(), path, position, length, false);
    }

    /**
     * Lists a directory from "dirPath". The variable is named oldPath but holds the directory
     * path. An empty value is rejected before FileStorage.readDir is called.
     */
    private Response doReadDirSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_DIR_PATH);
        if (TextUtils.isEmpty(oldPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory dirPath not define"));
        }
        return FileStorage.readDir(request.getApplicationContext(), oldPath);
    }

    private void doReadDir(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_DIR_PATH);
        if (TextUtils.isEmpty(oldPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory dirPath not define")));
            return;
        }
        Response response = FileStorage.readDir(request.getApplicationContext(), oldPath);
        request.getCallback().callback(response);
    }

    /**
     * Chooses the write handler from "encoding", which defaults to "UTF-8" when absent or empty.
     * Only "binary" (any case) goes to doWriteArrayBuffer. Any other value, including a misspelled
     * one, goes to doWriteText, which reads the encoding again itself.
     */
    private void doWriteDispatch(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        Response response;
        if ("binary".equalsIgnoreCase(encoding)) {
            response = doWriteArrayBuffer(request);
        } else {
            response = doWriteText(request);
        }
        request.getCallback().callback(response);
    }

    /**
     * Same branch choice as doWriteDispatch, but it returns the handler's Response instead of
     * sending it through the callback.
     */
    private Response doWriteDispatchSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if ("binary".equalsIgnoreCase(encoding)) {
            return doWriteArrayBuffer(request);
        } else {
            return doWriteText(request);
        }
    }

    /**
     * Writes raw bytes taken from the ParamsRequest buffer under "data". The cast requires the
     * request to be a ParamsRequest; any other Request subtype throws ClassCastException. A path
     * check failure returns before the buffer is fetched.
     */
    private Response doWriteArrayBuffer(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        boolean append = params.optBoolean(PARAMS_APPEND, false);
        int position = params.optInt(PARAMS_POSITION, 0);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        byte[] data = ((ParamsRequest) request).getBuffer(PARAMS_DATA);
        // A null or zero-length buffer falls through to the "data empty" error, so an empty write
        // never reaches FileStorage.
        if (null != data && data.length > 0) {
            // A positive position writes at that offset through FileStorage.writeBuffer and
            // ignores "append". For example, position 10 takes this branch. Position 0, or a
            // negative value, goes to writeBufferAlliance with the append flag instead.
            if (position > 0) {
                return FileStorage.writeBuffer(request.getApplicationContext(), path, ByteBuffer.wrap(data), position);
            }
            return FileStorage.writeBufferAlliance(request.getApplicationContext(), path, data, append);
        }
        return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("data data empty"));
    }

    /**
     * Writes a string. "data" must be non-empty, so an empty string cannot be written through this
     * path. The encoding is read again here with the same "UTF-8" default and passed along with
     * the append flag to FileStorage.writeTextAlliance.
     */
    private Response doWriteText(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        String data = params.optString(PARAMS_DATA);
        boolean append = params.optBoolean(PARAMS_APPEND, false);
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        if (TextUtils.isEmpty(data)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory data not define"));
        }
        return FileStorage.writeTextAlliance(request.getApplicationContext(), path, data, encoding, append);
    }

    /**
     * Requires both "zipFilePath" and "targetPath", checking them in that order. These two error
     * messages are plain strings, not built with FileStorage.getError.
     */
    private void doUnzip(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String zipFilePath = params.optString(PARAMS_ZIP_PATH);
        if (TextUtils.isEmpty(zipFilePath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "zipFilePath not define"));
            return;
        }
        String targetPath = params.optString(PARAMS_TARGET_PATH);
        if (TextUtils.isEmpty(targetPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "targetPath not define"));
            return;
        }
        Response response = FileStorage.unzip(request.getApplicationContext(), zipFilePath, targetPath);
        request.getCallback().callback(response);
    }

    /**
     * Synchronous unlink on "filePath". It passes true as the last argument of FileStorage.delete,
     * the same as the asynchronous unlink.
     */
    private Response deDeleteSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String filePath = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        return FileStorage.delete(request.getApplicationContext(), filePath, true);
    }

    /**
     * Asynchronous unlink. It uses the same validation and FileStorage.delete call as
     * deDeleteSync, but delivers the result through the callback.
     */
    private void doDeleteAlliance(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String filePath = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define")));
            return;
        }
        Response response = FileStorage.delete(request.getApplicationContext(), filePath, true);
        request.getCallback().callback(response);
    }

    /**
     * Handles deleteFile. Unlike unlink, it reads "uri" instead of "filePath" and passes false as
     * the last argument of FileStorage.delete. Its parameters come from parsing getRawParams(), so
     * raw text that is not a JSON object throws JSONException out of invokeInner.
     */
    private void doDelete(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String uri = params.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        Response response = FileStorage.delete(request.getApplicationContext(), uri, false);
        request.getCallback().callback(response);
    }

    /**
     * Synchronous rmdir. "recursive" is read with optBoolean and no default, so it is false when
     * absent. The second argument to FileStorage.rmdir is true here, while removeSavedFile passes
     * false.
     */
    private Response doRmdirSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_DIR_PATH);
        boolean isRecursive = params.optBoolean(PARAMS_RECURSIVE);
        if (TextUtils.isEmpty(oldPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "dirPath not define");
        }
        return FileStorage.rmdir(request.getApplicationContext(), oldPath, true, isRecursive);
    }

    /**
     * Asynchronous rmdir with the same arguments as doRmdirSync. The FileStorage call is wrapped
     * so that a JSONException from it is logged instead of propagating to invokeInner.
     */
    private void doRmdir(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_DIR_PATH);
        boolean isRecursive = params.optBoolean(PARAMS_RECURSIVE);
        Response response = null;

        if (TextUtils.isEmpty(oldPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "dirPath not define"));
            return;
        }
        try {
            response = FileStorage.rmdir(request.getApplicationContext(), oldPath, true, isRecursive);
        } catch (JSONException e) {
            LogUtils.logError(TAG,"doRmdir error",e);
        }
        request.getCallback().callback(response);
    }

    /**
     * Validates "oldPath" and then "newPath" before passing both to FileStorage.rename with true.
     * A missing oldPath is reported even when newPath is also missing.
     */
    private Response doRenameFileSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_OLD_PATH);
        if (TextUtils.isEmpty(oldPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory oldPath not define"));
        }
        String newPath = params.optString(PARAMS_NEW_PATH);
        if (TextUtils.isEmpty(newPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory newPath not define"));
        }
        return FileStorage.rename(request.getApplicationContext(), oldPath, newPath, true);
    }

    /**
     * Callback form of doRenameFileSync with the same order of checks. The newPath error here is a
     * plain string, not built with FileStorage.getError, so its format differs from the oldPath
     * error.
     */
    private void doRenameFile(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String oldPath = params.optString(PARAMS_OLD_PATH);
        if (TextUtils.isEmpty(oldPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory oldPath not define")));
            return;
        }
        String newPath = params.optString(PARAMS_NEW_PATH);
        if (TextUtils.isEmpty(newPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "no such file or directory newPath not define"));
            return;
        }
        Response response = FileStorage.rename(request.getApplicationContext(), oldPath, newPath, true);
        request.getCallback().callback(response);
    }

    /**
     * The read default is the opposite of the write and append default. An absent or empty
     * "encoding" means "binary", so a plain readFile returns bytes. Only an explicit non-binary
     * value such as "utf-8" takes the text path.
     */
    private void doReadDispatch(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "binary");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "binary";
        }
        Response response;
        if ("binary".equalsIgnoreCase(encoding)) {
            response = doReadArrayBuffer(request);
        } else {
            response = doReadText(request);
        }
        request.getCallback().callback(response);
    }

    /**
     * Same branch choice as doReadDispatch, returning the handler's Response directly instead of
     * using the callback.
     */
    private Response doReadDispatchSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "binary");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "binary";
        }
        if ("binary".equalsIgnoreCase(encoding)) {
            return doReadArrayBuffer(request);
        } else {
            return doReadText(request);
        }
    }

    /**
     * Reached only when the caller gave a non-binary encoding, so the "UTF-8" fallback here
     * applies only if the encoding is read again as empty. The encoding string is passed to
     * FileStorage.readText as given.
     */
    private Response doReadText(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        return FileStorage.readText(request.getApplicationContext(), path, encoding, true);
    }

    /**
     * Reads a byte range of a plain file. It uses the same position 0 and length Integer.MAX_VALUE
     * defaults and the same negative-value checks as doReadBrotliArrayBuffer, but wraps its errors
     * with FileStorage.getError and passes true as the last argument.
     */
    private Response doReadArrayBuffer(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        int position = params.optInt(PARAMS_POSITION, 0);
        int length = params.optInt(PARAMS_LENGTH, Integer.MAX_VALUE);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        if (position < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("Invalid position"));
        }
        if (length < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("Invalid length"));
        }
        return FileStorage.readArrayBuffer(request.getApplicationContext(), path, position
                , length, true);
    }

    /**
     * Synchronous mkdir on "dirPath" through FileStorage.mkdirAlliance. No recursive flag is read,
     * even though PARAMS_RECURSIVE exists.
     */
    private Response doMkdirSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_DIR_PATH);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory dirPath not define"));
        }
        return FileStorage.mkdirAlliance(request.getApplicationContext(), path);
    }

    /**
     * Callback form of doMkdirSync, with the same key and the same FileStorage.mkdirAlliance call.
     */
    private void doMkdir(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_DIR_PATH);
        if (TextUtils.isEmpty(path)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory dirPath not define")));
            return;
        }
        Response response = FileStorage.mkdirAlliance(request.getApplicationContext(), path);
        request.getCallback().callback(response);
    }

    /**
     * Handles getFileInfo. Parameters are parsed from getRawParams() rather than getJSONParams(),
     * and "filePath" is passed to FileStorage.get with true.
     */
    private void doGet(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String path = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define")));
            return;
        }
        Response response = FileStorage.get(request.getApplicationContext(), path, true);
        request.getCallback().callback(response);
    }

    /**
     * Synchronous copy. It parses getRawParams(), requires "srcPath" before "destPath", and calls
     * FileStorage.copy with true.
     */
    private Response doCopySync(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String srcPath = params.optString(PARAMS_SRC_PATH);

        if (TextUtils.isEmpty(srcPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory srcPath not define"));
        }
        String dstPath = params.optString(PARAMS_DEST_PATH);
        if (TextUtils.isEmpty(dstPath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory destPath not define"));
        }
        return FileStorage.copy(request.getApplicationContext(), srcPath, dstPath, true);
    }

    /**
     * Callback form of doCopySync, with the same raw-params parsing, check order and
     * FileStorage.copy call.
     */
    private void doCopy(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String srcPath = params.optString(PARAMS_SRC_PATH);
        if (TextUtils.isEmpty(srcPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory srcPath not define")));
            return;
        }
        String dstPath = params.optString(PARAMS_DEST_PATH);
        if (TextUtils.isEmpty(dstPath)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory destPath not define")));
            return;
        }
        Response response = FileStorage.copy(request.getApplicationContext(), srcPath, dstPath, true);
        request.getCallback().callback(response);
    }

    /**
     * Like doWriteDispatch, an absent or empty encoding becomes "UTF-8". Only "binary" (any case)
     * appends bytes; every other value appends text.
     */
    private void doAppendDispatch(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        Response response;
        if ("binary".equalsIgnoreCase(encoding)) {
            response = doAppendArrayBuffer(request);
        } else {
            response = doAppend(request);
        }
        request.getCallback().callback(response);
    }

    /**
     * Returning twin of doAppendDispatch, using the same branch rule.
     */
    private Response doAppendDispatchSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if ("binary".equalsIgnoreCase(encoding)) {
            return doAppendArrayBuffer(request);
        } else {
            return doAppend(request);
        }
    }

    /**
     * Appends text. Parameters come from parsing getRawParams(), unlike doAppendArrayBuffer, which
     * uses getJSONParams(). Checks run in the order filePath, then data, so an empty string is
     * rejected and never appended.
     */
    private Response doAppend(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String filePath = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }

        String data = params.optString(PARAMS_DATA);
        if (TextUtils.isEmpty(data)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory data not define"));
        }

        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        return FileStorage.append(request.getApplicationContext(), filePath, data, encoding, true);
    }

    /**
     * Appends the ParamsRequest byte buffer stored under "data". It casts the request in the same
     * way as doWriteArrayBuffer, and rejects a null or zero-length buffer with "data empty".
     */
    private Response doAppendArrayBuffer(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String path = params.optString(PARAMS_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory filePath not define"));
        }
        byte[] data = ((ParamsRequest) request).getBuffer(PARAMS_DATA);
        if (null != data && data.length > 0) {
            return FileStorage.appendArrayBuffer(request.getApplicationContext(), path, data, true);
        }
        return new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("data empty"));
    }

    /**
     * Asynchronous access check. It is the only asynchronous handler that tests the params object
     * for null before reading from it, reporting that case and an empty "path" as
     * CODE_ILLEGAL_ARGUMENT. It passes false as the last argument of FileStorage.allianceAccess.
     */
    private void doAccess(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        if (null == params) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory params not define")));
        } else {
            String path = params.optString(PARAMS_PATH);
            if (TextUtils.isEmpty(path)) {
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, FileStorage.getError("no such file or directory params path not define")));
                return;
            }

            Response response = FileStorage.allianceAccess(request.getApplicationContext(), path, false);
            request.getCallback().callback(response);
        }
    }

    /**
     * Synchronous access check. On null params or an empty path it returns the shared
     * Response.ERROR_ALLIANCE rather than a CODE_ILLEGAL_ARGUMENT message, so callers cannot tell
     * which check failed. It passes true to FileStorage.allianceAccess.
     */
    private Response doAccessSync(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        if (null == params) {
            return Response.ERROR_ALLIANCE;
        }

        String path = params.optString(PARAMS_PATH);
        if (TextUtils.isEmpty(path)) {
            return Response.ERROR_ALLIANCE;
        }
        return FileStorage.allianceAccess(request.getApplicationContext(), path, true);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * Returns the same AsyncDispatcher.EXECUTOR for every request, whatever the action is,
     * including the Sync actions.
     */
    @Override
    public Executor getExecutor(Request request) {
        return AsyncDispatcher.EXECUTOR;
    }
}
