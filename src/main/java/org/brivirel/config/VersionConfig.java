package org.brivirel.config;

import android.content.Context;

import com.vivo.hybrid.common.ConfigManager2;

import org.brivirel.runtime.Runtime;
import org.json.JSONObject;

/**
 * The lowest version code each app must have to run, from the platform's server config (an object
 * of package to version code); 0 when none is set.
 */
public class VersionConfig {
    private static final String KEY_MIN_VERSION_CODES = "rpkMinVersionCodes";
    private static final VersionConfig INSTANCE = new VersionConfig();

    public static VersionConfig getInstance() {
        return INSTANCE;
    }

    public int getMinVersionCode(String packageName) {
        Context context = Runtime.getInstance().getContext();
        if (context == null || packageName == null) {
            return 0;
        }
        JSONObject codes = ConfigManager2.getInstance(context).getJSONObject(KEY_MIN_VERSION_CODES);
        return codes == null ? 0 : codes.optInt(packageName, 0);
    }

    public int getVersionCode(String packageName) {
        return getMinVersionCode(packageName);
    }
}
