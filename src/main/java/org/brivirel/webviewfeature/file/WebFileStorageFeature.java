package org.brivirel.webviewfeature.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.webviewapp.app.WebUriUtils;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web.file feature: saveFile keeps a temporary file of the app among its saved files (the
 * app's files dir, "saved"), getSavedFileList and getSavedFileInfo list them and tell size and
 * creation time, removeSavedFile deletes one, getFileInfo gives any file's size and md5 or sha1
 * digest, openDocument opens a file in the app the system picks for its type.
 */
public class WebFileStorageFeature extends WebFeatureExtension {
    private static final String FEATURE_NAME = "web.file";
    private static final String ACTION_SAVE = "saveFile";
    private static final String ACTION_REMOVE = "removeSavedFile";
    private static final String ACTION_OPEN = "openDocument";
    private static final String ACTION_LIST = "getSavedFileList";
    private static final String ACTION_SAVED_INFO = "getSavedFileInfo";
    private static final String ACTION_FILE_INFO = "getFileInfo";
    private static final String SAVED_DIR = "saved";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        JSONObject params = request.getRawParams() == null
                ? new JSONObject() : new JSONObject(request.getRawParams());
        ApplicationContext2 appContext = request.getApplicationContext();
        if (ACTION_SAVE.equals(action)) {
            return saveFile(request, appContext, params.optString("tempFilePath"));
        } else if (ACTION_LIST.equals(action)) {
            return getSavedFileList(appContext);
        }
        String filePath = params.optString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "filePath not define");
        }
        if (ACTION_REMOVE.equals(action)) {
            File file = getSavedFile(request, appContext, filePath);
            if (file == null || !file.delete()) {
                return new Response2(Response2.CODE_GENERIC_ERROR, "fail to remove " + filePath);
            }
            return Response2.SUCCESS;
        } else if (ACTION_SAVED_INFO.equals(action)) {
            File file = getSavedFile(request, appContext, filePath);
            if (file == null || !file.isFile()) {
                return new Response2(Response2.CODE_GENERIC_ERROR, "no saved file " + filePath);
            }
            JSONObject result = new JSONObject();
            result.put("size", file.length());
            result.put("createTime", file.lastModified() / 1000);
            return new Response2(result);
        } else if (ACTION_FILE_INFO.equals(action)) {
            return getFileInfo(request, filePath, params.optString("digestAlgorithm", "md5"));
        } else if (ACTION_OPEN.equals(action)) {
            return openDocument(request, filePath, params.optString("fileType"));
        }
        return Response2.NO_ACTION;
    }

    private File getSavedDir(ApplicationContext2 appContext) {
        return new File(appContext.getFilesDir(), SAVED_DIR);
    }

    /** The saved file a path names, null when it does not lie among the app's saved files. */
    private File getSavedFile(Request2 request, ApplicationContext2 appContext, String filePath) {
        File file = toFile(request, filePath);
        if (file == null || !getSavedDir(appContext).equals(file.getParentFile())) {
            return null;
        }
        return file;
    }

    private File toFile(Request2 request, String filePath) {
        Uri uri = WebUriUtils.tryParseUri(request, filePath);
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        return new File(uri.getPath());
    }

    private Response2 saveFile(Request2 request, ApplicationContext2 appContext, String tempFilePath)
            throws JSONException {
        if (TextUtils.isEmpty(tempFilePath)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "tempFilePath not define");
        }
        File source = toFile(request, tempFilePath);
        if (source == null || !source.isFile()) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve tempFilePath " + tempFilePath);
        }
        File savedDir = getSavedDir(appContext);
        if (!savedDir.exists() && !FileUtils2.mkdirs(savedDir)) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to make dir " + savedDir);
        }
        File dest = new File(savedDir, source.getName());
        if (!source.renameTo(dest)) {
            try {
                if (!FileUtils2.saveToFile(new FileInputStream(source), dest)) {
                    return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to save file");
                }
            } catch (IOException e) {
                return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to save file: " + e.getMessage());
            }
            source.delete();
        }
        JSONObject result = new JSONObject();
        result.put("savedFilePath", appContext.getInternalUri(dest));
        return new Response2(result);
    }

    private Response2 getSavedFileList(ApplicationContext2 appContext) throws JSONException {
        JSONArray list = new JSONArray();
        File[] files = getSavedDir(appContext).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("filePath", appContext.getInternalUri(file));
                item.put("size", file.length());
                item.put("createTime", file.lastModified() / 1000);
                list.put(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("fileList", list);
        return new Response2(result);
    }

    private Response2 getFileInfo(Request2 request, String filePath, String algorithm)
            throws JSONException {
        String digestName;
        if ("md5".equalsIgnoreCase(algorithm)) {
            digestName = "MD5";
        } else if ("sha1".equalsIgnoreCase(algorithm)) {
            digestName = "SHA-1";
        } else {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "unsupported digestAlgorithm " + algorithm);
        }
        File file = toFile(request, filePath);
        if (file == null || !file.isFile()) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "no file " + filePath);
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(digestName);
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            JSONObject result = new JSONObject();
            result.put("size", file.length());
            result.put("digest", hex.toString());
            return new Response2(result);
        } catch (IOException | NoSuchAlgorithmException e) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to read " + filePath + ": " + e.getMessage());
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    private Response2 openDocument(Request2 request, String filePath, String fileType) {
        Uri uri = WebUriUtils.tryParseUri(request, filePath);
        if (uri == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve filePath " + filePath);
        }
        if (TextUtils.isEmpty(fileType)) {
            fileType = MimeTypeMap.getFileExtensionFromUrl(filePath);
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = request.getNativeInterface().getActivity();
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "no app opens " + filePath);
        }
        return Response2.SUCCESS;
    }
}
