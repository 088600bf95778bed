/*
 * Gives game scripts camera capture, image and file picking, saving images to public storage,
 * image preview and writing raw image bytes to a game file. invokeInner is the single entry point:
 * game-card mode rejects every action, offscreen render mode hands the action to an offscreen
 * activity manager, and otherwise the action name selects a handler. Capture and pick flows
 * register a one-shot lifecycle listener, start a system chooser, then turn the returned file into
 * an internal URI. That URI is recorded in the disk cache and sent back through the request
 * callback. Most actions answer only through the callback; saveImageData instead returns its
 * response directly.
 */
package com.vivo.hybrid.game.feature.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.vivo.hybrid.game.feature.media.offscreenmedia.OffscreenMedia;
import com.vivo.hybrid.game.feature.media.offscreenmedia.OffscreenMediaActivityManager;
import com.vivo.hybrid.game.feature.storage.file.FileStorage;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ParamsRequest;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler reads its arguments from the request's raw JSON parameters and reports through the
 * request's callback.
 */
public class GameMediaFeature extends AbstractHybridFeature {
    /**
     * Returned by getName as the name under which this feature is looked up.
     */
    protected static final String FEATURE_NAME = "game.media";

    protected static final String ACTION_TAKE_PHOTO = "takePhoto";
    protected static final String ACTION_PICK_IMAGE = "pickImage";
    protected static final String ACTION_PICK_FILE = "pickFile";
    /**
     * This action and the one below both route to saveToPhotoAlbum, in normal and offscreen mode
     * alike.
     */
    protected static final String ACTION_SAVE_IMAGE_TO_ALBUM = "saveImageToPhotosAlbum";
    protected static final String ACTION_SAVE_TO_ALBUM = "saveToPhotoAlbum";
    protected static final String ACTION_PREVIEW_IMG = "previewImage";
    protected static final String ACTION_SAVE_IMAGE_DATA = "saveImageData";

    /**
     * Older key for the input path; getParamsUri prefers it over "filePath" when both are present.
     */
    protected static final String PARAMS_URI = "uri";
    protected static final String PARAMS_URLS = "urls";
    protected static final String PARAMS_URIS = "uris";
    protected static final String CURRENT = "current";

    /**
     * makeResult writes the same path under this key and NEW_RESULT_URI, so callers reading either
     * key get it.
     */
    protected static final String RESULT_URI = "uri";

    protected static final String NEW_PARAMS_URI = "filePath";
    /**
     * Key of the binary payload, read through ParamsRequest.getBuffer rather than from the JSON
     * text.
     */
    private static final String PARAMS_DATA = "Data";
    protected static final String NEW_RESULT_URI = "filePath";

    private static final String RESULT_PARAM_WIDTH = "width";
    private static final String RESULT_PARAM_HEIGHT = "height";

    private static final String TAG = "GameMediaFeature";

    /**
     * Compared with startsWith against MIME types guessed from file names, so "image/png" and
     * "image/jpeg" both match.
     */
    private static final String MIME_PREFFIX_IMAGE = "image";
    private static final String MIME_PREFFIX_VIDEO = "video";

    /**
     * Created lazily under a lock in previewImage and then reused for every later preview.
     */
    private PreviewHelper mPreviewHelper;

