package com.vivo.hybrid.game.runtime.hapjs.common.utils;

/** Short digests of strings. */
public class StringUtils {

    /** The MD5 of the text in lower-case hex (FileUtils.getDigestMd5). */
    public static String md5Summary(String text) {
        return FileUtils.getDigestMd5(text);
    }
}
