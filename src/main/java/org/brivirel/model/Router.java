package org.brivirel.model;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The "router" object of a manifest: the entry page and the pages by name. */
public class Router {

    private String entry;
    private final Map<String, JSONObject> pages = new LinkedHashMap<>();

    public static Router parse(JSONObject router) {
        Router result = new Router();
        if (router == null) {
            return result;
        }
        result.entry = router.optString("entry", null);
        JSONObject pages = router.optJSONObject("pages");
        if (pages != null) {
            Iterator<String> names = pages.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject page = pages.optJSONObject(name);
                result.pages.put(name, page == null ? new JSONObject() : page);
            }
        }
        return result;
    }

    public String getEntry() {
        return entry;
    }

    public Map<String, JSONObject> getPages() {
        return Collections.unmodifiableMap(pages);
    }

    /**
     * The page a path opens: the entry page for an empty path or "/", else the page whose "path"
     * (by default "/" + its name) is the path; null when none is.
     */
    public RoutePage getPage(String path) {
        if (path == null || path.isEmpty() || "/".equals(path)) {
            return entry == null ? null : new RoutePage(entry, pagePath(entry));
        }
        for (String name : pages.keySet()) {
            String pagePath = pagePath(name);
            if (path.equals(pagePath)) {
                return new RoutePage(name, pagePath);
            }
        }
        return null;
    }

    private String pagePath(String name) {
        JSONObject page = pages.get(name);
        String path = page == null ? null : page.optString("path", null);
        return path == null || path.isEmpty() ? "/" + name : path;
    }
}
