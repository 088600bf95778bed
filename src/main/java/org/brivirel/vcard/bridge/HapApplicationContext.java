package org.brivirel.vcard.bridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;

/**
 * The application a card view runs: its manifest, its own cache and files dirs (the script's
 * "internal://cache/..." and "internal://files/..." uris) and the life of its pages.
 */
public abstract class HapApplicationContext extends ApplicationContext {
    private static final String INTERNAL_SCHEME = "internal";

    /** Told when a page of the app starts and when it is destroyed. */
    public interface PageLifecycleCallbacks {
        void onPageStart(Page page);

        void onPageDestroy(Page page);
    }

    private final List<PageLifecycleCallbacks> pageLifecycleCallbacks = new CopyOnWriteArrayList<>();

    protected HapApplicationContext(Context context, String pkg) {
        super(context, pkg);
    }

    /**
     * The app's manifest.
     *
     * @param useCache false to read the installed manifest again
     */
    public abstract AppInfoParser getAppInfo(boolean useCache);

    public File getCacheDir() {
        return new File(getContext().getCacheDir(), "card_app/" + getPackage());
    }

    public File getFilesDir() {
        return new File(getContext().getFilesDir(), "card_app/" + getPackage());
    }

    /** Makes the app's dirs before a card of it loads. */
    public void prepare() {
        getCacheDir().mkdirs();
        getFilesDir().mkdirs();
    }

    public void addPageLifecycleCallbacks(PageLifecycleCallbacks callbacks) {
        pageLifecycleCallbacks.add(callbacks);
    }

    public void removePageLifecycleCallbacks(PageLifecycleCallbacks callbacks) {
        pageLifecycleCallbacks.remove(callbacks);
    }

    public void dispatchPageStart(Page page) {
        for (PageLifecycleCallbacks callbacks : pageLifecycleCallbacks) {
            callbacks.onPageStart(page);
        }
    }

    public void dispatchPageDestroy(Page page) {
        for (PageLifecycleCallbacks callbacks : pageLifecycleCallbacks) {
            callbacks.onPageDestroy(page);
        }
    }

    /**
     * The file behind an "internal://cache/..." or "internal://files/..." uri of the app; any other
     * uri as it is.
     */
    public Uri getUnderlyingUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (INTERNAL_SCHEME.equals(parsed.getScheme())) {
            String path = parsed.getPath() == null ? "" : parsed.getPath();
            if ("cache".equals(parsed.getHost())) {
                return fileUriUnder(getCacheDir(), path);
            }
            if ("files".equals(parsed.getHost())) {
                return fileUriUnder(getFilesDir(), path);
            }
        }
        return parsed;
    }

    private static Uri fileUriUnder(File dir, String path) {
        File file = new File(dir, path);
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /** A new file in the app's cache dir, named from the given name and extension. */
    public File createFileOnCache(String fileName, String extension) throws IOException {
        File dir = getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String prefix = fileName == null ? "tmp" : fileName.length() < 3 ? "tmp" + fileName : fileName;
        return File.createTempFile(prefix, extension == null ? null : "." + extension, dir);
    }
}
