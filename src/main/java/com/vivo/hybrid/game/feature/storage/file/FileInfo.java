package com.vivo.hybrid.game.feature.storage.file;

import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What file.list and file.get report for one file: its internal uri, length, last modified time
 * and whether it is a file or a dir.
 */
public class FileInfo {

    private final String uri;
    private final long length;
    private final long lastModifiedTime;
    private final String type;

    private FileInfo(String uri, long length, long lastModifiedTime, String type) {
        this.uri = uri;
        this.length = length;
        this.lastModifiedTime = lastModifiedTime;
        this.type = type;
    }

    /**
     * Returns null when the file has no internal uri in this app.
     */
    public static FileInfo create(ApplicationContext context, File file) {
        String uri = context.getInternalUri(file);
        if (uri == null) {
            return null;
        }
        return new FileInfo(uri, file.length(), file.lastModified(), file.isDirectory() ? "dir" : "file");
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uri", uri);
        object.put("length", length);
        object.put("lastModifiedTime", lastModifiedTime);
        object.put("type", type);
        return object;
    }

    /**
     * The list as {"fileList": [...]}; files without a uri are left out.
     */
    public static JSONObject toJson(List<FileInfo> fileList) {
        JSONArray array = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            for (FileInfo info : fileList) {
                if (info != null) {
                    array.put(info.toJsonObject());
                }
            }
            result.put("fileList", array);
        } catch (JSONException e) {
            // names and plain values only: org.json refuses none of them
            throw new IllegalStateException(e);
        }
        return result;
    }
}
