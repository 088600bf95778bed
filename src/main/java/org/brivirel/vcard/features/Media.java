package org.brivirel.vcard.features;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.HostProxy;
import org.brivirel.vcard.bridge.LifecycleCallbacks;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.media of a card: saveToPhotosAlbum is the web-view image feature's
 * saveImageToPhotosAlbum; takePhoto, takeVideo and the pick calls open the device's camera or
 * document picker over the card's host and answer the file copied into the card's cache ({uri,
 * name, size}, {files: [...]} for the plural picks, 100 when the user leaves); previewImage opens
 * the current image in the device's viewer; getRingtone and setRingtone read and set the device's
 * default ringtone of the type (ringtone, notification or alarm).
 */
public class Media extends HandOnFeature {
    private static final int REQUEST_MEDIA = 0x6302;

    public Media() {
        super(new org.brivirel.webviewfeature.media.ImageFeature());
    }

    @Override
    public String getName() {
        return "system.media";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "saveImageToPhotosAlbum";
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        Uri file = toFile(request, params == null ? null : params.optString("uri", null));
        return new JSONObject().put("filePath", file == null ? "" : file.toString());
    }

    @Override
    protected BridgeResponse invoke(final RequestContext request) throws Exception {
        String action = request.getAction();
        JSONObject params = request.getJsonParams();
        if (params == null) {
            params = new JSONObject();
        }
        Context context = request.getApplicationContext().getContext();
        if ("saveToPhotosAlbum".equals(action)) {
            return super.invoke(request);
        }
        if ("getRingtone".equals(action) || "setRingtone".equals(action)) {
            int type = ringtoneType(params.optString("type"));
            if ("setRingtone".equals(action)) {
                Uri file = toFile(request, params.optString("uri", null));
                if (file == null) {
                    request.getCallback().callback(new BridgeResponse(202, "invalid uri"));
                    return BridgeResponse.NO_RESULT;
                }
                RingtoneManager.setActualDefaultRingtoneUri(context, type, file);
                request.getCallback().callback(BridgeResponse.SUCCESS);
                return BridgeResponse.NO_RESULT;
            }
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            android.media.Ringtone ringtone =
                    uri == null ? null : RingtoneManager.getRingtone(context, uri);
            request.getCallback().callback(new BridgeResponse(new JSONObject().put("title",
                    ringtone == null ? "" : ringtone.getTitle(context))));
            return BridgeResponse.NO_RESULT;
        }
        final HostProxy host = request.getNativeInterface();
        if (host == null || host.getActivity() == null) {
            return BridgeResponse.ERROR;
        }
        if ("previewImage".equals(action)) {
            JSONArray uris = params.optJSONArray("uris");
            String current = params.optString("current",
                    uris == null ? null : uris.optString(0, null));
            Uri file = toFile(request, current);
            if (file == null) {
                request.getCallback().callback(new BridgeResponse(202, "invalid uri"));
                return BridgeResponse.NO_RESULT;
            }
            host.getActivity().startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(file, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            request.getCallback().callback(BridgeResponse.SUCCESS);
            return BridgeResponse.NO_RESULT;
        }
        Intent intent;
        if ("takePhoto".equals(action)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if ("takeVideo".equals(action)) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else if (action.startsWith("pick")) {
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(action.startsWith("pickImage") ? "image/*"
                            : action.startsWith("pickVideo") ? "video/*" : "*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, action.endsWith("s"));
        } else {
            return BridgeResponse.NO_ACTION;
        }
        final boolean many = action.startsWith("pick") && action.endsWith("s");
        host.addLifecycleListener(new LifecycleCallbacks() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_MEDIA) {
                    return;
                }
                host.removeLifecycleListener(this);
                if (resultCode != Activity.RESULT_OK || data == null) {
                    request.getCallback().callback(
                            new BridgeResponse(BridgeResponse.CODE_CANCEL, "user cancel"));
                    return;
                }
                try {
                    JSONArray files = new JSONArray();
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            files.put(copyToCache(request, data.getClipData().getItemAt(i).getUri()));
                        }
                    } else if (data.getData() != null) {
                        files.put(copyToCache(request, data.getData()));
                    } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                        // a camera given no output answers the photo itself
                        File file = files(request).createTempFile("photo", ".jpg");
                        try (OutputStream out = new FileOutputStream(file)) {
                            ((Bitmap) data.getParcelableExtra("data"))
                                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        files.put(new JSONObject().put("uri", files(request).getInternalUri(file))
                                .put("name", file.getName()).put("size", file.length()));
                    }
                    if (files.length() == 0) {
                        request.getCallback().callback(
                                new BridgeResponse(BridgeResponse.CODE_CANCEL, "nothing chosen"));
                        return;
                    }
                    request.getCallback().callback(new BridgeResponse(many
                            ? new JSONObject().put("files", files) : files.getJSONObject(0)));
                } catch (Exception e) {
                    request.getCallback().callback(
                            new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, e.toString()));
                }
            }
        });
        host.startActivityForResult(intent, REQUEST_MEDIA);
        return BridgeResponse.NO_RESULT;
    }

    private static int ringtoneType(String type) {
        if ("notification".equals(type)) {
            return RingtoneManager.TYPE_NOTIFICATION;
        }
        return "alarm".equals(type) ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_RINGTONE;
    }

    private static ApplicationContext files(RequestContext request) {
        return new ApplicationContext(request.getApplicationContext().getContext(),
                request.getApplicationContext().getPackage());
    }

    /** The file a card's internal:// uri names; a device uri as it is. */
    private static Uri toFile(RequestContext request, String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        return uri.startsWith("internal://") ? files(request).getUnderlyingUri(uri) : Uri.parse(uri);
    }

    /** The chosen file copied into the card's cache: {uri, name, size}. */
    private static JSONObject copyToCache(RequestContext request, Uri uri) throws Exception {
        ContentResolver resolver = request.getApplicationContext().getContext().getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = files(request).createTempFile("media", extension == null ? null : "." + extension);
        try (InputStream in = resolver.openInputStream(uri);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new JSONObject().put("uri", files(request).getInternalUri(file))
                .put("name", name).put("size", file.length());
    }
}
