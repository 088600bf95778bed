/*
 * Uploads one local file as a multipart POST through OkHttp and passes its progress and completion
 * to JavaScript callbacks that are keyed by an upload id. execute reads url, filePath, name,
 * header and formData from the request. It builds a form body whose file part streams from a
 * content URI, enqueues the call and returns the upload id at once. Callback registrations go
 * through WebCallbackContextListener under action strings built from that id, so onUploadComplete,
 * onUploadProgress and offProgressUpdate reject requests until execute has set the id. Argument
 * errors, exceptions, HTTP failure, HTTP response and abort each end in releaseTask, which drops
 * the callbacks and removes the instance from GameWebInstanceManager.
 */
package com.vivo.hybrid.game.feature.network.instance;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.InspectorHttpConfig;
import com.vivo.hybrid.game.feature.network.WebCallbackContextListener;
import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.feature.network.utils.GameResponseCallbackImpl;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeArray;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeHelper;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeObject;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUploadTask implements GameWebInstanceManager.IInstance {
    private Request mRequest;
    private WebCallbackContextListener mCallbackContextListener;//回调管理

    /**
     * Volatile because abort may run on another thread than execute; execute reads it again after
     * enqueueing.
     */
    private volatile boolean isAbort = false;//上传是否终止标志

    /**
     * Null until execute enqueues the request; abort cancels it only if it has been assigned by
     * then.
     */
    private Call mCall;
    private String mUrl;
    private String mFilePath;
    private String mName;//文件在form表单中的name
    private SerializeObject mHeader;
    private SerializeObject mFormData;

    /**
     * Stays -1 until execute runs; the callback-registration methods answer with an
     * illegal-argument error while it is -1.
     */
    private long mUploadId = -1;

    /**
     * Held while callbacks are registered or released, so abort cannot interleave with
     * onUploadComplete, onUploadProgress or offProgressUpdate.
     */
    protected Object mCallbackLock = new Object();
    /**
     * Progress ids that have a registered progress callback, created lazily as a synchronized set;
     * onTaskUpdate sends each progress event to every id in it.
     */
    private Set<String> mProgressList;


    public GameUploadTask(Request request, WebCallbackContextListener callbackContextListener) {
        mRequest = request;
        mCallbackContextListener = callbackContextListener;
    }

    /**
     * Sets the flag first so an execute still running cancels its own call, then cancels any
     * existing call and releases all callbacks and the instance registration.
     */
    public void abort() {
        LogUtils.logInfo(TAG, "abort mCall is null?" + (mCall == null));
        isAbort = true;
        if(mCall != null) {
            mCall.cancel();
        }

        synchronized (mCallbackLock) {
            // If execute has not run yet the id is -1, so the action is "onComplete-1".
            String action = getCompleteAction(mUploadId);
            //remove complete and progress callbacks
            releaseTask(action, mUploadId);
        }
    }

    /**
     * Registers the request as the completion callback under "onComplete" plus the id, e.g.
     * "onComplete7" for id 7. Answers 202 when the activity is null, and also makes sure the
     * progress-id set exists.
     */
    public void onUploadComplete(final Request request){

        Activity context = request.getNativeInterface().getActivity();
        LogUtils.logInfo("GameUploadFeature", "onUploadComplete uploadKey: " + mUploadId);
        if (mUploadId == -1) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uploadId is null"));
        } else if (context == null) {
            request.getCallback().callback(new Response(202, "context is null!"));
        } else {
            synchronized (mCallbackLock) {
                String action = getCompleteAction(mUploadId);
                request.setAction(action);
                putCompleteCallback(request);
                // Registering the complete callback creates the progress-id set if none exists yet.
                if (mProgressList == null) {
                    mProgressList = Collections.synchronizedSet(new HashSet<String>());
                }
            }
        }
    }

    /**
     * Parses progressId from the raw JSON params; optString gives "" when it is absent, so id 7
     * then registers "onProgressUpdate7_". Invalid JSON throws JSONException before any check.
     */
    public void onUploadProgress(final Request request) throws JSONException{
        LogUtils.logInfo(TAG, "onUploadProgress");
        String rawParams = request.getRawParams();
        JSONObject jsonObject = new JSONObject(rawParams);
        String progressId = jsonObject.optString("progressId");
        if (mUploadId == -1) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uploadId is null"));
        } else {
            synchronized (mCallbackLock) {
                String action = getProgressAction(mUploadId, progressId);
                request.setAction(action);
                putProgressCallback(request);
                addProgressCallback(progressId);
            }
        }
    }
    /**
     * Callers hold mCallbackLock, so the lazy creation here cannot race with onUploadComplete
     * creating the set.
     */
    private void addProgressCallback(final String progressId) {
        Set<String> tempSet = mProgressList;
        if (tempSet == null) {
            tempSet = Collections.synchronizedSet(new HashSet<>());
            mProgressList = tempSet;
        }
        tempSet.add(progressId);
    }

    /**
     * An empty or missing progressId removes the callbacks for all registered ids; otherwise only
     * that id's callback is removed.
     */
    public void offProgressUpdate(final Request request) throws JSONException{
        LogUtils.logInfo(TAG, "offProgressUpdate");
        String rawParams = request.getRawParams();
        JSONObject jsonObject = new JSONObject(rawParams);
        String progressId = jsonObject.optString("progressId");

        if (mUploadId == -1) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uploadId is null"));
        } else {
            synchronized (mCallbackLock) {
                if (TextUtils.isEmpty(progressId)) {
                    removeAllProgressCallback(mUploadId);
                } else {
                    removeProgressCallback(mUploadId, progressId);
                }
            }
        }
    }

    /**
     * Returns only the enqueue result; the HTTP outcome reaches JavaScript later through the
     * completion callback. The id is stored first so all action strings built afterwards use it.
     */
    public Response execute(long uploadId) {
        this.mUploadId = uploadId;
        String completeAction = getCompleteAction(uploadId);
        LogUtils.logInfo(TAG, "UploadTask execute");
        try {
            /* step 1, get args;   */
            SerializeObject params = mRequest.getSerializeParams();
            mUrl = params.getString("url");
            mFilePath = params.optString("filePath");
            mName = params.optString("name");
            mHeader = params.optSerializeObject("header");
            Object formData = params.opt("formData");
            // The raw formData is still passed to getPostRequest, so a non-object value, such as a
            // string, becomes one typed part instead of key/value fields.
            mFormData = formData instanceof SerializeObject ? (SerializeObject) formData : null;
            // Any of the three required values being empty ends the task here, releasing its
            // callbacks and registration.
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFilePath) || TextUtils.isEmpty(mName)) {
                releaseTask(completeAction, mUploadId);
                return new Response(Response.CODE_GENERIC_ERROR, "lack of argument.");
            }

            /* step 2, create request */
            UploadFile uploadFile = getUploadFile();
            // The request headers are built from the caller's header object; a serialization error
            // here is handled by the generic catch below.
            final okhttp3.Request request = getPostRequest(formData, uploadFile);

            /*step 3, run request*/
            OkHttpClient okHttpClient = InspectorHttpConfig.get().getOkHttpClient();
            mCall = okHttpClient.newCall(request);
            // The response callback is bound to the originating request before enqueueing so its
            // results reach the right caller.
            respImpl = new UploadResponseCallbackImpl("null");
            respImpl.setRequest(mRequest);
            mCall.enqueue(respImpl);

            // Covers abort arriving while execute runs: abort may have seen mCall still null, so
            // the cancel is repeated here.
            if (isAbort) {
                LogUtils.logInfo(TAG, "UploadTask.execute() abort upload task");
                mCall.cancel();
            }

            // Reached only after the call is enqueued; argument and file errors return before this
            // report.
            HttpConfig.get().reportNetwork(TAG, mUrl);
            return new Response(Long.valueOf(mUploadId));

        } catch (FileNotFoundException e) {
            // Raised by getUploadFile when the file path resolves to no URI.
            releaseTask(completeAction, mUploadId);
            return new Response(Response.CODE_GENERIC_ERROR, "File not found.");
        } catch (Exception e) {
            releaseTask(completeAction, mUploadId);
            return AbstractHybridFeature.getExceptionResponse(mRequest, e);
        }
    }

    public static final String TAG = "GameUploadTask";
    private final static String CONTENT_TYPE = "Content-Type";
    private final static String CONTENT_DISPOSITION = "Content-Disposition";
    private final static String CONTENT_TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream";
    private final static String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
    private final static String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    private UploadResponseCallbackImpl respImpl;
    protected static final String METHOD_POST = "POST";

    private static final Headers EMPTY_HEADERS = new Headers.Builder().build();

    /**
     * Caller headers are applied to the request, then any User-Agent is replaced with "qg.upload-"
     * plus the runtime segment. The same headers go to the body builder, where Content-Type picks
     * the type of a plain formData part.
     */
    private okhttp3.Request getPostRequest(Object objectData, UploadFile uploadFile) throws SerializeException {
        LogUtils.logInfo(TAG, "UploadTask getPostRequest");

        Headers headers = getHeaders(mHeader);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(mUrl)
                .method(METHOD_POST, getFilePostBody(objectData, headers, uploadFile))
                .headers(headers)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "qg.upload-" + UserAgentHelper.getHttpUserAgentSegment());

        return builder.build();
    }

    /**
     * Resolves filePath to a URI through the application context and fails with
     * FileNotFoundException when it cannot. When a backing File exists, its size and directory
     * flag are recorded with the disk cache's download manager. The part's file name is the URI's
     * last path segment.
     */
    private UploadFile getUploadFile() throws FileNotFoundException {
        try {
            Activity context = mRequest.getNativeInterface().getActivity();
            Context applicationContext = context.getApplicationContext();
            Uri sourceUri = mRequest.getApplicationContext().getUnderlyingUri(mFilePath);
            if (sourceUri == null) {
                throw new FileNotFoundException("uri does not exist: " + sourceUri);
            }
            File sourceFile = mRequest.getApplicationContext().getUnderlyingFile(mFilePath);

            if(null != sourceFile) {
                DiskCacheManager.getInstance().getDownloadManager().recordFile(mFilePath, sourceFile.length(), sourceFile.isDirectory());
            }

            MediaType contentType = getMimeType(TextUtils.isEmpty(mFilePath) ? sourceUri.getLastPathSegment() : mName);
            String fileTitle = sourceUri.getLastPathSegment();
            return new UploadFile(mName, fileTitle, sourceUri, contentType, applicationContext);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Non-null form data goes first: an object adds one text field per key using getString, and
     * any other value adds a single unnamed part typed by the Content-Type header or text/plain.
     * The file part is always added last, with its progress wired to onTaskUpdate.
     */
    private RequestBody getFilePostBody(Object objectData, Headers headers, UploadFile uploadFile) throws SerializeException {
        LogUtils.logInfo(TAG, "UploadTask getFilePostBody");

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        //add params
        if(null != objectData){
            if(objectData instanceof SerializeObject){
                LogUtils.logInfo(TAG, "UploadTask getFilePostBody objectData instanceOf SerializeObject");
                SerializeObject formData = (SerializeObject) objectData;
                for(String key : formData.keySet())
                    requestBody.addFormDataPart(key, formData.getString(key));
            }else{
                LogUtils.logInfo(TAG, "UploadTask getFilePostBody as String");
                String contentType = headers.get(CONTENT_TYPE);
                contentType = TextUtils.isEmpty(contentType) ? CONTENT_TYPE_TEXT_PLAIN : contentType;
                requestBody.addPart(RequestBody.create(MediaType.parse(contentType), objectData.toString()));
            }
        }
        //add file
        requestBody.addFormDataPart(uploadFile.formName, uploadFile.fileName,
                new FileRequestBody(uploadFile.uri, uploadFile.context, new ProgressListener() {
                    @Override
                    public void onProgressUpdate(UploadProgress uploadProgress) {
                        onTaskUpdate(uploadProgress);
                    }
                }));

        return requestBody.build();
    }




    /**
     * Both final outcomes of the HTTP call end by releasing the task, so no callbacks stay
     * registered after the upload finishes.
     */
    private class UploadResponseCallbackImpl extends GameResponseCallbackImpl{

        public UploadResponseCallbackImpl(String method) {
            super(method);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            String action = getCompleteAction(mUploadId);
            releaseTask(action, mUploadId);
        }

        @Override
        protected void onCallbackResponse(Response response) {
            // The completion callback runs with code 0 before releaseTask removes it; reversing
            // the order would drop the result.
            super.onCallbackResponse(response);
            String action = getCompleteAction(mUploadId);
            //callback && clean CallbackContexts,  mUploadId maybe -1
            runCallbackContext(action, 0, response);
            releaseTask(action, mUploadId);
        }
    }

    /**
     * URL-encodes the name and looks it up in the JDK file-name map. A name the map does not know,
     * or an encoding error, falls back to application/octet-stream.
     */
    private MediaType getMimeType(String filePath) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(filePath, "UTF-8"));
        } catch (Exception e) {
            LogUtils.logError(TAG, "getMimeType", e);
        }
        LogUtils.logInfo(TAG, "UploadTask getMimeType = " + contentTypeFor);
        return MediaType.parse((contentTypeFor == null) ?  CONTENT_TYPE_APPLICATION_OCTET_STREAM : contentTypeFor);
    }

    /**
     * A null header object gives the shared empty Headers. An array value adds one header line per
     * element, so {"X":["a","b"]} sends X: a and X: b. Other values are converted to a string with
     * "" as the default.
     */
    private Headers getHeaders(SerializeObject headerData) throws SerializeException {
        LogUtils.logInfo(TAG, "UploadTask getHeaders");

        if(null == headerData){
            LogUtils.logInfo(TAG, "UploadTask getHeaders no Header");
            return EMPTY_HEADERS;
        }

        Headers.Builder builder = new Headers.Builder();
        for (String key : headerData.keySet()) {
            Object value = headerData.opt(key);
            if (value instanceof SerializeArray) {
                SerializeArray array = (SerializeArray) value;
                for (int i = 0; i < array.length(); i++) {
                    builder.add(key, array.getString(i));
                }
            } else {
                builder.add(key,
                        SerializeHelper.toString(value,""));
            }
        }
        return builder.build();
    }


    /**
     * Carries what the file part needs: form field name, file name, source URI and the context
     * used to open it.
     */
    private static class UploadFile {
        String formName;
        String fileName;
        Uri uri;
        Context context;

        public UploadFile(String formName, String fileName, Uri uri, MediaType contentType, Context context) {
            this.formName = formName;
            this.fileName = fileName;
            this.uri = uri;
            this.context = context;
        }
    }

    /**
     * Called by CountingSink after each chunk is written to the network sink.
     */
    interface ProgressListener {
        void onProgressUpdate(UploadProgress uploadProgress);
    }
    /**
     * Skips the event when there are no registered ids or the counts are out of range. Otherwise
     * it sends an integer percentage, e.g. 512 of 2048 bytes gives 25, to every registered
     * progress id.
     */
    private void onTaskUpdate(UploadProgress uploadProgress) {
        if(null == uploadProgress || mProgressList == null || mProgressList.size() <= 0){
            LogUtils.logInfo(TAG, "UploadTaskCallbackContext progress is empty.");
            return;
        }

        // When the body length could not be read, the expected size is -1, so no progress events
        // are sent for that upload.
        if (uploadProgress.totalBytesSent <= 0 || uploadProgress.totalBytesExpectedToSent <= 0
                || uploadProgress.totalBytesSent > uploadProgress.totalBytesExpectedToSent) {
            LogUtils.logInfo(TAG, "UploadTaskCallbackContext params error.");
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("progress", uploadProgress.totalBytesSent * 100 / uploadProgress.totalBytesExpectedToSent);
            result.put("totalBytesSent", uploadProgress.totalBytesSent);
            result.put("totalBytesExpectedToSend", uploadProgress.totalBytesExpectedToSent);

            // Iterating a synchronized set needs its own lock; otherwise a concurrent add from
            // onUploadProgress could break the loop.
            synchronized (mProgressList) {
                for (final String progressId : mProgressList) {
                    String action = getProgressAction(mUploadId, progressId);
                    runCallbackContext(action, 0, new Response(result));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * One progress sample: the cumulative bytes written and the body length they are measured
     * against.
     */
    private static final class UploadProgress {

        long totalBytesSent;
        long totalBytesExpectedToSent;

        public UploadProgress(long uploadBytes, long expectBytes) {
            this.totalBytesSent = uploadBytes;
            this.totalBytesExpectedToSent = expectBytes;
        }
    }

    /**
     * Streams the file from its content URI into the request and reports progress as bytes are
     * written.
     */
    private class FileRequestBody extends RequestBody {
        Uri uri;
        private MediaType mediaType;
        Context context;
        private ProgressListener mListener;

        private InputStream inputStream;
        long contentSize;

        private FileRequestBody(Uri uri, Context context, ProgressListener progressListener) {
            this.uri = uri;
            // This media type is reported for the file part's content.
            mediaType = MediaType.parse(CONTENT_TYPE_MULTIPART_FORM_DATA);
            this.context = context;
            this.mListener = progressListener;
            try {
                // The descriptor length of the source is used as the body length and the stream is
                // opened in writeTo; if the length cannot be read it is -1, which OkHttp treats as unknown.
                AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                contentSize = descriptor == null ? -1 : descriptor.getLength();
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException e) {
                contentSize = -1;
            }
        }

        @Override
        public MediaType contentType() {
            return this.mediaType;
        }

        @Override
        public long contentLength() {
            return contentSize;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {

            // Wrapping the sink with CountingSink makes every chunk that reaches the network sink
            // trigger a progress update.
            BufferedSink bufferedSink = null;
            bufferedSink = Okio.buffer(new CountingSink(sink));

            Source source = null;
            try {
                // The stream is null before the first write and after an earlier write closed it,
                // so it is opened here.
                if(inputStream == null) {
                    inputStream = context.getContentResolver().openInputStream(uri);
                }
                source = Okio.source(inputStream);
                bufferedSink.writeAll(source);
            } finally {
                // close the file stream once the body has been written
                Util.closeQuietly(source);
                // The stream is closed and reset to null even on failure, so a later writeTo opens
                // it again from the start.
                if(inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                // Buffered bytes reach CountingSink only when emitted, so this flush also sends
                // the final progress update.
                bufferedSink.flush();
            }
        }

        /**
         * Keeps a running total for this write pass and reports it against contentSize after each
         * chunk.
         */
        private final class CountingSink extends ForwardingSink {
            private long bytesWritten = 0;

            public CountingSink(Sink delegate) {
                super(delegate);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after the delegate write returns, so a chunk whose write throws is
                // not counted.
                bytesWritten += byteCount;
                if(null != mListener )
                    mListener.onProgressUpdate(new UploadProgress(bytesWritten, contentSize));
            }
        }
    }

    /**
     * Nothing to free here; cleanup happens through releaseTask on completion, failure or abort.
     */
    @Override
    public void release() {
    }
    @Override
    public String getFeatureName() {
        return "game.upload";
    }


    /*
     -----------------------------------------
     removeCallbackContexts/runCallbackContexts
     -------------------------------------------
     */

    private void removeProgressCallback(long uploadId, String progressId) {
        // Removes only the callback context for one id; the id itself stays in mProgressList.
        if (mProgressList != null && !TextUtils.isEmpty(progressId)) {
            String action = getProgressAction(uploadId, progressId);
            removeCallbackContext(action);
        }
    }

    /**
     * Iterates under the set's own lock; the ids stay in the set after their callbacks are
     * removed.
     */
    private void removeAllProgressCallback(long uploadId) {
        if (mProgressList == null || mProgressList.isEmpty()) {
            return;
        }

        synchronized (mProgressList) {
            for (final String progressId : mProgressList) {
                String action = getProgressAction(uploadId, progressId);
                removeCallbackContext(action);
            }
        }
    }

    /**
     * These helpers forward to the listener and do nothing when it is null.
     */
    private void putProgressCallback(Request request) {
        if(mCallbackContextListener != null){
            mCallbackContextListener.onPutProgressCallback(request);
        }
    }

    private void putCompleteCallback(Request request) {
        if(mCallbackContextListener != null){
            mCallbackContextListener.onPutCompleteCallback(request);
        }
    }

    private void putCallbackContext(CallbackContext callbackContext){
        if(mCallbackContextListener != null){
            mCallbackContextListener.onPutCallbackContext(callbackContext);
        }
    }
    private void removeCallbackContext(String action){
        if(mCallbackContextListener != null){
            mCallbackContextListener.onRemoveCallbackContext(action);
        }
    }
    private void runCallbackContext(String action, int code, Object result){
        if(mCallbackContextListener != null){
            mCallbackContextListener.onRunCallbackContext(action, code, result);
        }
    }

    /**
     * Registration and dispatch must build the same string, e.g. id 7 and progressId "p1" give
     * "onProgressUpdate7_p1".
     */
    private String getProgressAction(long uploadId, String progressId) {
        return "onProgressUpdate" + uploadId + "_" + progressId;
    }

    /**
     * For id 7 this gives "onComplete7", matching the action set in onUploadComplete.
     */
    private String getCompleteAction(long uploadId) {
        return "onComplete" + uploadId;
    }


    /**
     * Removes the completion callback, then every progress callback, then unregisters this
     * instance under its id.
     */
    private void releaseTask(String action, long uploadId) {
        removeCallbackContext(action);
        removeAllProgressCallback(uploadId);
        GameWebInstanceManager.getInstance().removeInstance(uploadId);
    }
}
