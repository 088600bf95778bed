package org.brivirel.bridge;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/** Reads an app's info from its manifest: by app id, from a manifest file, or from its JSON. */
public interface AppInfoReader {

    org.brivirel.model.BaseAppInfo readAppInfo(Context context, String appId);

    org.brivirel.model.BaseAppInfo readAppInfo(File file);

    org.brivirel.model.BaseAppInfo readAppInfo(JSONObject jsonObject);
}
