/*
 * Exposes file-storage actions to a game script runtime. invokeInner matches the request's action
 * name to a handler. Each handler parses the JSON parameters, checks the required fields and
 * passes the work to FileStorage together with the application context. Callback-style actions
 * deliver their result through request.getCallback(), after which invokeInner returns
 * Response.SUCCESS. Direct actions (access, readFileSync, writeFileSync, isDirectory, isFile,
 * readCompressedFileSync) return their Response instead. Read, write and append pick a text or
 * binary path from the encoding parameter, and the read dispatchers time each read and report it
 * to FaqStatisticsManager.
 */
package com.vivo.hybrid.game.feature.storage.file;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.AsyncDispatcher;
import com.vivo.hybrid.game.jsruntime.ParamsRequest;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature for manipulating the file storage.
 */
public class GameFileStorageFeature extends AbstractHybridFeature {
    private static final String TAG = "GameFileStorageFeature";
    protected static final String FEATURE_NAME = "game.file";
    /**
     * Public because other code can refer to it; it is also the label the asynchronous read passes
     * to the read statistics.
     */
    public static final String ACTION_READ_TEXT = "readFile";
    protected static final String ACTION_WRITE_TEXT = "writeFile";
    protected static final String ACTION_ACCESS = "accessFile";
    protected static final String ACTION_MOVE = "moveFile";
    protected static final String ACTION_RENAME = "renameFile";
    protected static final String ACTION_COPY = "copyFile";
    protected static final String ACTION_LIST = "listDir";
    protected static final String ACTION_GET = "getFileInfo";
    protected static final String ACTION_DELETE = "deleteFile";
    protected static final String ACTION_APPENDFILE = "appendFile";
    /**
     * Synchronous read action; its handler returns the Response directly instead of using the
     * callback.
     */
    public static final String ACTION_READ_TEXT_SYNC = "readFileSync";
    private static final String PARAMS_URI = "uri";
    /**
     * Holds the text for text writes and appends. It is also the key under which
     * ParamsRequest.getBuffer looks up the binary payload for binary writes and appends.
     */
    private static final String PARAMS_TEXT = "text";
    private static final String PARAMS_ENCODING = "encoding";
    /**
     * Byte offset used by reads and binary writes; it defaults to 0 when absent.
     */
    private static final String PARAMS_POSITION = "position";
    /**
     * Number of bytes to read; it defaults to Integer.MAX_VALUE when absent.
     */
    private static final String PARAMS_LENGTH = "length";
    /**
     * Optional checksum forwarded to FileStorage.access; a missing key arrives as an empty string
     * through optString.
     */
    protected static final String PARAMS_KEY_DOWNLOAD_MD5 = "md5";
    private static final String PARAMS_SRC_URI = "srcUri";
    private static final String PARAMS_DST_URI = "dstUri";
    protected static final String ACTION_WRITE_TEXT_SYNC = "writeFileSync";
    protected static final String ACTION_MKDIR = "mkdir";
    protected static final String ACTION_RMDIR = "rmdir";
    protected static final String ACTION_IS_DIR = "isDirectory";
    protected static final String ACTION_IS_FILE = "isFile";
    protected static final String ACTION_UNZIP = "unzipFile";

    /**
     * Action that reads a compressed file; its handlers accept only the "br" algorithm.
     */
    public static final String ACTION_READ_COMPRESSED_FILE = "readCompressedFile";
    public static final String ACTION_READ_COMPRESSED_FILE_SYNC = "readCompressedFileSync";
    /**
     * The compressed-file reads take their path from this key rather than from "uri".
     */
    private static final String PARAMS_FILE_PATH = "filePath";
    private static final String PARAMS_COMPRESSION_ALGORITHM = "compressionAlgorithm";

    protected static final String RESULT_TEXT = "text";

