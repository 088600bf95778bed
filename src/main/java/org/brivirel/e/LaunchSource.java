package org.brivirel.e;

import org.brivirel.source.AppSource;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * AppSource as the launch and ad code uses it: currentSource() the current source, parseSource(json) parse,
 * currentSourceParams() the current source's report fields; getEntrySource() the entry source, toReportJson() the JSON;
 * setChannel(String) sets the channel, putExtras / putInternals add extras and internal pairs.
 */
public class LaunchSource extends AppSource {

    private boolean skipExtras;

    public static LaunchSource currentSource() {
        return (LaunchSource) getInstance();
    }

    public static LaunchSource parseSource(String json) {
        return (LaunchSource) parse(json);
    }

    /** The current source as report fields (source_pkg, source_type); empty when there is none. */
    public static Map<String, String> currentSourceParams() {
        Map<String, String> params = new HashMap<>();
        AppSource source = getInstance();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        return params;
    }

    /** The JSON of this source; without the extras once setSkipExtras(true) asked to skip them. */
    public JSONObject toReportJson() {
        JSONObject json = toJson();
        if (skipExtras) {
            json.remove(KEY_EXTRA);
        }
        return json;
    }

    /** The source the app was first entered from, kept under the internal "entry" key. */
    public LaunchSource getEntrySource() {
        return parseSource(getParams().get("entry"));
    }

    public void setChannel(String channel) {
        putInternal(KEY_CHANNEL, channel);
    }

    public void putExtras(Map<String, String> extras) {
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    public void putInternals(Map<String, String> internals) {
        if (internals != null) {
            this.internals.putAll(internals);
        }
    }

    /** Whether the extras are left out of toReportJson(), the source as it is reported. */
    public void setSkipExtras(boolean skipExtras) {
        this.skipExtras = skipExtras;
    }

    /** The channel, the internal pair setChannel(channel) sets; null when none was set. */
    public String getSourceChannel() {
        return getParams().get(KEY_CHANNEL);
    }

    /** The source as the app may see it: package, type and extras, without the internal pairs. */
    public JSONObject toAppJson() {
        JSONObject json = toJson();
        json.remove(KEY_INTERNAL);
        return json;
    }
}
