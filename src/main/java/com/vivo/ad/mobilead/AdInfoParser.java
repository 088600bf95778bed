package com.vivo.ad.mobilead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The ad material cache on disk: each URL is kept under the materials folder in a file named by
 * a UUID made from the URL. A file's modification time records its last download or use.
 */
public class AdInfoParser {
    private static final String TAG = "AdInfoParser";

    private static class InstanceHolder {
        private static final AdInfoParser INSTANCE = new AdInfoParser();
    }

    public static AdInfoParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A name-based UUID of the URL.
     */
    public String getFileName(String url) {
        return UUID.nameUUIDFromBytes(url.getBytes()).toString();
    }

    public String getFilePath(String url) {
        return AdUtils2.getMaterialFilePath(url);
    }

    public String getCachePath(String url) {
        return getFilePath(url);
    }

    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = new File(getFilePath(url));
        return file.isFile() && file.length() > 0;
    }

    /**
     * Marks a cached file as just used.
     */
    public void refresh(String url) {
        if (isCached(url)) {
            new File(getFilePath(url)).setLastModified(System.currentTimeMillis());
        }
    }

    public void markDownloaded(String url) {
        refresh(url);
    }

    public void markCached(String url) {
        refresh(url);
    }

    /**
     * The URLs of the list that are not cached yet, in their order.
     */
    public List<String> getUncached(List<String> urls) {
        List<String> uncached = new ArrayList<>();
        if (urls == null) {
            return uncached;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url) && !isCached(url) && !uncached.contains(url)) {
                uncached.add(url);
            }
        }
        return uncached;
    }

    public List<String> filterUncachedUrls(List<String> urls) {
        return getUncached(urls);
    }

    /**
     * The cached file's bytes, or null when it is not cached or cannot be read.
     */
    public byte[] getBytes(String url) {
        if (!isCached(url)) {
            return null;
        }
        File file = new File(getFilePath(url));
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            Logger.error(TAG, "read material failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The cached image decoded, or null when it is not cached or not an image.
     */
    public Bitmap getBitmap(String url) {
        if (!isCached(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(getFilePath(url));
    }

    public Bitmap getCachedImage(String url) {
        return getBitmap(url);
    }

    public Bitmap parseAdLogo(String url) {
        return getBitmap(url);
    }
}
