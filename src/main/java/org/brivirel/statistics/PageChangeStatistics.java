package org.brivirel.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.brivirel.render.Page;

/**
 * Collects page change statistics of the current app and hands them to {@link #sendStatistics(Map)}.
 */
public abstract class PageChangeStatistics {
    public static String PAGE_CHANGE_EVENT = "page_change_statistics";
    /**
     * Limit on reports per app session; indexes start at 0, so the last accepted report has index
     * 4.
     */
    private static int MAX_RECORD_COUNT = 5;
    private static String KEY_IS_CREATE = "is_create";
    private static String KEY_IS_FIRST_CREATE = "is_first_create";
    private static String KEY_CREATE_PAGE_TIME = "create_page_time";
    private static String KEY_PAGE_RENDER_TIME = "page_render_time";
    private static String KEY_PAGE_PATH = "page_path";
    private static String KEY_APP_PACKAGE = "app_package";
    private static String KEY_QUICK_APP_NAME = "quick_app_name";
    private static String KEY_INDEX = "index";
    private static String KEY_SESSION_ID = "sessionID";
    /**
     * Paths already reported as created in the current app session; cleared when the app changes.
     */
    private HashSet<String> createdPages = new HashSet<>();
    private boolean enabled;
    private String appPackage;
    private String quickAppName;
    private String pageSessionId;
    private boolean isCreate; // whether a page creation is being tracked
    private String pagePath;
    private int pageCount;     // number of reports sent for the current app
    private long createPageTime;   // time passed to markCreateStart
    private long renderStartTime;  // time at which markCreateStart was called

    public PageChangeStatistics() {
    }

    protected abstract boolean isEnabled();

    protected abstract void sendStatistics(Map<String, String> params);

    /**
     * isEnabled() is re-read only here; until the first call, enabled is false and every method
     * returns early.
     */
    public void startTracking() {
        enabled = isEnabled();
        if (!enabled) {
            return;
        }
        // Must come before setting isCreate, because the reset clears it.
        resetPageState();
        this.isCreate = true;
    }

    public void markCreateStart(long renderStartTime) {
        if (!enabled) {
            return;
        }
        createPageTime = renderStartTime;
        // Render time is measured from this call, while the passed value is reported unchanged as
        // create_page_time.
        this.renderStartTime = System.currentTimeMillis();
    }

    public void onPageChange(String appPkg, String appName, Page currentPage) {
        if (!enabled) {
            return;
        }
        // another app resets the counters and starts a new session
        if (!TextUtils.equals(appPackage, appPkg) || !TextUtils.equals(quickAppName, appName)) {
            createdPages.clear();
            pageCount = 0;
            pageSessionId = UUID.randomUUID().toString();
        }
        this.appPackage = appPkg;
        this.quickAppName = appName;
        // A null page leaves pagePath as it is, and that is null after any reset.
        if (currentPage != null) {
            this.pagePath = currentPage.getPath();
        }

        if (!isCreate) {
            // no page creation is tracked, so report the change right away
            reportPage();
        }
    }

    public void reportPage() {
        if (!enabled) {
            return;
        }
        // at most MAX_RECORD_COUNT reports per app session
        if (pageCount < MAX_RECORD_COUNT) {
            sendStatistics(buildParams());
            // The reset clears isCreate, so the next onPageChange reports at once unless
            // startTracking runs again.
            resetPageState();
            // Incremented after buildParams, so the first report carries index 0.
            pageCount++;
        }
    }

    private void resetPageState() {
        this.renderStartTime = 0;
        this.createPageTime = 0;
        this.isCreate = false;
        this.pagePath = null;
    }

    private Map<String, String> buildParams() {
        Map<String,String> map=new HashMap();
        map.put(KEY_PAGE_PATH, pagePath);
        map.put(KEY_APP_PACKAGE, appPackage);
        map.put(KEY_QUICK_APP_NAME, quickAppName);
        map.put(KEY_SESSION_ID, pageSessionId);
        map.put(KEY_INDEX, String.valueOf(pageCount));
        map.put(KEY_IS_CREATE, isCreate ? "1" : "0");
        if (isCreate) {
            // creation details are only added for a tracked page creation
            map.put(KEY_IS_FIRST_CREATE, createdPages.contains(pagePath) ? "0" : "1");
            map.put(KEY_CREATE_PAGE_TIME, String.valueOf(createPageTime));
            map.put(KEY_PAGE_RENDER_TIME, String.valueOf(System.currentTimeMillis() - renderStartTime));
            createdPages.add(pagePath);
        }
        return map;
    }
}
