package org.brivirel.vcard.features;

import android.media.ExifInterface;
import android.net.Uri;

import java.util.Iterator;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.image of a card: compress (compressImage) and getInfo (getImageInfo) are the web-view
 * image feature's, the card's uri its src and its answer's file the card's uri;
 * getExifAttributes and setExifAttributes read and write the image's Exif tags on the device;
 * edit, editImage and applyOperations answer 404, no editor standing in the platform.
 */
public class Image extends HandOnFeature {

    public Image() {
        super(new org.brivirel.webviewfeature.media.ImageFeature());
    }

    @Override
    public String getName() {
        return "system.image";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        if ("compress".equals(action) || "compressImage".equals(action)) {
            return "compressImage";
        }
        if ("getInfo".equals(action) || "getImageInfo".equals(action)) {
            return "getImageInfo";
        }
        return action;
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        if (params != null && !params.has("src")) {
            params.put("src", params.optString("uri"));
        }
        return params;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if (action.startsWith("edit") || "applyOperations".equals(action)) {
            // no image editor stands in the platform
            return new BridgeResponse(BridgeResponse.CODE_NO_ACTION, action + " is not supported");
        }
        if (!"getExifAttributes".equals(action) && !"setExifAttributes".equals(action)) {
            return super.invoke(request);
        }
        JSONObject params = request.getJsonParams();
        String uri = params == null ? null : params.optString("uri", null);
        Uri file = new org.brivirel.bridge.ApplicationContext(
                request.getApplicationContext().getContext(),
                request.getApplicationContext().getPackage()).getUnderlyingUri(uri);
        if (file == null || !"file".equals(file.getScheme())) {
            request.getCallback().callback(new BridgeResponse(202, "invalid uri: " + uri));
            return BridgeResponse.NO_RESULT;
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        JSONObject attributes = new JSONObject();
        if ("setExifAttributes".equals(action)) {
            JSONObject values = params.optJSONObject("attributes");
            Iterator<String> tags = values == null ? null : values.keys();
            while (tags != null && tags.hasNext()) {
                String tag = tags.next();
                exif.setAttribute(tag, values.optString(tag));
            }
            exif.saveAttributes();
            request.getCallback().callback(BridgeResponse.SUCCESS);
            return BridgeResponse.NO_RESULT;
        }
        for (String tag : new String[] {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
                ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_IMAGE_WIDTH,
                ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_GPS_LATITUDE,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_FLASH,
                ExifInterface.TAG_WHITE_BALANCE}) {
            if (exif.getAttribute(tag) != null) {
                attributes.put(tag, exif.getAttribute(tag));
            }
        }
        JSONObject result = new JSONObject();
        result.put("uri", uri);
        result.put("attributes", attributes);
        request.getCallback().callback(new BridgeResponse(result));
        return BridgeResponse.NO_RESULT;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (response.getContent() instanceof JSONObject) {
            JSONObject result = new JSONObject(response.getContent().toString());
            String file = result.has("tempFilePath") ? result.optString("tempFilePath")
                    : result.optString("path", null);
            result.remove("tempFilePath");
            result.remove("path");
            result.put("uri", file);
            return new BridgeResponse(response.getCode(), result);
        }
        return super.toCardResponse(request, response);
    }
}