    /**
     * Each media request uses a distinct offset from this base, so a listener from takeMedia can
     * tell its own activity result apart from other results.
     */
    private static final int REQUEST_CODE_BASE = getRequestBaseCode();
    private static final int REQUEST_TAKE_PHOTO = REQUEST_CODE_BASE + 1;
    private static final int REQUEST_TAKE_VIDEO = REQUEST_CODE_BASE + 2;
    private static final int REQUEST_PICK_IMAGE = REQUEST_CODE_BASE + 3;
    private static final int REQUEST_PICK_VIDEO = REQUEST_CODE_BASE + 4;
    private static final int REQUEST_PICK_FILE = REQUEST_CODE_BASE + 5;

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * A null return means the answer is delivered later through the request callback.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // In game-card mode the error goes both to the callback and to the return value, and no
        // action runs.
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        } else if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            final Request r = request;
            // Only the two save actions have a path worth passing separately, taken from "uri" or
            // "filePath"; every other action passes null here.
            String imageUrl = ACTION_SAVE_TO_ALBUM.equals(action)
                    || ACTION_SAVE_IMAGE_TO_ALBUM.equals(action)
                    ? getParamsUri(new JSONObject(request.getRawParams())) : null;
            // The anonymous OffscreenMedia forwards whatever response the offscreen activity
            // produces to this request's callback.
            OffscreenMediaActivityManager.getInstance()
                    .launchActivity(action, request.getRawParams(), imageUrl,
                            new OffscreenMedia() {
                                @Override
                                public void onGetResult(Response response) {
                                    r.getCallback().callback(response);
                                }
                            });
            return null;
        }
        // An action name that matches none of these branches returns null and sends no callback.
        if (ACTION_TAKE_PHOTO.equals(action)) {
            takePhoto(request);
        } else if (ACTION_PICK_IMAGE.equals(action)) {
            pickImage(request);
        } else if (ACTION_PICK_FILE.equals(action)) {
            pickFile(request);
        } else if (ACTION_SAVE_TO_ALBUM.equals(action) || ACTION_SAVE_IMAGE_TO_ALBUM.equals(action)) {
            saveToPhotoAlbum(request);
        } else if (ACTION_PREVIEW_IMG.equals(action)) {
            previewImage(request);
        } else if (ACTION_SAVE_IMAGE_DATA.equals(action)) {
            return saveImageData(request);
        }
        return null;
    }

    /**
     * If there is no live activity, nothing is launched and no callback is sent.
     */
    private void takePhoto(Request request) throws IOException {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The camera writes into a temporary file in the app cache directory, named like
            // "photo<random>.jpg".
            File scrapFile = getScrapFile(request, "photo", ".jpg");
            Uri contentUri = getContentUri(activity, scrapFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            // The URI is also placed in ClipData so the read and write grant flags reach the
            // camera app for this content URI.
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), ACTION_TAKE_PHOTO, contentUri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takeMedia(request, intent, scrapFile, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * No scrap file is passed, so the listener in takeMedia takes the picked item's URI from the
     * result intent.
     */
    private void pickImage(Request request) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("image/*");
        takeMedia(request, intent, null, REQUEST_PICK_IMAGE);
    }

    private void pickFile(Request request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        takeMedia(request, intent, null, REQUEST_PICK_FILE);
    }

    /**
     * Accepts either "uris", or, when that is absent or empty, "urls" together with "current". The
     * list is converted to displayable URIs and the preview starts at the entry matching
     * "current".
     */
    private void previewImage(final Request request) throws JSONException {
        String params = request.getRawParams();
        JSONObject jsonObject = new JSONObject(params);
        JSONArray paramsUrls = jsonObject.optJSONArray(PARAMS_URIS);

        String paramPer = null;
        if (paramsUrls == null || paramsUrls.length() <= 0) {
            paramsUrls = jsonObject.optJSONArray(PARAMS_URLS);
            // "current" is read only in the "urls" fallback, so a "uris" request always starts at
            // index 0.
            paramPer = jsonObject.optString(CURRENT);
        }
        if (paramsUrls == null || paramsUrls.length() <= 0) {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "can not resolve urls");
            request.getCallback().callback(response);
            return;
        }
        ArrayList<String> urlArr = new ArrayList<>();
        // A single empty entry fails the whole request. Internal paths are swapped for their
        // underlying URI so the preview can open them.
        for (int i = 0; i < paramsUrls.length(); i++) {
            String s = paramsUrls.getString(i);
            if (TextUtils.isEmpty(s)) {
                Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "param error");
                request.getCallback().callback(response);
                return;
            } else if (InternalFileProvider.isInternalPath(s)) {
                Uri underlyingUri = request.getApplicationContext().getUnderlyingUri(s);
                if (underlyingUri == null) {
                    Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "not supportted internal uri params");
                    request.getCallback().callback(response);
                    return;
                }
                File file = request.getApplicationContext().getUnderlyingFile(s);
                if (file != null) {
                    // Records the accessed file with the disk cache manager before its path is
                    // replaced by the underlying URI.
                    DiskCacheManager.getInstance().getMemoryLruCache().recordFile(s,
                            file.length(), file.isDirectory());
                }
                s = underlyingUri.toString();
            }
            urlArr.add(s);
        }

        LogUtils.logInfo(TAG, "previewImage:" + Arrays.toString(urlArr.toArray()));
        int startIndex = 0;
        // The start index comes from indexOf on the converted list. For example, urls
        // ["a","b","c"] with current "b" gives 1. A "current" value missing from the list gives
        // -1.
        if (!(TextUtils.isEmpty(paramPer) || urlArr.size() <= 0)) {
            if (!InternalFileProvider.isInternalPath(paramPer)) {
                startIndex = urlArr.indexOf(paramPer);
            } else {
                // An internal "current" must be converted the same way as the list entries, or it
                // could never match them.
                Uri underlyingUri = request.getApplicationContext().getUnderlyingUri(paramPer);
                if (underlyingUri != null) {
                    startIndex = urlArr.indexOf(underlyingUri.toString());
                }
            }
        }
        // The lock covers only the lazy creation, so concurrent previews share one helper.
        synchronized (this) {
            if (mPreviewHelper == null) {
                mPreviewHelper = new PreviewHelper();
            }
        }
        mPreviewHelper.start(urlArr, startIndex);
        // Success (0) is reported as soon as the preview has been started, not when it closes.
        Response response = new Response(Integer.valueOf(0));
        request.getCallback().callback(response);
    }

    private File getScrapFile(Request request, String prefix, String suffix) throws IOException {
        // createTempFile creates the empty file on disk, giving each capture a unique name in the
        // cache directory; it throws IOException if that fails.
        return File.createTempFile(prefix, suffix, request.getApplicationContext().getCacheDir());
    }

    private Uri getContentUri(Context context, File scrapFile) {
        // The authority is the package name plus ".file"; FileProvider.getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file.
        String authority = context.getPackageName() + ".file";
        return FileProvider.getUriForFile(context, authority, scrapFile);
    }

    /**
     * Registers the result listener before starting the activity so that the result cannot arrive
     * unobserved. In the listener, the parameter named resultCode carries the request code and
     * code carries the activity result.
     */
    private void takeMedia(final Request request, Intent data, final File scrapFile, final int requestCode) {
        GameRuntime.getInstance().addLifecycleListener(new LifecycleListener() {
            @Override
            public void onDestroy() {
                // The listener removes itself when the runtime is destroyed or the page changes,
                // so a stale request does not keep it registered.
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onDestroy();
            }

            @Override
            public void onPageChange() {
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onPageChange();
            }

            @Override
            public void onActivityResult(int resultCode, int code, Intent intent) {
                // Only results for this request code are consumed; all others go on to the default
                // handling.
                if (resultCode == requestCode) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    Response response;
                    if (code == Activity.RESULT_OK) {
                        String path;
                        // Pick flows (no scrap file) resolve the URI returned by the picker; the
                        // photo flow resolves the scrap file the camera wrote to.
                        if (scrapFile == null) {
                            path = request.getApplicationContext().getInternalUri(intent.getData());
                        } else {
                            path = request.getApplicationContext().getInternalUri(scrapFile);
                        }
                        // A null internal URI means the returned content could not be mapped into
                        // the app's storage, and it is reported as an error.
                        if (path != null) {
                            // Passes the request code, which handleMediaJournal compares against
                            // REQUEST_TAKE_PHOTO.
                            handleMediaJournal(path, request.getApplicationContext(), resultCode);
                            response = new Response(makeResult(path));
                        } else {
                            response = Response.ERROR;
                        }
                    } else {
                        // An explicit user cancel is reported as CANCEL; any other non-OK result
                        // is reported as ERROR.
                        if (code == Activity.RESULT_CANCELED) {
                            response = Response.CANCEL;
                        } else {
                            response = Response.ERROR;
                        }
                    }
                    request.getCallback().callback(response);
                } else {
                    super.onActivityResult(resultCode, code, intent);
                }
            }
        });

        // The intent is wrapped in a chooser with no title, so the user picks which app handles
        // it.
        GameRuntime.getInstance().startActivityForResult(
                Intent.createChooser(data, null), requestCode);
    }

    /**
     * Only file or cache internal URIs are recorded. A captured photo is logged as newly created,
     * while picked items are logged as accessed files together with their directory flag.
     */
    private void handleMediaJournal(String path, ApplicationContext context, int requestCode) {
        if (TextUtils.isEmpty(path)) return;
        if (InternalFileProvider.isFileUri(path) || InternalFileProvider.isCacheUri(path)) {
            File file = context.getUnderlyingFile(path);
            if (file == null) {
                return;
            }
            if (requestCode == REQUEST_TAKE_PHOTO) {
                DiskCacheManager.getInstance().getMemoryLruCache().recordCreatedFile(path, file.length());
            } else {
                DiskCacheManager.getInstance().getMemoryLruCache().recordFile(path, file.length(), file.isDirectory());
            }
        }
    }

    /**
     * 优先取旧参数 "uri"，为空时取新参数 "filePath"。
     *
     * @param jsonObject 透传过来的参数
     * @return 取到的uri，两者都为空时返回null
     */
    private String getParamsUri(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, which is why both values are tested
        // with isEmpty instead of null checks.
        String uri = jsonObject.optString(PARAMS_URI);
        String filePath = jsonObject.optString(NEW_PARAMS_URI);
        if (!TextUtils.isEmpty(uri)) {
            return uri;
        } else if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        return null;
    }

    /**
     * Validates the path, then copies the file into public storage: directly into a directory
     * before Android 10, and through a MediaStore insert from Android 10 on. Paths ending in "/"
     * are treated as directories and rejected.
     */
    private void saveToPhotoAlbum(Request request) throws JSONException {
        String params = request.getRawParams();
        JSONObject jsonObject = new JSONObject(params);
        String internalUri = getParamsUri(jsonObject);
        if (TextUtils.isEmpty(internalUri)) {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define");
            request.getCallback().callback(response);
            return;
        } else if (internalUri.endsWith("/")) {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    "internalUri " + internalUri + " can not be a directory");
            request.getCallback().callback(response);
            return;
        }
        ApplicationContext applicationContext = request.getApplicationContext();
        Uri fileUri = applicationContext.getUnderlyingUri(internalUri);
        if (fileUri == null) {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    "can not resolve internalUri " + internalUri);
            request.getCallback().callback(response);
            return;
        }
        // The MIME type is guessed from the name alone. "a.png" gives "image/png" and is accepted;
        // "a.txt" does not start with "image" and is rejected as not a media file.
        String mimeType = URLConnection.guessContentTypeFromName(internalUri);
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(MIME_PREFFIX_IMAGE)) {
            File file = applicationContext.getUnderlyingFile(internalUri);
            if (file != null) {
                DiskCacheManager.getInstance().getMemoryLruCache().recordFile(internalUri,
                        file.length(), file.isDirectory());
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 10 以下直接写入公共目录
                File saveDir = getSaveDir(applicationContext.getPackage(), mimeType);
                // A missing directory that cannot be created ends the request with code 300 before
                // any file is opened.
                if (!saveDir.exists() && !FileUtils.mkdirs(saveDir)) {
                    Response response = new Response(300,
                            "Fail to make dir " + saveDir);
                    request.getCallback().callback(response);
                    return;
                }
                InputStream in = null;
                Response response;
                try {
                    File destFile = new File(saveDir, getFileName(internalUri));
                    Activity activity = GameRuntime.getInstance().getActivity();
                    // Without a live activity the method returns without sending any callback.
                    if (activity != null && !activity.isFinishing()) {
                        in = activity.getContentResolver().openInputStream(fileUri);
                        if (FileUtils.saveToFile(in, destFile)) {
                            // The broadcast lets the gallery index the copied file, since it was
                            // written straight into public storage.
                            notifyMediaScanner(activity, destFile);
                            response = Response.SUCCESS;
                        } else {
                            response = new Response(300, "Fail to save file.");
                        }
                    } else {
                        return;
                    }
                } catch (FileNotFoundException e) {
                    response = getExceptionResponse(request, e);
                    LogUtils.logError(TAG, "copy file failed!", e);
                } finally {
                    // Runs on every path out of the try block, including the early return, so an
                    // opened stream is always closed.
                    FileUtils.closeQuietly(in);
                }
                request.getCallback().callback(response);
            } else {
                String documentPath = applicationContext.getName();
                String packageName = applicationContext.getPackage();
                String fileName = getFileName(internalUri);
                ContentResolver resolver = request.getNativeInterface().getActivity().getContentResolver();
                // The subdirectory is "/<package>" or "/<package>/<app name>". For package
                // "com.x.game" and name "Demo" this yields "/com.x.game/Demo", which becomes
                // "Pictures/com.x.game/Demo" for an image.
                Uri saveUri = getSaveContentUri(resolver, fileName,
                        TextUtils.isEmpty(documentPath) ?
                                File.separator + packageName : File.separator + packageName + File.separator + documentPath,
                        mimeType);
                // A null result means the MediaStore insert produced no row to write into.
                if (saveUri == null) {
                    Response response = new Response(300, "Fail to get saveContentUri ");
                    request.getCallback().callback(response);
                    return;
                }
                Response response;
                // Try-with-resources closes both streams even if the copy throws; the copy runs in
                // 4096-byte chunks until read returns -1.
                try (OutputStream out = resolver.openOutputStream(saveUri);
                     InputStream inputStream = resolver.openInputStream(fileUri)) {
                    // ContentResolver may return null streams, which are reported as a failed save
                    // rather than a crash.
                    if (inputStream == null || out == null) {
                        response = new Response(300, "Fail to save file.");
                        Log.e(TAG, "open stream get null,outputUri" + saveUri + ",inputUri " + fileUri);
                    } else {
                        byte[] buffer = new byte[4096];
                        int bytes;
                        while ((bytes = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, bytes);
                        }
                        response = Response.SUCCESS;
                    }
                } catch (IOException e) {
                    response = new Response(300, "Fail to save file");
                    Log.e(TAG, "copy file failed!", e);
                }
                request.getCallback().callback(response);
            }
        } else {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    "internalUri " + internalUri + " is not a media file");
            request.getCallback().callback(response);
        }
    }

    /**
     * Picks the MediaStore collection and base folder from the MIME prefix: images go to Pictures,
     * videos to Movies, and anything else to Downloads under Documents. It returns the URI of the
     * newly inserted row, or null if the insert fails.
     */
    private Uri getSaveContentUri(ContentResolver resolver, String fileName, String subPath, String mimeType) {
        Uri saveUri;
        ContentValues values = new ContentValues();
        if (mimeType.startsWith(MIME_PREFFIX_IMAGE)) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + subPath);
            saveUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith(MIME_PREFFIX_VIDEO)) {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + subPath);
            saveUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + subPath);
            saveUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        }
        if (saveUri == null || values.size() == 0) {
            return null;
        }
        return resolver.insert(saveUri, values);
    }

    /**
     * Validates the size, reads the binary "Data" buffer, and writes it at offset 0 of "filePath"
     * through FileStorage, returning that call's response.
     */
    private Response saveImageData(Request request) {
        try {
            String params = request.getRawParams();
            JSONObject jsonObject = new JSONObject(params);
            int width = jsonObject.optInt(RESULT_PARAM_WIDTH);
            int height = jsonObject.optInt(RESULT_PARAM_HEIGHT);
            String filePath = jsonObject.optString(NEW_PARAMS_URI);
            // Both sides must lie in 1..4096. A missing key reads as 0 and is rejected; 4096
            // passes and 4097 fails.
            if (width > 4096 || width <= 0) {
                return Response.ERROR;
            } else if (height > 4096 || height <= 0) {
                return Response.ERROR;
            }
            // The cast assumes the request carries binary buffers; any exception, including a
            // failed cast, ends in the catch block as ERROR.
            byte[] imageData = ((ParamsRequest) request).getBuffer(PARAMS_DATA);
            if (imageData == null || imageData.length <= 0) {
                // Code 202 distinguishes a missing or empty payload from bad dimensions.
                return new Response(202, "Data data error");
            }
            return FileStorage.writeBuffer(request.getApplicationContext(), filePath, ByteBuffer.wrap(imageData), 0);
        } catch (Exception e) {
            LogUtils.logError(TAG, "saveImageData fail!", e);
            return Response.ERROR;
        }
    }

    /**
     * Keeps the text after the last slash: "a/b/c.png" gives "c.png". A path with no slash, or
     * whose only slash is at index 0 such as "/c.png", is returned unchanged.
     */
    private String getFileName(String path) {
        int i = path.lastIndexOf("/");
        if (i > 0) {
            path = path.substring(i + 1);
        }
        return path;
    }

    private JSONObject makeResult(String uri) {
        JSONObject json = new JSONObject();
        try {
            json.put(RESULT_URI, uri);
            json.put(NEW_RESULT_URI, uri);
        } catch (JSONException e) {
            // put can throw only for a null key or an invalid number, neither of which arises
            // here, so the object is returned with both keys.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Images go to the public Pictures directory and everything else to Documents, each under a
     * folder named after the game package.
     */
    private File getSaveDir(String gamePackage, String mimeType) {
        String second = Environment.DIRECTORY_DOCUMENTS;
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith(MIME_PREFFIX_IMAGE)) {
            second = Environment.DIRECTORY_PICTURES;
        }
        File external = Environment.getExternalStoragePublicDirectory(second);
        return new File(external, gamePackage);
    }

    /**
     * Uses the file URI of the copied file so the media scanner adds it to the media database.
     */
    private void notifyMediaScanner(Context context, File destFile) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(destFile));
        context.sendBroadcast(intent);
    }
}
