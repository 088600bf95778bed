package org.brivirel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subpackage of an app: its name, the resource directory its pages live in, and whether it runs
 * standalone (without the main package). A page path belongs to it when it lies under that directory.
 * One listed by the app store also carries the url it downloads from; fromJson(pkg, json) reads such a
 * list and toJson(list) writes it back in the same form.
 */
public class AppInstallType {

    private final String pkg;
    private final String name;
    private final String resource;
    private final boolean standalone;
    private String url;

    public AppInstallType(String pkg, String name, String resource, boolean standalone) {
        this.pkg = pkg;
        this.name = name;
        this.resource = resource;
        this.standalone = standalone;
    }

    /** The subpackages a manifest declares, null when it declares none. */
    public static List<AppInstallType> parseSubpackages(String pkg, JSONArray subpackages,
                                                        Map<String, JSONObject> pages,
                                                        String entry) {
        if (subpackages == null || subpackages.length() == 0) {
            return null;
        }
        List<AppInstallType> result = new ArrayList<>();
        for (int i = 0; i < subpackages.length(); i++) {
            JSONObject item = subpackages.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String resource = item.optString("resource");
            if (resource.isEmpty()) {
                continue;
            }
            result.add(new AppInstallType(pkg, item.optString("name", resource), resource,
                    item.optBoolean("standalone", false)));
        }
        return result;
    }

    public String getPackage() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getResource() {
        return resource;
    }

    public String getSubPath() {
        return resource;
    }

    public boolean isStandalone() {
        return standalone;
    }

    /** Whether the page path lies in this subpackage, e.g. "/sub/page" or "sub/page" in "sub". */
    public boolean matchesPath(String path) {
        if (path == null) {
            return false;
        }
        String normalized = path.startsWith("/") ? path.substring(1) : path;
        String dir = resource.endsWith("/") ? resource : resource + "/";
        return normalized.equals(resource) || normalized.startsWith(dir);
    }

    public String getUrl() {
        return url;
    }

    /** The subpackages the app store lists for pkg (a JSON array as text); null when the text is no array. */
    public static List<AppInstallType> fromJson(String pkg, String json) {
        List<AppInstallType> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String name = item.optString("name");
                AppInstallType info = new AppInstallType(pkg, name, item.optString("resource", name),
                        item.optBoolean("standalone", false));
                info.url = item.optString("url", null);
                result.add(info);
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return result;
    }

    /** The list in the form fromJson(pkg, json) reads; null for a null list. */
    public static JSONArray toJson(List<AppInstallType> subpackages) {
        if (subpackages == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (AppInstallType info : subpackages) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", info.name);
                item.put("resource", info.resource);
                item.put("standalone", info.standalone);
                item.put("url", info.url);
            } catch (org.json.JSONException e) {
                continue;
            }
            array.put(item);
        }
        return array;
    }
}
