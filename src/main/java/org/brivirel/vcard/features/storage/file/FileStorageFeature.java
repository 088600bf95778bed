package org.brivirel.vcard.features.storage.file;

import android.net.Uri;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.render.jsruntime.serialize.SerializedParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.file of a card: the card's files under the platform's internal:// uris (files, cache,
 * tmp, mass) of the card's package, as the platform's application context maps them. move and
 * copy {srcUri, dstUri} answer dstUri; list {uri} answers {fileList}; get {uri} answers {uri,
 * length, lastModifiedTime}; delete {uri}; writeText {uri, text, encoding, append}; readText {uri,
 * encoding} answers {text}; writeArrayBuffer {uri, buffer, position, append}; readArrayBuffer
 * {uri, position, length} answers {buffer}. A package path (/...) is read only.
 */
public class FileStorageFeature extends FeatureExtension {
    private static final int CODE_ILLEGAL_ARGUMENT = 202;
    private static final int CODE_IO_ERROR = 300;
    private static final int CODE_FILE_NOT_FOUND = 301;

    @Override
    public String getName() {
        return "system.file";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        org.brivirel.vcard.bridge.ApplicationContext card = request.getApplicationContext();
        ApplicationContext app = new ApplicationContext(card.getContext(), card.getPackage());
        BridgeResponse response;
        if ("writeArrayBuffer".equals(action)) {
            response = writeArrayBuffer(app, request.getParams());
        } else {
            JSONObject params = request.getJsonParams();
            response = params == null ? new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "no params")
                    : invoke(app, action, params);
        }
        request.getCallback().callback(response);
        return BridgeResponse.NO_RESULT;
    }

    private BridgeResponse invoke(ApplicationContext app, String action, JSONObject params)
            throws Exception {
        if ("move".equals(action) || "copy".equals(action)) {
            String dstUri = params.optString("dstUri");
            File dst = getWritableFile(app, dstUri);
            Uri src = app.getUnderlyingUri(params.optString("srcUri"));
            if (dst == null || src == null || ("move".equals(action)
                    && getWritableFile(app, params.optString("srcUri")) == null)) {
                return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "invalid srcUri or dstUri");
            }
            boolean moved = "move".equals(action) && "file".equals(src.getScheme())
                    && FileUtils2.mkdirs(dst.getParentFile()) && new File(src.getPath()).renameTo(dst);
            if (!moved) {
                InputStream in = open(app, src);
                if (in == null) {
                    return new BridgeResponse(CODE_FILE_NOT_FOUND, "file not found");
                }
                if (!FileUtils2.saveToFile(in, dst)) {
                    return new BridgeResponse(CODE_IO_ERROR, "io error");
                }
                if ("move".equals(action) && !new File(src.getPath()).delete()) {
                    return new BridgeResponse(CODE_IO_ERROR, "fail to delete srcUri");
                }
            }
            return new BridgeResponse(dstUri);
        }
        String uri = params.optString("uri");
        if ("readText".equals(action) || "readArrayBuffer".equals(action)) {
            Uri underlying = app.getUnderlyingUri(uri);
            if (underlying == null) {
                return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "invalid uri");
            }
            InputStream in = open(app, underlying);
            if (in == null) {
                return new BridgeResponse(CODE_FILE_NOT_FOUND, "file not found");
            }
            byte[] bytes = read(in);
            if ("readText".equals(action)) {
                String encoding = params.optString("encoding", "UTF-8");
                return new BridgeResponse(new JSONObject().put("text", new String(bytes, encoding)));
            }
            int position = Math.min(Math.max(params.optInt("position", 0), 0), bytes.length);
            int length = Math.min(params.optInt("length", bytes.length - position), bytes.length - position);
            SerializedParams result = new JsParams();
            result.put("buffer", new ArrayBuffer(
                    Arrays.copyOfRange(bytes, position, position + Math.max(length, 0))));
            return new BridgeResponse(result);
        }
        File file = getWritableFile(app, uri);
        if (file == null) {
            return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "invalid uri");
        }
        if ("writeText".equals(action)) {
            byte[] bytes = params.optString("text").getBytes(params.optString("encoding", "UTF-8"));
            return write(file, bytes, -1, params.optBoolean("append"));
        }
        if (!file.exists()) {
            return new BridgeResponse(CODE_FILE_NOT_FOUND, "file not found");
        }
        if ("get".equals(action)) {
            return new BridgeResponse(toInfo(app, file));
        } else if ("delete".equals(action)) {
            return FileUtils2.deleteFile(file) ? BridgeResponse.SUCCESS
                    : new BridgeResponse(CODE_IO_ERROR, "io error");
        }
        // list
        JSONArray list = new JSONArray();
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                list.put(toInfo(app, child));
            }
        }
        return new BridgeResponse(new JSONObject().put("fileList", list));
    }

    private BridgeResponse writeArrayBuffer(ApplicationContext app, SerializedParams params)
            throws Exception {
        if (params == null || params.getArrayBuffer("buffer") == null) {
            return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "no buffer");
        }
        File file = getWritableFile(app, params.getString("uri"));
        if (file == null) {
            return new BridgeResponse(CODE_ILLEGAL_ARGUMENT, "invalid uri");
        }
        // the whole buffer, wherever its position stands
        ByteBuffer buffer = params.getArrayBuffer("buffer").getByteBuffer().duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        String position = params.getValue("position");
        boolean append = "true".equals(params.getValue("append"));
        return write(file, bytes, position == null ? 0 : (int) Double.parseDouble(position), append);
    }

    /** Writes at position (from the start when below 0), at the end when appending. */
    private BridgeResponse write(File file, byte[] bytes, int position, boolean append) {
        if (!FileUtils2.mkdirs(file.getParentFile())) {
            return new BridgeResponse(CODE_IO_ERROR, "fail to make dir");
        }
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            if (!append && position <= 0) {
                out.setLength(0);
            }
            out.seek(append ? out.length() : Math.max(position, 0));
            out.write(bytes);
            return BridgeResponse.SUCCESS;
        } catch (IOException e) {
            return new BridgeResponse(CODE_IO_ERROR, e.getMessage());
        } finally {
            FileUtils2.closeQuietly(out);
        }
    }

    /** The file an internal:// uri names; null for a package path or another uri. */
    private File getWritableFile(ApplicationContext app, String uri) {
        if (TextUtils.isEmpty(uri) || uri.startsWith("/")) {
            return null;
        }
        Uri underlying = app.getUnderlyingUri(uri);
        return underlying == null ? null : new File(underlying.getPath());
    }

    private InputStream open(ApplicationContext app, Uri uri) {
        try {
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                return file.isFile() ? new FileInputStream(file) : null;
            }
            return app.getContext().getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    private JSONObject toInfo(ApplicationContext app, File file) throws Exception {
        JSONObject info = new JSONObject();
        info.put("uri", app.getInternalUri(file));
        info.put("length", file.length());
        info.put("lastModifiedTime", file.lastModified());
        return info;
    }
}
