/*
 * Adapts the base Media feature: setting a SIM ringtone also writes a second setting, image and
 * video picks allow multiple selection, and file URIs may come from a FileProvider. launchPicker
 * starts the pick activity and registers a lifecycle listener. That listener turns the returned
 * Intent into PickedFile records through collectPickedFiles or buildPickedFile, then into JSON for
 * the request callback. It removes itself on its matching result, on destroy or on page change.
 */
package org.dornetor.features.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.dornetor.runtime.PluginManager;
import org.dornetor.sdk.util.SdkLogger;

public class Media extends org.brivirel.features.Media {

    @Override
    protected void setSimRingtone(Context context, Uri newRingtone) {
        // The base behavior runs first; the same URI is then also stored under the ringtone_sim2
        // system setting.
        super.setSimRingtone(context, newRingtone);
        Settings.System.putString(context.getContentResolver(), "ringtone_sim2", newRingtone.toString());
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for images, with multiple selection allowed.
     * launchPicker receives no target file and allowMultiple true, so results go through
     * collectPickedFiles.
     */
    @Override
    protected void pickImages(ApiRequest request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        launchPicker(request, intent, null, REQUEST_PICK_IMAGES, true);
    }

    @Override
    protected Uri toFileUri(Context ctx, File file) throws IOException {
        // A runtime switch chooses between the base URI and a FileProvider URI. The FileProvider
        // authority is the host package name plus .sdk.file and has to match a provider the host
        // app declares.
        if (PluginManager.getInstance().useDefaultFileUri()) {
            return super.toFileUri(ctx, file);
        } else {
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".sdk.file", file);
        }
    }

    /**
     * Same as pickImages, but for video types.
     */
    @Override
    protected void pickVideos(ApiRequest request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        launchPicker(request, intent, null, REQUEST_PICK_VIDEOS, true);
    }