    /**
     * Returns the same shared AsyncDispatcher.executor for every request, whatever its action.
     */
    @Override
    public Executor getExecutor(Request request) {
        return AsyncDispatcher.executor;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * An action that matches no branch does nothing and still gets Response.SUCCESS. For callback
     * actions, SUCCESS is returned after the handler has already called back; for example,
     * "moveFile" sends the move result through the callback and then returns SUCCESS here. A
     * JSONException thrown by any handler propagates out of this method.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "invokeInner action: " + action);
        if (ACTION_ACCESS.equals(action)) {
            return doAccess(request);
        } else if (ACTION_MOVE.equals(action)) {
            doMove(request);
        } else if (ACTION_COPY.equals(action)) {
            doCopy(request);
        } else if (ACTION_LIST.equals(action)) {
            doList(request);
        } else if (ACTION_GET.equals(action)) {
            doGet(request);
        } else if (ACTION_DELETE.equals(action)) {
            doDelete(request);
        } else if (ACTION_APPENDFILE.equals(action)) {
            doAppendDispatch(request);
        } else if (ACTION_READ_TEXT.equals(action)) {
            doReadDispatch(request);
        } else if (ACTION_READ_TEXT_SYNC.equals(action)) {
            return doReadSyncDispatch(request);
        } else if (ACTION_WRITE_TEXT.equals(action)) {
            doWriteDispatch(request);
        } else if (ACTION_WRITE_TEXT_SYNC.equals(action)) {
            return doWriteSyncDispatch(request);
        } else if (ACTION_MKDIR.equals(action)) {
            doMkdir(request);
        } else if (ACTION_RMDIR.equals(action)) {
            doRmdir(request);
        } else if (ACTION_IS_DIR.equals(action)) {
            return doCheckDir(request);
        } else if (ACTION_IS_FILE.equals(action)) {
            return doCheckFile(request);
        } else if (ACTION_RENAME.equals(action)) {
            doRenameFile(request);
        } else if (ACTION_UNZIP.equals(action)) {
            doUnzip(request);
        } else if (ACTION_READ_COMPRESSED_FILE.equals(action)) {
            doReadCompressedFileDispatch(request);
        } else if (ACTION_READ_COMPRESSED_FILE_SYNC.equals(action)) {
            return doReadCompressedFileSyncDispatch(request);
        }
        return Response.SUCCESS;
    }

    /**
     * Parses the raw parameter string into a new JSONObject rather than using getJSONParams. An
     * empty or missing uri returns an illegal-argument response without touching storage.
     */
    private Response doAccess(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String uri = params.optString(PARAMS_URI);
        String downloadMD5 = params.optString(PARAMS_KEY_DOWNLOAD_MD5);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        return FileStorage.access(request.getApplicationContext(), uri, downloadMD5);
    }

    /**
     * srcUri is checked before dstUri, so a request missing both reports only "srcUri not define".
     * Every path through this method ends in exactly one callback.
     */
    private void doCopy(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String srcUri = params.optString(PARAMS_SRC_URI);
        if (TextUtils.isEmpty(srcUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "srcUri not define"));
            return;
        }
        String dstUri = params.optString(PARAMS_DST_URI);
        if (TextUtils.isEmpty(dstUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "dstUri not define"));
            return;
        }
        Response response = FileStorage.copy(request.getApplicationContext(), srcUri, dstUri, false);
        request.getCallback().callback(response);
    }

    /**
     * Uses the same validation order and single-callback pattern as doCopy, but delegates to
     * FileStorage.move, which takes no extra flag.
     */
    private void doMove(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String srcUri = params.optString(PARAMS_SRC_URI);
        if (TextUtils.isEmpty(srcUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "srcUri not define"));
            return;
        }
        String dstUri = params.optString(PARAMS_DST_URI);
        if (TextUtils.isEmpty(dstUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "dstUri not define"));
            return;
        }
        Response response = FileStorage.move(request.getApplicationContext(), srcUri, dstUri);
        request.getCallback().callback(response);
    }

    /**
     * Delivers the FileStorage.get result through the callback; an empty uri produces an
     * illegal-argument callback instead.
     */
    private void doGet(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String uri = params.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        Response response = FileStorage.get(request.getApplicationContext(), uri, false);
        request.getCallback().callback(response);
    }

    /**
     * A missing encoding and an empty encoding both become "UTF-8". Only "binary" in any letter
     * case, such as "BINARY", selects the buffer path; every other value goes to the text append.
     */
    private void doAppendDispatch(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String encoding = param.optString(PARAMS_ENCODING, "UTF-8");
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
     * The request must be a ParamsRequest, because the cast would otherwise throw
     * ClassCastException. A null or zero-length buffer is rejected, so an empty binary append is
     * reported as an error rather than treated as a no-op.
     */
    private Response doAppendArrayBuffer(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        ParamsRequest paramsRequest = (ParamsRequest) request;
        byte[] buffer = paramsRequest.getBuffer(PARAMS_TEXT);
        if (buffer == null || buffer.length <= 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "text empty");
        }
        return FileStorage.appendArrayBuffer(request.getApplicationContext(), uri, buffer, false);
    }

    /**
     * Re-parses the raw parameters and reads the encoding again, because the dispatcher does not
     * pass its value down. An empty text string is rejected, so appending "" returns "text not
     * define".
     */
    private Response doAppend(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String uri = params.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        String text = params.optString(PARAMS_TEXT);
        if (TextUtils.isEmpty(text)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "text not define");
        }
        String encoding = params.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        return FileStorage.append(request.getApplicationContext(), uri, text, encoding, false);
    }

    /**
     * Returns the FileStorage.list result through the callback; an empty uri is rejected before
     * any storage call.
     */
    private void doList(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String uri = params.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        Response response = FileStorage.list(request.getApplicationContext(), uri);
        request.getCallback().callback(response);
    }

    /**
     * Rejects an empty uri, then delivers the FileStorage.delete result through the callback.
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
     * Uses the same encoding fallback as doAppendDispatch, where a missing or empty value means
     * "UTF-8" and a case-insensitive "binary" chooses the buffer write. The result goes through
     * the callback.
     */
    private void doWriteDispatch(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String encoding = param.optString(PARAMS_ENCODING, "UTF-8");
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
     * Makes the same encoding choice as doWriteDispatch but returns the Response to invokeInner
     * instead of calling back.
     */
    private Response doWriteSyncDispatch(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String encoding = param.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        Response response;
        if ("binary".equalsIgnoreCase(encoding)) {
            response = doWriteArrayBuffer(request);
        } else {
            response = doWriteText(request);
        }
        return response;
    }

    /**
     * position is read before the uri check and passed to FileStorage.writeBuffer as given,
     * defaulting to 0. The payload comes from the ParamsRequest buffer under the "text" key, and a
     * null or empty buffer is rejected with "text data empty".
     */
    private Response doWriteArrayBuffer(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        int position = param.optInt(PARAMS_POSITION, 0);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        ParamsRequest paramsRequest = (ParamsRequest) request;
        byte[] buffer = paramsRequest.getBuffer(PARAMS_TEXT);
        if (buffer == null || buffer.length <= 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "text data empty");
        }
        // ByteBuffer.wrap gives a view over the same array without copying, starting at buffer
        // position 0 with a limit of buffer.length.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        return FileStorage.writeBuffer(request.getApplicationContext(), uri, byteBuffer, position);
    }

    /**
     * The encoding falls back to "UTF-8" before the uri and text checks. A missing uri is reported
     * before a missing text, and an empty text string counts as missing.
     */
    private Response doWriteText(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        String text = param.optString(PARAMS_TEXT);
        String encoding = param.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        if (TextUtils.isEmpty(text)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "text not define");
        }
        return FileStorage.writeText(request.getApplicationContext(), uri, text, encoding);
    }

    /**
     * Unlike write and append, a read defaults to "binary" when the encoding is missing or empty,
     * so callers must name a text encoding to get a string back. startTime is taken before
     * parsing, so the recorded duration includes validation. The statistic is recorded only after
     * the callback has been delivered.
     */
    private void doReadDispatch(Request request) throws JSONException {
        long startTime = System.currentTimeMillis();
        JSONObject param = request.getJSONParams();
        String encoding = param.optString(PARAMS_ENCODING, "binary");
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
        // A null response skips recording. Error responses, such as a missing uri, are still
        // recorded with their own length.
        if (response == null) {
            return;
        }
        String uri = param.optString(PARAMS_URI);
        FaqStatisticsManager.getInstance().recordReadFile(uri, ACTION_READ_TEXT, response.getLength(), startTime);
    }

    /**
     * A missing or empty compressionAlgorithm becomes "br". Any other value, for example "gzip",
     * produces an illegal-argument response naming the algorithm, and that response is still
     * delivered and recorded.
     */
    private void doReadCompressedFileDispatch(Request request) throws JSONException {
        long startTime = System.currentTimeMillis();
        JSONObject param = request.getJSONParams();
        String algorithm = param.optString(PARAMS_COMPRESSION_ALGORITHM, "br");
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "br";
        }
        Response response;
        if ("br".equalsIgnoreCase(algorithm)) {
            response = doReadBrotliArrayBuffer(request);
        } else {
            response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "不支持 compressionAlgorithm：" + algorithm);
        }
        request.getCallback().callback(response);
        if (response == null) {
            return;
        }
        // The statistic takes its path from the "uri" key, while the compressed read itself uses
        // "filePath". The recorded path is therefore an empty string unless the caller also sends
        // "uri".
        String uri = param.optString(PARAMS_URI);
        FaqStatisticsManager.getInstance().recordReadFile(uri, ACTION_READ_COMPRESSED_FILE, response.getLength(), startTime);
    }

    /**
     * Makes the same algorithm choice and records the same statistic as
     * doReadCompressedFileDispatch, but returns the Response instead of calling back. A null
     * response is passed on as null without being recorded.
     */
    private Response doReadCompressedFileSyncDispatch(Request request) throws JSONException {
        long startTime = System.currentTimeMillis();
        JSONObject param = request.getJSONParams();
        String algorithm = param.optString(PARAMS_COMPRESSION_ALGORITHM, "br");
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "br";
        }
        Response response;
        if ("br".equalsIgnoreCase(algorithm)) {
            response = doReadBrotliArrayBuffer(request);
        } else {
            response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "不支持 compressionAlgorithm：" + algorithm);
        }
        if (response == null) {
            return null;
        }
        String uri = param.optString(PARAMS_URI);
        FaqStatisticsManager.getInstance().recordReadFile(uri, ACTION_READ_COMPRESSED_FILE_SYNC, response.getLength(), startTime);
        return response;
    }

    /**
     * Synchronous counterpart of doReadDispatch with the same "binary" default. It records under
     * ACTION_READ_TEXT_SYNC and returns the response, or null if the handler produced none.
     */
    private Response doReadSyncDispatch(Request request) throws JSONException {
        long startTime = System.currentTimeMillis();
        JSONObject param = request.getJSONParams();
        String encoding = param.optString(PARAMS_ENCODING, "binary");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "binary";
        }
        Response response;
        if ("binary".equalsIgnoreCase(encoding)) {
            response = doReadArrayBuffer(request);
        } else {
            response = doReadText(request);
        }
        if (response == null) {
            return null;
        }
        String uri = param.optString(PARAMS_URI);
        FaqStatisticsManager.getInstance().recordReadFile(uri, ACTION_READ_TEXT_SYNC, response.getLength(), startTime);
        return response;
    }

    /**
     * position defaults to 0 and length to Integer.MAX_VALUE. The uri is checked first, then a
     * negative position, then a negative length; for example, {"uri":"a","position":-1} returns
     * "Invalid position". A length of 0 passes the checks and reaches FileStorage.readArrayBuffer.
     */
    private Response doReadArrayBuffer(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        int position = param.optInt(PARAMS_POSITION);
        int length = param.optInt(PARAMS_LENGTH, Integer.MAX_VALUE);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        if (position < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid position");
        }
        if (length < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid length");
        }
        return FileStorage.readArrayBuffer(request.getApplicationContext(), uri, position, length, false);
    }

    /**
     * Applies the same range checks as doReadArrayBuffer but reads the path from "filePath"; an
     * empty filePath is still reported as "uri not define". The decoding is left to
     * FileStorage.readBrotliArrayBuffer.
     */
    private Response doReadBrotliArrayBuffer(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_FILE_PATH);
        int position = param.optInt(PARAMS_POSITION, 0);
        int length = param.optInt(PARAMS_LENGTH, Integer.MAX_VALUE);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        if (position < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid position");
        }
        if (length < 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "Invalid length");
        }
        return FileStorage.readBrotliArrayBuffer(request.getApplicationContext(), uri, position, length, false);
    }

    /**
     * Reads the whole file as text in the given encoding, which defaults to "UTF-8". The position
     * and length parameters are not read on this path.
     */
    private Response doReadText(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        String encoding = param.optString(PARAMS_ENCODING, "UTF-8");
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        return FileStorage.readText(request.getApplicationContext(), uri, encoding, false);
    }

    /**
     * Reports an empty uri through the callback; otherwise it calls back with the
     * FileStorage.mkdir result.
     */
    private void doMkdir(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        Response response = FileStorage.mkdir(request.getApplicationContext(), uri);
        request.getCallback().callback(response);
    }

    /**
     * Passes two false flags to FileStorage.rmdir and delivers its result through the callback; an
     * empty uri is rejected first.
     */
    private void doRmdir(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        Response response = FileStorage.rmdir(request.getApplicationContext(), uri, false, false);
        request.getCallback().callback(response);
    }

    /**
     * Answers directly rather than through the callback, returning FileStorage.isDirectory's
     * response or an illegal-argument response for an empty uri.
     */
    private Response doCheckDir(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        return FileStorage.isDirectory(request.getApplicationContext(), uri);
    }

    /**
     * Same shape as doCheckDir but delegates to FileStorage.isFile.
     */
    private Response doCheckFile(Request request) throws JSONException {
        JSONObject param = request.getJSONParams();
        String uri = param.optString(PARAMS_URI);
        if (TextUtils.isEmpty(uri)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
        }
        return FileStorage.isFile(request.getApplicationContext(), uri);
    }

    /**
     * Reads its parameters with getJSONParams rather than re-parsing the raw string. It otherwise
     * follows doCopy's srcUri-then-dstUri validation, with one callback per call.
     */
    private void doRenameFile(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String srcUri = params.optString(PARAMS_SRC_URI);
        if (TextUtils.isEmpty(srcUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "srcUri not define"));
            return;
        }
        String dstUri = params.optString(PARAMS_DST_URI);
        if (TextUtils.isEmpty(dstUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "dstUri not define"));
            return;
        }
        Response response = FileStorage.rename(request.getApplicationContext(), srcUri, dstUri, false);
        request.getCallback().callback(response);
    }

    /**
     * Requires both srcUri and dstUri, checking srcUri first, then calls back with the
     * FileStorage.unzip result.
     */
    private void doUnzip(Request request) throws JSONException {
        JSONObject params = request.getJSONParams();
        String srcUri = params.optString(PARAMS_SRC_URI);
        if (TextUtils.isEmpty(srcUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "srcUri not define"));
            return;
        }
        String dstUri = params.optString(PARAMS_DST_URI);
        if (TextUtils.isEmpty(dstUri)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "dstUri not define"));
            return;
        }
        Response response = FileStorage.unzip(request.getApplicationContext(), srcUri, dstUri);
        request.getCallback().callback(response);
    }
}
