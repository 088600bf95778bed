package org.brivirel.webviewfeature.network.task;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One system.upload uploadFile of a web-view app: execute posts the file at filePath as the form
 * field name, with the formData fields and the header, and answers with the status code and the
 * response text. abort cancels it (answer 100); onProgressUpdate's request hears the progress
 * (percent, bytes sent, bytes to send) until offProgressUpdate.
 */
public class UploadTask implements FeatureRegistry.Feature2 {

    private static final String TAG = "UploadTask";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request2 request;
    private volatile Call call;
    private volatile boolean aborted;
    private volatile Request2 progressRequest;
    private int lastProgress = -1;

    public UploadTask(Request2 request) {
        this.request = request;
    }

    @Override
    public String getName() {
        return "system.upload";
    }

    @Override
    public void release() {
        abort();
    }

    public void abort() {
        aborted = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void onProgressUpdate(Request2 progressRequest) {
        this.progressRequest = progressRequest;
    }

    public void offProgressUpdate() {
        progressRequest = null;
    }

    public void execute() {
        if (aborted) {
            request.getCallback().callback(Response2.CANCEL);
            return;
        }
        JSONObject params = request.getParams();
        String url = params.optString("url");
        String name = params.optString("name");
        File file = resolveFile(params.optString("filePath"));
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || file == null || !file.isFile()) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT,
                    "url, name and an existing filePath are required"));
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        JSONObject formData = params.optJSONObject("formData");
        if (formData != null) {
            Iterator<String> keys = formData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                form.addFormDataPart(key, formData.optString(key));
            }
        }
        form.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid url: " + url));
            return;
        }
        JSONObject header = params.optJSONObject("header");
        if (header != null) {
            Iterator<String> keys = header.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.addHeader(key, header.optString(key));
                }
            } catch (IllegalArgumentException e) {
                request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid header: " + e.getMessage()));
                return;
            }
        }
        builder.post(new ProgressBody(form.build()));
        call = CLIENT.newCall(builder.build());
        if (aborted) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            JSONObject result = new JSONObject();
            result.put("statusCode", response.code());
            result.put("data", response.body() == null ? "" : response.body().string());
            request.getCallback().callback(new Response2(result));
        } catch (IOException e) {
            if (aborted) {
                request.getCallback().callback(Response2.CANCEL);
            } else {
                Log.w(TAG, "upload fail: " + url, e);
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "upload fail: " + e.getMessage()));
            }
        } catch (JSONException e) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, e.getMessage()));
        }
    }

    /** A path of the app (internal://, a resource path) or of the device, as a file; null when none. */
    private File resolveFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        ApplicationContext2 applicationContext = request.getApplicationContext();
        Uri uri = applicationContext == null ? null : applicationContext.getUnderlyingUri(filePath);
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return new File(filePath);
    }

    private void notifyProgress(long sent, long total) {
        Request2 listener = progressRequest;
        if (listener == null || total <= 0) {
            return;
        }
        int progress = (int) (sent * 100 / total);
        if (progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        try {
            JSONObject result = new JSONObject();
            result.put("progress", progress);
            result.put("totalBytesSent", sent);
            result.put("totalBytesExpectedToSend", total);
            listener.getCallback().callback(new Response2(result));
        } catch (JSONException e) {
            Log.w(TAG, "progress fail", e);
        }
    }

    /** The form, counting the bytes written to the connection. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    sent += byteCount;
                    notifyProgress(sent, total);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
