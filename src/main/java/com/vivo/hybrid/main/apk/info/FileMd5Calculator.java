/*
 * Computes a file's MD5 as 32 lowercase hex characters, returning an empty string for a null or
 * missing file or any read error.
 */
package com.vivo.hybrid.main.apk.info;

import android.util.Log;

import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class FileMd5Calculator {

    public static String computeMd5(File file){
        if (file == null) {
            return "";
        }
        if (!file.exists()) {
            return "";
        }
        final String algorithm = "MD5";
        FileInputStream stream = null;
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            stream = new FileInputStream(file);
            byte[] bytes = new byte[4096];
            // Reads 4096-byte chunks until read returns -1, feeding only the bytes actually read.
            for (int byteCount; (byteCount = stream.read(bytes)) != -1; ) {
                digester.update(bytes, 0, byteCount);
            }

            // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so a digest
            // starting 0x0a gives 31 characters, which the format pads back to 32 with '0'.
            BigInteger bi = new BigInteger(1, digester.digest());
            String result = bi.toString(16);
            return String.format(Locale.ROOT, "%32s", result).replace(' ', '0');
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error("FileUtils", Log.getStackTraceString(e));
                }
            }
        }
    }

}
