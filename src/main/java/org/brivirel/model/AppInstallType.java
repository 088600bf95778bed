package org.brivirel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subpackage of an app: its name, the resource directory its pages live in, and whether it runs
 * standalone (without the main package). A page path belongs to it when it lies under that directory.
 */
public class AppInstallType {

    private final String pkg;
    private final String name;
    private final String resource;
    private final boolean standalone;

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
}
