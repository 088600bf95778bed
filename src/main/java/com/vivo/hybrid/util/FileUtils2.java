/*
 * Reads whole files or streams into byte arrays or strings and closes streams while swallowing
 * close errors. readText and readTextWithCharset decode the bytes from readBytes, which sizes its
 * buffer from the file length and hands the stream to readStream.
 */
package com.vivo.hybrid.util;

import com.vivo.hybrid.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 文件/IO相关功能实现类
 *
 */
public class FileUtils2 {

    public static String readText(String path) throws IOException {
        return readTextWithCharset(path, "UTF-8");
    }

    /**
     * Charset.forName throws for an unknown charset name, after the whole file has already been
     * read.
     */
    public static String readTextWithCharset(String path, String charset) throws IOException {
        byte[] t = readBytes(path);
        return new String(t, Charset.forName(charset));
    }

    /**
     * Close failures are logged at debug level and not rethrown.
     */
    public static void closeQuietly(Closeable t) {
        if (t != null) {
            try {
                t.close();
            } catch (IOException e) {
                Logger.d("FileUtils", "Fail to closeQuietly", e);
            }
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        FileInputStream is = null;
        byte[] data;
        try {
            is = new FileInputStream(path);
            // The file length serves only as the initial buffer capacity; readStream still reads
            // until end of stream and closes the stream itself.
            data = readStream(is, (int)(new File(path)).length(), true);
            return data;
        } finally {
            closeQuietly(is);
        }
    }

    public static byte[] readStream(InputStream is, int size, boolean close) throws IOException {
        byte[] result;
        try {
            ByteArrayOutputStream bos;
            // A size of zero or less uses the default capacity.
            if (size > 0) {
                bos = new ByteArrayOutputStream(size);
            } else {
                bos = new ByteArrayOutputStream();
            }

            byte[] data = new byte[8192];

            int count;
            // Reads 8192-byte chunks until read returns -1; with a null stream count stays -1, the
            // loop exits at once and an empty array is returned.
            for(count = -1; (is == null || (count = is.read(data)) != -1) && count != -1; count = -1) {
                bos.write(data, 0, count);
            }

            result = bos.toByteArray();
        } finally {
            if (close && is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }

        }

        return result;
    }
}
