package com.vivo.hybrid.game.utils.download.util;

import com.vivo.hybrid.game.utils.download.interceptor.DownloadNameUtils;

/** The file name an image a game loads from a url is saved under (the download cache's key). */
public class UrlFileNameUtils {

    public static String getFileName(String url) {
        return DownloadNameUtils.getFileName(url);
    }
}
