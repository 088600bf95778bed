package org.brivirel.runtime;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.brivirel.common.utils.FileUtils2;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Resolves the "${key}" texts of an app from its i18n files: i18n/lang-COUNTRY.json, then
 * i18n/lang.json, then i18n/defaults.json; a dotted key walks nested objects. A text that is no
 * such reference, or names nothing, comes back as written.
 */
public class LocalizationManager {

    private static final String TAG = "LocalizationManager";
    private static final LocalizationManager INSTANCE = new LocalizationManager();

    public static LocalizationManager getInstance() {
        return INSTANCE;
    }

    public String getString(String pkg, Locale locale, String text) {
        if (text == null || !text.startsWith("${") || !text.endsWith("}")) {
            return text;
        }
        String key = text.substring(2, text.length() - 1).trim();
        String[] files = {
                locale.getLanguage() + "-" + locale.getCountry(), locale.getLanguage(), "defaults"
        };
        for (String name : files) {
            String value = lookup(pkg, "i18n/" + name + ".json", key);
            if (value != null) {
                return value;
            }
        }
        return text;
    }

    private String lookup(String pkg, String path, String key) {
        Uri uri = HapEngine.getInstance(pkg).getResourceManager().resolve(path);
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        try {
            Object node = new JSONObject(
                    FileUtils2.readStreamAsString(new FileInputStream(new File(uri.getPath())), true));
            for (String part : key.split("\\.")) {
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).opt(part);
            }
            return node == null || TextUtils.isEmpty(String.valueOf(node)) ? null : String.valueOf(node);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fail to read " + path + " of " + pkg, e);
            return null;
        }
    }
}
