// Stand-in for com.vivo.vcodecommon.ZipUtil of the vendor data-reporting SDK: gzip compression,
// null on failure.
package com.vivo.vcodecommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
