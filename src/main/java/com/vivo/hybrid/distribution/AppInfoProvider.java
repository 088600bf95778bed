/*
 * Reads an app's manifest into app info from one of three sources: a content URI resolved for the
 * app id, a file path, or a parsed JSON object. The URI and file readers read the manifest text,
 * parse it as JSON and pass it to the JSON reader. That reader uses the web-app parser when the
 * manifest is recognised as a web-app manifest and the generic manifest parser otherwise. Read and
 * parse failures are logged and give null, as do an unresolved URI and a null stream.
 */
package com.vivo.hybrid.distribution;

import android.content.Context;
import android.net.Uri;

import com.vivo.hybrid.log.Logger;

import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.runtime.AppResources.PackageResources;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppInfoProvider implements org.brivirel.bridge.AppInfoReader {

    @Override
    public org.brivirel.model.BaseAppInfo readAppInfo(Context context, String appId) {
        Uri uri = PackageResources.of(context, appId).resolve("manifest.json");
        if (uri != null) {
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    Logger.error("VivoAppInfoProvider","app info create fail. uri: " + uri);
                    return null;
                }
                String manifestJson = PlatformFileUtils.readStreamAsString(
                        inputStream, true);
                // IOException and JSONException from reading or parsing are caught below and give
                // null; other exceptions propagate.
                return readAppInfo(new JSONObject(manifestJson));
            } catch (IOException | JSONException e) {
                Logger.warn("VivoAppInfoProvider", "app info parse uri fail. uri: " + uri, e);
            }
        }
        return null;
    }

    @Override
    public org.brivirel.model.BaseAppInfo readAppInfo(File file) {
        try {
            String manifestJson = PlatformFileUtils.readFileAsString(
                    file.getPath());
            return readAppInfo(new JSONObject(manifestJson));
        } catch (IOException | JSONException e) {
            Logger.warn("VivoAppInfoProvider", "app info parse File fail. file path: " + file.getPath(), e);
        }
        return null;
    }

    @Override
    public org.brivirel.model.BaseAppInfo readAppInfo(JSONObject jsonObject) {
        return org.brivirel.model.BaseAppInfo.isWebAppManifest(jsonObject)?org.brivirel.webviewapp.i.BaseWebAppInfo.parse(jsonObject) : org.brivirel.model.BaseAppInfo.fromManifest(jsonObject);
    }
}
