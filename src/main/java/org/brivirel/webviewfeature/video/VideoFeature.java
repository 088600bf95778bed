package org.brivirel.webviewfeature.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.webviewapp.app.WebUriUtils;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.video feature: saveVideoToPhotosAlbum copies a video file of the app into the shared
 * Movies collection (under the app's package); chooseVideo lets the user pick a video in the
 * system's picker and answers with a temporary copy (tempFilePath), its size and duration.
 */
public class VideoFeature extends WebFeatureExtension {
    private static final String TAG = "VideoFeature";
    private static final String ACTION_SAVE = "saveVideoToPhotosAlbum";
    private static final String ACTION_CHOOSE = "chooseVideo";
    private static final int REQUEST_CODE_CHOOSE = getRequestBaseCode() + 1;

    @Override
    public String getFeatureName() {
        return "system.video";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_SAVE.equals(action)) {
            return saveVideo(request);
        } else if (ACTION_CHOOSE.equals(action)) {
            chooseVideo(request);
            return null;
        }
        return Response2.NO_ACTION;
    }

    private Response2 saveVideo(Request2 request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String filePath = params.optString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "filePath not define");
        }
        Uri uri = WebUriUtils.tryParseUri(request, filePath);
        if (uri == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve filePath " + filePath);
        }
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("video")) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "filePath " + filePath + " is not a video file");
        }
        ContentResolver resolver = request.getNativeInterface().getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(filePath).getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES
                + File.separator + request.getApplicationContext().getPackage());
        Uri target = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (target == null) {
            return new Response2(300, "Fail to get saveContentUri");
        }
        try (OutputStream out = resolver.openOutputStream(target);
                InputStream in = resolver.openInputStream(uri)) {
            if (in == null || out == null) {
                resolver.delete(target, null, null);
                return new Response2(300, "Fail to save file.");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy video failed", e);
            resolver.delete(target, null, null);
            return new Response2(300, "Fail to save file");
        }
        return Response2.SUCCESS;
    }

    private void chooseVideo(final Request2 request) {
        final Activity activity = request.getNativeInterface().getActivity();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        request.getNativeInterface().addActivityResultListener(new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE_CHOOSE) {
                    return;
                }
                request.getNativeInterface().removeActivityResultListener(this);
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    request.getCallback().callback(Response2.CANCEL);
                    return;
                }
                request.getCallback().callback(onVideoChosen(request, activity, data.getData()));
            }
        });
        request.getNativeInterface().startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    private Response2 onVideoChosen(Request2 request, Activity activity, Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        String suffix = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".mp4";
        try {
            File file = request.getApplicationContext().createTempFile("video", suffix);
            if (!FileUtils2.saveToFile(resolver.openInputStream(uri), file)) {
                return new Response2(300, "Fail to copy video");
            }
            JSONObject result = new JSONObject();
            result.put("tempFilePath", request.getApplicationContext().getInternalUri(file));
            result.put("size", file.length());
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String duration = retriever.extractMetadata(
                        android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                result.put("duration", duration == null ? 0 : Long.parseLong(duration) / 1000);
            } catch (RuntimeException e) {
                Log.w(TAG, "no duration for " + file, e);
            } finally {
                retriever.release();
            }
            return new Response2(result);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "copy video failed", e);
            return new Response2(300, "Fail to copy video");
        }
    }
}
