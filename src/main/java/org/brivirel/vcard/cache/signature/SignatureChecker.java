package org.brivirel.vcard.cache.signature;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.cache.CacheMissingException;
import org.brivirel.vcard.cache.a.HybridMessage;

/**
 * Checks the certificate a card package is signed with. The first install stores it as the
 * package's signature file; later packages must carry the same certificate. Codes as in
 * PackageUtils2: 201 when the certificate cannot be read, 205 on a mismatch.
 */
public class SignatureChecker {

    private static final String TAG = "SignatureChecker";

    public static void check(Context context, File packageFile, File signatureFile) throws CacheMissingException {
        byte[] certificate;
        try {
            certificate = readPackageCertificate(packageFile);
        } catch (IOException | CertificateEncodingException | SecurityException e) {
            throw new CacheMissingException(201, "Load package certificate failed", e);
        }
        if (certificate == null) {
            throw new CacheMissingException(201, "Package is not signed: " + packageFile.getName());
        }
        if (signatureFile == null) {
            return;
        }
        if (signatureFile.exists()) {
            try {
                if (!Arrays.equals(certificate, HybridMessage.readCertificate(signatureFile))) {
                    throw new CacheMissingException(205, "Package signature is different from the installed one");
                }
            } catch (IOException e) {
                throw new CacheMissingException(201, "Load existed package file certificate failed", e);
            }
            return;
        }
        File parent = signatureFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            out.write(certificate);
        } catch (IOException e) {
            CardLogger.error(TAG, "save signature failed: " + signatureFile, e);
            throw new CacheMissingException(201, "Save package certificate failed", e);
        }
    }

    /**
     * Reads every entry so the jar signatures are verified; the certificate of the first signed
     * entry outside META-INF, encoded; null when no entry is signed.
     */
    private static byte[] readPackageCertificate(File packageFile) throws IOException, CertificateEncodingException {
        byte[] buffer = new byte[8192];
        byte[] result = null;
        try (JarFile jar = new JarFile(packageFile, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // read through, so the entry's digest is checked
                    }
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    return null;
                }
                byte[] encoded = certs[0].getEncoded();
                if (result == null) {
                    result = encoded;
                } else if (!Arrays.equals(result, encoded)) {
                    return null;
                }
            }
        }
        return result;
    }
}
