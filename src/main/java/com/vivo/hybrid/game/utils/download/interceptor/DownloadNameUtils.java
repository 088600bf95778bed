package com.vivo.hybrid.game.utils.download.interceptor;

/** The file name a game download of a url is saved under, which is also its download-cache key. */
public class DownloadNameUtils {

    public static String getFileName(String url) {
        return DownloadManager2.key(url);
    }
}
