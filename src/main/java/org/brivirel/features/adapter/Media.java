/*
 * Adapts the base media feature to the device: it writes a second ringtone setting, sends image
 * and video picking to a specific gallery activity, and can put saved videos in a camera directory
 * chosen by the gallery package version. pickImages and pickVideos build an intent and pass it to
 * pickMedia. pickMedia registers an activity result listener on the request's host and starts the
 * activity. When the matching result arrives, the returned URIs are turned into MediaItem records
 * by resolveMediaItem and sent back as JSON through the request callback. saveToPhotosAlbum checks
 * the request's uri, then either copies the file itself and asks for a media scan, or hands the
 * request to the parent implementation.
 */
package org.brivirel.features.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.common.utils.FileUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media extends org.brivirel.features.Media {
    /**
     * Directory added to the external storage root for videos when the gallery versionCode is at
     * most 40001 and the SDK is below Q.
     */
    private static final String localCameraDir = "/相机/";
    /**
     * Directory added to the public DCIM path for videos when the gallery versionCode lies
     * strictly between 40001 and 60000.
     */
    private static final String cameraDir = "/Camera/";

    @Override
    protected void setRingtone(Context context, Uri uri) {
        // The parent's ringtone logic runs first; the same URI string is then also written to the
        // ringtone_sim2 system setting.
        super.setRingtone(context, uri);
        Settings.System.putString(
                context.getContentResolver(), "ringtone_sim2", uri.toString());
    }

    @Override
    protected void pickImages(Request2 request) {
        Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("image/*");
        // Passes 100 through the get-multi-limit extra to the target gallery activity.
        intent.putExtra("get-multi-limit", 100);
        // Tablets get the image-pick activity and other devices get the main gallery activity.
        // Setting a component also stops pickMedia from wrapping the intent in a chooser.
        if ("tablet".equals(DeviceInfo.getDeviceType())) {
            intent.setComponent(new ComponentName("com.vivo.gallery",
                    "com.android.gallery3d.vivo.imagepick.ImagePickActivity"));
        } else {
            intent.setComponent(new ComponentName("com.vivo.gallery", "com.android.gallery3d.app.Gallery"));
        }
        // multiple is true, so the result is parsed by collectPickedMedia and not taken from a
        // single data URI.
        pickMedia(request, intent, null, REQUEST_PICK_IMAGES, true);
    }

    @Override
    protected void pickVideos(Request2 request) {
        Intent intent = new Intent();
        Activity activity = request.getHost().getActivity();
        PackageInfo packageInfo = null;
        try {
            // The gallery's versionCode chooses the picker. Below 60000, or with no package info,
            // the generic ACTION_GET_CONTENT with multi-select is used; otherwise the gallery's
            // multi-pick action and component are set, as in pickImages.
            packageInfo = activity.getPackageManager().getPackageInfo("com.vivo.gallery", 0);
            if (packageInfo == null || packageInfo.versionCode < 60000) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent.setAction("com.vivo.gallery.ACTION_PICK_MULTI");
                intent.putExtra("get-multi-limit", 100);
                if ("tablet".equals(DeviceInfo.getDeviceType())) {
                    intent.setComponent(new ComponentName("com.vivo.gallery",
                            "com.android.gallery3d.vivo.imagepick.ImagePickActivity"));
                } else {
                    intent.setComponent(new ComponentName("com.vivo.gallery", "com.android.gallery3d.app.Gallery"));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Media", "can not get package.", e);
        }
        // Type and flags are set after the branch so they apply to whichever form of the intent
        // was built.
        intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        pickMedia(request, intent, null, REQUEST_PICK_VIDEOS, true);
    }

    /**
     * setRingtone and getRingtone are only available when com.android.BBKClock is installed.
     */
    @Override
    public boolean isFeatureAvailable(Context context, String feature) {
        if ("setRingtone".equals(feature) || "getRingtone".equals(feature)) {
            return PackageUtils2.isPackageInstalled(context,
                    "com.android.BBKClock");
        } else {
            return true;
        }
    }

    @Override
    protected void saveToPhotosAlbum(Request2 request) throws JSONException {
        Activity activity = request.getHost().getActivity();
        // Parameters arrive as a raw JSON string. optString yields an empty string when uri is
        // absent, and the next check rejects that.
        String internalUri = new JSONObject(request.getRawParams()).optString("uri");
        if (TextUtils.isEmpty(internalUri)) {
            Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "uri not define");
            request.getCallback().callback(response);
            return;
        }
        // A trailing slash marks a directory, so a value such as pics/ is rejected before any
        // resolution.
        if (internalUri.endsWith("/")) {
            Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT,
                    "internalUri " + internalUri + " can not be a directory");
            request.getCallback().callback(response);
            return;
        }
        ApplicationContext2 applicationContext = request.getApplicationContext();
        // Maps the app-internal URI to the underlying Android URI that is opened for reading
        // later; null means it could not be resolved.
        Uri uri = applicationContext.getUnderlyingUri(internalUri);
        if (uri == null) {
            Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT,
                    "can not resolve internalUri " + internalUri);
            request.getCallback().callback(response);
            return;
        }
        // The MIME type is guessed from the file name's extension only. For example, photo.jpg
        // gives image/jpeg and passes, while a name with no known extension yields null and is
        // rejected.
        String mimeType = URLConnection.guessContentTypeFromName(internalUri);
        if (TextUtils.isEmpty(mimeType) || !(mimeType.startsWith("image") || mimeType.startsWith("video"))) {
            Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT,
                    "internalUri " + internalUri + " is not a media file");
            request.getCallback().callback(response);
            return;
        }
        File parentDir = null;
        PackageInfo packageInfo = null;
        // Gallery package info matters only for videos. If the lookup fails it is logged and
        // packageInfo stays null, which sends the save to the parent.
        try {
            packageInfo = activity.getPackageManager().getPackageInfo("com.vivo.gallery", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Media", "can not get package.", e);
        }
        // A custom directory is chosen only for videos while external storage is mounted.
        // versionCode 50000 falls in the 40001–60000 band and uses DCIM plus cameraDir;
        // versionCode 40001 on an SDK below Q uses the storage root plus localCameraDir; any other
        // case leaves parentDir null.
        if (mimeType.startsWith("video") && packageInfo != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (packageInfo.versionCode < 60000 && packageInfo.versionCode > 40001) {
                parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + cameraDir);
            } else if (packageInfo.versionCode <= 40001 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                parentDir = new File(Environment.getExternalStorageDirectory().getPath() + localCameraDir);
            }
        }
        // Images, unmatched versions and unmounted storage all go to the parent implementation.
        if (parentDir == null) {
            super.saveToPhotosAlbum(request);
            return;
        }
        // mkdirs is tried only when the directory is absent. A failed creation ends the request
        // with code 300 before any copy.
        if (!parentDir.exists() && !FileUtils2.mkdirs(parentDir)) {
            Response2 response = new Response2(300,
                    "Fail to make dir " + parentDir);
            request.getCallback().callback(response);
            return;
        }
        Response2 response;
        InputStream is = null;
        try {
            // The target name puts the app package before the last path segment. For example,
            // package com.example and an internal uri ending in /a/clip.mp4 give
            // com.example-clip.mp4 inside parentDir.
            File source = new File(parentDir, applicationContext.getPackage() + "-" + getFileName(internalUri));
            is = activity.getContentResolver().openInputStream(uri);
            // Copies the resolved content stream into the target file; scanMediaFile is called
            // only when the copy succeeds.
            boolean result = FileUtils2.saveToFile(is, source);
            if (result) {
                scanMediaFile(activity, source);
                response = Response2.SUCCESS;
            } else {
                response = new Response2(300, "Fail to save file.");
            }
        } catch (FileNotFoundException e) {
            response = getExceptionResponse(request, e);
            Logger.error("Media", "copy file failed!", e);
        } finally {
            // The input stream is closed whether or not the copy succeeded.
            FileUtils2.closeQuietly(is);
        }
        // The response set in the try or catch block is delivered only after the stream is closed.
        request.getCallback().callback(response);
    }

    /**
     * Asks the media provider to scan the saved file.
     */
    private void scanMediaFile(Context context, File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        // Above Q the broadcast targets the media provider's module package; at Q and below it
        // targets the classic provider package. Either way, naming a package makes the broadcast
        // explicit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            scanIntent.setPackage("com.android.providers.media.module");
        } else {
            scanIntent.setPackage("com.android.providers.media");
        }
        context.sendBroadcast(scanIntent);
    }

    @Override
    protected void pickMedia(final Request2 request, Intent intent, final File file, final int requestCode,
                     final boolean multiple) {
        // A null intent ends the request with an illegal-argument response before any listener is
        // registered.
        if (intent == null) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid intent"));
            return;
        }

        // Capture requests get read permission on the URIs the intent carries, so the launched
        // activity can read them.
        if (REQUEST_TAKE_PHOTO == requestCode || REQUEST_TAKE_VIDEO == requestCode) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The anonymous listener captures request, requestCode, file and multiple. It removes
        // itself on destroy, on detach or on its matching result, so it reports at most one
        // result.
        ActivityResultListener resultListener = new ActivityResultListener() {
            @Override
            public void onDestroy() {
                request.getHost().removeActivityResultListener(this);
                super.onDestroy();
            }

            @Override
            public void onDetach() {
                request.getHost().removeActivityResultListener(this);
                super.onDetach();
            }

            @Override
            public void onActivityResult(int resultRequestCode, int resultCode, Intent data) {
                // Results for other request codes go to the default handling and leave this
                // listener registered.
                if (resultRequestCode != requestCode) {
                    super.onActivityResult(resultRequestCode, resultCode, data);
                    return;
                }

                // Unregisters before reporting, so a later result with the same code is not
                // handled again.
                request.getHost().removeActivityResultListener(this);

                // RESULT_CANCELED maps to Response2.CANCEL and any other non-OK code maps to
                // Response2.ERROR.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        request.getCallback().callback(Response2.CANCEL);
                    } else {
                        request.getCallback().callback(Response2.ERROR);
                    }
                    return;
                }

                Response2 response;
                // An empty list from collectPickedMedia still produces a JSON response with empty
                // arrays; only null becomes ERROR.
                if (multiple) {
                    List<MediaItem> mediaItems = collectPickedMedia(request, data);
                    if (mediaItems != null) {
                        response = new Response2(mediaListToJson(mediaItems));
                    } else {
                        response = Response2.ERROR;
                    }
                } else {
                    // A single result uses file when one was supplied, otherwise the returned data
                    // URI; a null data intent gives a null URI.
                    MediaItem mediaItem = resolveMediaItem(request, file, data == null ? null : data.getData());
                    if (mediaItem != null) {
                        response = new Response2(mediaToJson(mediaItem));
                    } else {
                        response = Response2.ERROR;
                    }
                }

                request.getCallback().callback(response);
            }
        };

        // The listener is registered before the activity starts, so it is in place when the result
        // arrives.
        request.getHost().addActivityResultListener(resultListener);
        // Intents tied to neither a package nor a component are wrapped in an untitled system
        // chooser. pickImages and the newer-gallery branch of pickVideos set a component and skip
        // this.
        if (TextUtils.isEmpty(intent.getPackage()) && intent.getComponent() == null) {
            intent = Intent.createChooser(intent, null);
        }

        request.getHost().startActivityForResult(intent, requestCode);
    }

    /**
     * Reads picked URIs from the first source present, in this order: a non-empty EXTRA_STREAM
     * list, then ClipData, then the single data URI. Items that cannot be resolved are skipped,
     * and null is returned when no source is present.
     */
    private List<MediaItem> collectPickedMedia(Request2 request, Intent intent) {
        List<MediaItem> mediaItems = null;
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null && uris.size() != 0) {
            mediaItems = new ArrayList<>();
            for (Uri uri : uris) {
                MediaItem item = resolveMediaItem(request, null, uri);
                if (item != null) {
                    mediaItems.add(item);
                }
            }
        } else {
            ClipData clipData = intent.getClipData();
            // A ClipData that is present is used even with zero items, which yields an empty list
            // rather than null.
            if (clipData != null) {
                mediaItems = new ArrayList<>();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item clipDataItem = clipData.getItemAt(i);
                    if (clipDataItem != null) {
                        MediaItem item = resolveMediaItem(request, null, clipDataItem.getUri());
                        if (item != null) {
                            mediaItems.add(item);
                        }
                    }
                }
            } else if (intent.getData() != null) {
                MediaItem item = resolveMediaItem(request, null, intent.getData());
                // Arrays.asList gives a fixed-size one-element list. A single URI that cannot be
                // resolved returns null, not an empty list.
                mediaItems = item == null ? null : Arrays.asList(item);
            }
        }
        return mediaItems;
    }

    /**
     * Builds a MediaItem from either a local file or a content URI. The result is null exactly
     * when no internal URI can be derived, whatever the size or name.
     */
    private MediaItem resolveMediaItem(Request2 request, File file, Uri uri) {
        String internalUri;
        long size;
        String name;

        if (file == null) {
            internalUri = request.getApplicationContext().getInternalUri(uri);
            // Size comes from the content descriptor and is -1 when it cannot be read; the name is
            // the last path segment of the internal URI.
            size = getFileSize(request, uri);
            name = getFileName(internalUri);
        } else {
            internalUri = request.getApplicationContext().getFileInternalUri(file);
            size = file.length();
            name = file.getName();
        }

        if (internalUri != null) {
            return new MediaItem(internalUri, name, size);
        } else {
            return null;
        }
    }

    /**
     * Produces an object with uri, name and size for a single pick; a JSONException is rethrown
     * unchecked.
     */
    private JSONObject mediaToJson(MediaItem mediaItem) {
        JSONObject json = new JSONObject();
        try {
            json.put("uri", mediaItem.uri);
            json.put("name", mediaItem.name);
            json.put("size", mediaItem.size);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * The multi-pick response holds uris, the bare internal URIs, and files, objects with uri,
     * name and size, both in pick order. Two picks give two entries in each array.
     */
    private JSONObject mediaListToJson(List<MediaItem> mediaItems) {
        JSONObject json = new JSONObject();

        try {
            JSONArray uriArray = new JSONArray();
            JSONArray fileArray = new JSONArray();
            for (MediaItem mediaItem : mediaItems) {
                uriArray.put(mediaItem.uri);
                JSONObject fileJson = new JSONObject();
                fileJson.put("uri", mediaItem.uri);
                fileJson.put("name", mediaItem.name);
                fileJson.put("size", mediaItem.size);
                fileArray.put(fileJson);
            }
            json.put("uris", uriArray);
            json.put("files", fileArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * Returns the descriptor's stat size, or -1 for a null URI, a missing file or an I/O error.
     * getStatSize itself reports -1 when the size is not known.
     */
    private long getFileSize(Request2 request, Uri uri) {
        ParcelFileDescriptor descriptor = null;
        long size = -1;

        if (uri == null) {
            return size;
        }

        try {
            Activity activity = request.getHost().getActivity();
            descriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) {
                size = descriptor.getStatSize();
                descriptor.close();
            }
        } catch (FileNotFoundException e) {
            Logger.error("Media", "File not found: " + uri, e);
        } catch (IOException e) {
            Logger.error("Media", "io exception occurs: " + uri, e);
        }
        return size;
    }

    /**
     * Returns the text after the last slash, so a/b/c.jpg gives c.jpg. When there is no slash, or
     * the only one is at index 0, the whole string is returned: /c.jpg stays /c.jpg, and null
     * stays null.
     */
    private String getFileName(String uri) {
        int index = uri != null ? uri.lastIndexOf("/") : 0;
        return index > 0 ? uri.substring(index + 1) : uri;
    }

    /**
     * Holds one picked item's internal URI, name and size in bytes, with -1 when the content size
     * could not be read.
     */
    private static class MediaItem {
        String uri;
        String name;
        long size;

        MediaItem(String uri, String name, long size) {
            this.uri = uri;
            this.name = name;
            this.size = size;
        }
    }
}
