/*
 * Converts an OkHttp response into a serialized result for the script bridge. onResponse collects
 * the status code, headers and body into a JavaSerializeObject and hands it to onCallbackResponse,
 * which subclasses override. Transport failures and any IOException raised while parsing go
 * through onFailure, which produces a Response with code 1000 unless the call was canceled. The
 * body is decoded according to the responseType given at construction: text, json, file, or an
 * automatic mode that saves binary content types to a file and returns everything else as a
 * string. Saving to a file needs setRequest to have been called first, because the cache folder
 * and the internal URI both come from the request's application context.
 */
package com.vivo.hybrid.game.feature.network.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeArray;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeObject;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeArray;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeObject;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class GameResponseCallbackImpl implements Callback {
    private final String TAG = "ResponseCallbackImpl";
    public static final String RESULT_KEY_DATA = "data";
    public static final String RESULT_KEY_HEADER = "header";
    public static final String RESULT_KEY_CODE = "statusCode";
    protected static final String RESPONSE_TYPE_TEXT = "text";
    protected static final String RESPONSE_TYPE_JSON = "json";
    protected static final String RESPONSE_TYPE_ARRAYBUFFER = "arraybuffer";
    protected static final String RESPONSE_TYPE_FILE = "file";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";
    /**
     * In automatic mode, a content type containing any of these substrings is read as text even
     * though it sits under application/.
     */
    private static final String[] MIME_APPLICATION_TEXTS = new String[]{"application/json",
            "application/javascript", "application/xml"};
    private String responseType;
    private Response pendingResponse;
    /**
     * Needed before any body is saved to a file, because parseFile reads the application context
     * from it.
     */
    private Request request;

    protected Object mCallbackLock = new Object();

    public GameResponseCallbackImpl(String responseType) {
        this.responseType = responseType;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.d(TAG, "Fail to upload! ", e);
        // A canceled call reports nothing, so a caller that cancels gets no failure callback.
        if (call != null && !call.isCanceled()) {
            // Code 1000 with the exception message marks a network-level failure, which callers
            // can tell apart from HTTP status codes carried inside the result object.
            onCallbackResponse(new Response(1000, e.getMessage()));
        }
    }

    /**
     * The response is closed in the finally block before the callback runs, so parseData must read
     * the whole body first. If parsing throws an IOException, it is reported through onFailure.
     */
    @Override
    public void onResponse(Call call, okhttp3.Response okhttpResponse) throws IOException {
        SerializeObject result;
        try {
            result = new JavaSerializeObject();
            int code = okhttpResponse.code();
            result.put(RESULT_KEY_CODE, code);
            try {
                result.put(RESULT_KEY_HEADER, parseHeaders(okhttpResponse));
            } catch (SerializeException e) {
                Logger.d(TAG, "Fail to getHeaders", e);
                // A header serialization error falls back to an empty header object instead of
                // failing the whole response.
                result.put(RESULT_KEY_HEADER, new JavaSerializeObject());
            }
            parseData(result, okhttpResponse, responseType);
        } catch (IOException e) {
            // This goes through the same cancel check, so a parse error on a canceled call is
            // silent.
            onFailure(call, e);
            return;
        } finally {
            FileUtils.closeQuietly(okhttpResponse);
        }
        onCallbackResponse(new Response(result));
    }

    protected void onCallbackResponse(Response response) {
    }

    /**
     * Type matching ignores case; "arraybuffer", null or any unrecognised type falls through to
     * the automatic mode in the last branch.
     */
    private void parseData(SerializeObject result, okhttp3.Response okhttpResponse, String type) throws IOException {
        if (RESPONSE_TYPE_TEXT.equalsIgnoreCase(type)) {
            result.put(RESULT_KEY_DATA, okhttpResponse.body().string());
        } else if (RESPONSE_TYPE_JSON.equalsIgnoreCase(type)) {
            try {
                result.put(RESULT_KEY_DATA, new JavaSerializeObject(new JSONObject(okhttpResponse.body().string())));
            } catch (JSONException e) {
                // Malformed JSON becomes an IOException so that onResponse reports it through
                // onFailure; only a top-level JSON object parses, so a top-level array also ends
                // up here.
                throw new IOException("Fail to Parsing Data to Json!");
            }
        } else if (RESPONSE_TYPE_FILE.equalsIgnoreCase(type)) {
            result.put(RESULT_KEY_DATA, parseFile(okhttpResponse));
        } else {
            result.put(RESULT_KEY_DATA, parseData(okhttpResponse));
        }
    }

    private String parseFile(okhttp3.Response okhttpResponse) throws IOException {
        // The name is derived from the URL, Content-Disposition and Content-Type; for example, a
        // URL ending in /img/logo.png normally gives logo.png.
        String fileName = URLUtil.guessFileName(okhttpResponse.request().url().toString(),
                okhttpResponse.header(CONTENT_DISPOSITION), okhttpResponse.header(CONTENT_TYPE));
        // The file goes into the app cache directory under a name not yet taken there.
        File outputFile = generateAvailableFile(fileName, request.getApplicationContext().getCacheDir());
        if (outputFile == null) {
            throw new IOException("save file error");
        }
        boolean isSaved = FileUtils.saveToFile(okhttpResponse.body().byteStream(), outputFile);
        if (!isSaved) {
            throw new IOException("save file error");
        }
        String uri = request.getApplicationContext().getInternalUri(outputFile);
        // Records the file's size in bytes under its URI in DiskCacheManager's in-memory LRU
        // cache.
        DiskCacheManager.getInstance().getMemoryLruCache().put(uri, outputFile.length());
        return uri;
    }

    private String parseData(okhttp3.Response response) throws IOException {
        // Automatic mode: a binary content type is saved as a file and its URI returned; anything
        // else is returned as the body string.
        if (isFileResponse(response)) {
            return parseFile(response);
        } else {
            return response.body().string();
        }
    }

    /**
     * Repeated header names are merged. The first value is stored as a plain string; on the second
     * occurrence it is replaced by an array holding both values. So a Set-Cookie sent twice yields
     * [a, b], while a single header stays a string.
     */
    private SerializeObject parseHeaders(okhttp3.Response response) throws SerializeException {
        SerializeObject headers = new JavaSerializeObject();
        Headers rawHeaders = response.headers();
        int count = rawHeaders.size();
        for (int index = 0; index < count; index++) {
            String key = rawHeaders.name(index);
            String value = rawHeaders.value(index);
            Object existingValue = headers.opt(key);
            if (existingValue == null) {
                headers.put(key, value);
            } else {
                SerializeArray array;
                if (existingValue instanceof SerializeArray) {
                    array = (SerializeArray) existingValue;
                } else {
                    array = new JavaSerializeArray();
                    array.put((String) existingValue);
                    headers.put(key, array);
                }
                array.put(value);
            }
        }
        return headers;
    }

    /**
     * For example, "application/json; charset=utf-8" and "text/html" count as text, while
     * "image/png" and "application/octet-stream" count as files; a missing Content-Type also
     * counts as text.
     */
    private boolean isFileResponse(okhttp3.Response response) {
        String mimeType = getMimeType(response);
        if (mimeType == null || mimeType.isEmpty()) {
            return false;
        }
        mimeType = mimeType.toLowerCase(Locale.ROOT);
        for (String prefix : MIME_APPLICATION_TEXTS) {
            if (mimeType.contains(prefix)) {
                return false;
            }
        }
        return !mimeType.startsWith("text/");
    }

    private String getMimeType(okhttp3.Response response) {
        // Header names are compared ignoring case; response.header then returns the last value
        // sent under that name.
        Set<String> headerNameSet = response.headers().names();
        for (String headerName : headerNameSet) {
            if (headerName != null) {
                if (CONTENT_TYPE.equalsIgnoreCase(headerName)) {
                    return response.header(headerName);
                }
            }
        }
        return null;
    }

    /**
     * Splits the name at its first dot, so "a.tar.gz" gives prefix "a" and suffix ".tar.gz". A
     * prefix over 100 characters keeps only its last 100. An empty name returns null.
     */
    protected static File generateAvailableFile(String fileName, File folder) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int endIndex = fileName.indexOf('.');
        if (endIndex == -1) {
            endIndex = fileName.length();
        }
        String suffix = fileName.substring(endIndex);
        String prefix = fileName.substring(0, endIndex);
        if (prefix.length() > 100) {
            prefix = prefix.substring(prefix.length() - 100);
        }
        File tmpFile = new File(folder, prefix + suffix);
        // Candidates go logo.png, logo-1.png, logo-2.png and so on; createNewFile claims a name
        // atomically, so the file returned already exists on disk and is empty.
        int idx = 1;
        // Append a counter to the name until a new file can be created
        while (idx < Integer.MAX_VALUE && (tmpFile.exists() || tmpFile.createNewFile() == false)) {
            tmpFile = new File(folder, String.format("%s-%d%s", prefix, idx, suffix));
            idx++;
        }
        // Null means the counter ran out before any file could be created.
        return tmpFile.exists() ? tmpFile : null;
    }
}