    @Override
    protected void launchPicker(final ApiRequest request, Intent intent, final File file, final int requestCode,
                                final boolean allowMultiple) {
        // A null intent is answered with CODE_ILLEGAL_ARGUMENT before any listener is registered.
        if (intent == null) {
            request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "invalid intent"));
            return;
        }
        // Only the take-photo and take-video request codes add read URI permission to the intent.
        if (REQUEST_TAKE_PHOTO == requestCode || REQUEST_TAKE_VIDEO == requestCode) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        request.getNativeInterface().addLifecycleListener(new LifecycleListener() {
            @Override
            public void onActivityResult(int reqCode, int resultCode, final Intent data) {
                // Results for other request codes are passed to the default handling and the
                // listener stays registered, so unrelated activities do not consume it.
                if (reqCode != requestCode) {
                    super.onActivityResult(reqCode, resultCode, data);
                    return;
                }
                // The listener is removed before handling so that it answers only once.
                request.getNativeInterface().removeLifecycleListener(this);
                // RESULT_CANCELED maps to CANCEL, and any other non-OK code maps to ERROR.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        request.getCallback().callback(ApiResult.CANCEL);
                    } else {
                        request.getCallback().callback(ApiResult.ERROR);
                    }
                    return;
                }
                ApiResult result;
                if (allowMultiple) {
                    // A missing intent, or no usable pick, gives ERROR. With multiple selection, a
                    // ClipData whose items all fail still succeeds, with empty arrays.
                    List<PickedFile> list = data == null ? null : collectPickedFiles(request, data);
                    result = list != null ? new ApiResult(toJsonList(list)) : ApiResult.ERROR;
                } else {
                    // For single picks, a file passed to launchPicker takes precedence over the
                    // returned URI inside buildPickedFile.
                    Uri uri = data == null ? null : data.getData();
                    PickedFile pickedFile = buildPickedFile(request, file, uri);
                    result = pickedFile != null ? new ApiResult(toJson(pickedFile)) : ApiResult.ERROR;
                }
                request.getCallback().callback(result);
            }

            @Override
            public void onDestroy() {
                request.getNativeInterface().removeLifecycleListener(this);
                super.onDestroy();
            }

            @Override
            public void onPageChange() {
                request.getNativeInterface().removeLifecycleListener(this);
                super.onPageChange();
            }
        });
        // The intent is wrapped in a chooser only when it names neither a package nor a component,
        // so explicit targets open directly.
        if (TextUtils.isEmpty(intent.getPackage()) && intent.getComponent() == null) {
            intent = Intent.createChooser(intent, null);
        }
        request.getNativeInterface().startActivityForResult(intent, requestCode);
    }

    private List<PickedFile> collectPickedFiles(ApiRequest request, Intent intent) {
        // ClipData is read first because multi-select results place each item there. The single
        // getData URI is used only when ClipData is absent.
        ClipData clipData = intent.getClipData();
        List<PickedFile> pickedFiles = null;
        if (clipData != null) {
            pickedFiles = new ArrayList<PickedFile>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item != null) {
                    PickedFile file = buildPickedFile(request, null, item.getUri());
                    // Items whose URI the app context cannot map to an internal URI are skipped.
                    if (file != null) {
                        pickedFiles.add(file);
                    }
                }
            }
        } else if (intent.getData() != null) {
            PickedFile file = buildPickedFile(request, null, intent.getData());
            // When neither source is present, or the single URI fails, the result is null, which
            // the caller reports as ERROR.
            pickedFiles = file == null ? null : Arrays.asList(file);
        }
        return pickedFiles;
    }

    /**
     * Builds a record from the file when one is given, otherwise from the URI. Size comes from the
     * file length or the content descriptor, and the name comes from the last segment of the
     * internal URI. Returns null when no internal URI can be formed.
     */
    private PickedFile buildPickedFile(ApiRequest request, File file, Uri uri) {
        String uriOfPath;
        long size;
        String name;
        if (file == null) {
            uriOfPath = request.getApplicationContext().getInternalUri(uri);
            size = getUriSize(request, uri);
            name = uriOfPath == null ? null : getFileName(uriOfPath);
        } else {
            uriOfPath = request.getApplicationContext().getInternalUri(file);
            size = file.length();
            name = file.getName();
        }
        if (uriOfPath != null) {
            return new PickedFile(uriOfPath, name, size);
        }
        return null;
    }

    /**
     * Single-pick JSON places uri, name and size at the top level.
     */
    private JSONObject toJson(PickedFile pickedFile) {
        JSONObject result = new JSONObject();
        try {
            result.put("uri", pickedFile.uri);
            result.put("name", pickedFile.name);
            result.put("size", pickedFile.size);
        } catch (JSONException e) {
            throw new RuntimeException(e); //won't happen
        }
        return result;
    }

    /**
     * Multi-pick JSON holds a flat uris array and a files array of full records, both in pick
     * order.
     */
    private JSONObject toJsonList(List<PickedFile> files) {
        JSONObject result = new JSONObject();
        try {
            JSONArray uris = new JSONArray();
            JSONArray jsonFiles = new JSONArray();
            for (PickedFile file : files) {
                uris.put(file.uri);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("uri", file.uri);
                jsonObj.put("name", file.name);
                jsonObj.put("size", file.size);
                jsonFiles.put(jsonObj);
            }
            result.put("uris", uris);
            result.put("files", jsonFiles);
        } catch (JSONException e) {
            throw new RuntimeException(e); //won't happen
        }
        return result;
    }

    /**
     * Opens the content read-only to get its stat size. A null URI, a missing file or an IO error
     * leaves the size at -1; the two errors are also logged.
     */
    private long getUriSize(ApiRequest request, Uri uri) {
        if (uri == null) {
            return -1;
        }
        long size = -1;
        try {
            ParcelFileDescriptor parcelFileDescriptor = request.getNativeInterface().getActivity().getContentResolver()
                    .openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                size = parcelFileDescriptor.getStatSize();
                parcelFileDescriptor.close();
            }
        } catch (FileNotFoundException e) {
            SdkLogger.error("Media", "File not found: " + uri, e);
        } catch (IOException e) {
            SdkLogger.error("Media", "io exception occurs: " + uri, e);
        }
        return size;
    }

    /**
     * For example, internal/a/b.jpg gives b.jpg. A string whose only slash is at index 0, such as
     * /b.jpg, is returned unchanged, as is a string with no slash.
     */
    private String getFileName(String uriOfPath) {
        String result = uriOfPath;
        int cut = uriOfPath.lastIndexOf("/");
        if (cut > 0) {
            result = uriOfPath.substring(cut + 1);
        }
        return result;
    }

    /**
     * Fields are set once in the constructor and read directly by the JSON builders.
     */
    private static class PickedFile {
        String uri;
        String name;
        long size;

        PickedFile(String uri, String name, long size) {
            this.uri = uri;
            this.name = name;
            this.size = size;
        }
    }
}
