package org.brivirel.e;

import org.brivirel.source.AppSource;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * AppSource under the names of the launch and ad code: a() the current source, d(json) parse, n()
 * the default channel, o() the current source's report fields; c() package, f() type, g() extras, h() internal pairs, i() the entry source, j() the JSON;
 * a(k, v) puts an extra, b(k, v) an internal pair; a / c / b (String) set package, type, channel.
 */
public class LaunchSource extends AppSource {

    private boolean skipExtras;

    public static LaunchSource a() {
        return (LaunchSource) getInstance();
    }

    public static LaunchSource d(String json) {
        return (LaunchSource) parse(json);
    }

    /** The current source as report fields (source_pkg, source_type); empty when there is none. */
    public static Map<String, String> o() {
        Map<String, String> params = new HashMap<>();
        AppSource source = getInstance();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        return params;
    }

    public static String n() {
        return getChannel();
    }

    public String c() {
        return getPackageName();
    }

    public String f() {
        return getType();
    }

    public Map<String, String> g() {
        return getExtras();
    }

    public Map<String, String> h() {
        return getParams();
    }

    /** The JSON of this source; without the extras once a(true) asked to skip them. */
    public JSONObject j() {
        JSONObject json = toJson();
        if (skipExtras) {
            json.remove(KEY_EXTRA);
        }
        return json;
    }

    /** The source the app was first entered from, kept under the internal "entry" key. */
    public LaunchSource i() {
        return d(getParams().get("entry"));
    }

    public void a(String packageName) {
        setPackageName(packageName);
    }

    public void c(String type) {
        setType(type);
    }

    public void b(String channel) {
        putInternal(KEY_CHANNEL, channel);
    }

    public void a(String key, String value) {
        putExtra(key, value);
    }

    public void b(String key, String value) {
        putInternal(key, value);
    }

    public void a(Map<String, String> extras) {
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    public void b(Map<String, String> internals) {
        if (internals != null) {
            this.internals.putAll(internals);
        }
    }

    /** Whether the extras are left out of j(), the source as it is reported. */
    public void a(boolean skipExtras) {
        this.skipExtras = skipExtras;
    }

    /** The channel, the internal pair b(channel) sets; null when none was set. */
    public String d() {
        return getParams().get(KEY_CHANNEL);
    }

    /** Whether the app was opened through a URL scheme (its url_scheme extra). */
    public boolean l() {
        return isUrlScheme();
    }

    /** The extras as they are reported. */
    public Map<String, String> m() {
        return getStatExtras();
    }

    /** The source as the app may see it: package, type and extras, without the internal pairs. */
    public JSONObject k() {
        JSONObject json = toJson();
        json.remove(KEY_INTERNAL);
        return json;
    }
}
