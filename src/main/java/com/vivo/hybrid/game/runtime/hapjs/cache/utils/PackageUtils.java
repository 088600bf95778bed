package com.vivo.hybrid.game.runtime.hapjs.cache.utils;

import android.content.Context;
import android.util.Base64;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The signatures of game packages. A package is a signed archive: every entry must verify against
 * the archive's signature and all be signed by the same certificate. The certificate of an
 * installed package is kept in its signature file (the certificate's encoded bytes); an update or
 * a subpackage must carry the same one.
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";
    /** The archive is not signed, or one of its entries does not verify. */
    private static final int CODE_SIGNATURE_INVALID = 103;
    /** The archive is signed with another certificate than the installed package. */
    private static final int CODE_SIGNATURE_MISMATCH = 104;
    /** The signature file cannot be read or written. */
    private static final int CODE_SIGNATURE_IO = 107;

    /**
     * Checks that archiveFile is validly signed. Its certificate is written to signatureFile when
     * that does not exist yet; otherwise it must equal the one kept there.
     */
    public static void checkPackage(Context context, String pkg, File archiveFile, File signatureFile)
            throws CacheException {
        byte[] cert = getCertificate(archiveFile);
        if (signatureFile == null) {
            return;
        }
        if (SignatureStore.exist(signatureFile)) {
            if (!Arrays.equals(cert, readFile(signatureFile))) {
                throw new CacheException(CODE_SIGNATURE_MISMATCH, "Package signature mismatch: " + pkg);
            }
            return;
        }
        File parent = signatureFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new CacheException(CODE_SIGNATURE_IO, "Cannot create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            out.write(cert);
        } catch (IOException e) {
            throw new CacheException(CODE_SIGNATURE_IO, "Cannot save signature of " + pkg, e);
        }
    }

    /** Checks that packageFile is validly signed with the certificate kept in signatureFile. */
    public static void verify(Context context, File packageFile, File signatureFile) throws CacheException {
        if (!SignatureStore.exist(signatureFile)) {
            throw new CacheException(CODE_SIGNATURE_IO, "get local signature failed");
        }
        if (!Arrays.equals(getCertificate(packageFile), readFile(signatureFile))) {
            throw new CacheException(CODE_SIGNATURE_MISMATCH, "Package signature mismatch: " + packageFile);
        }
    }

    /** Checks that two kept signature files hold the same certificate. */
    public static void compareSignatureCert(File signatureFile, File otherSignatureFile) throws CacheException {
        if (!Arrays.equals(readFile(signatureFile), readFile(otherSignatureFile))) {
            throw new CacheException(CODE_SIGNATURE_MISMATCH, "Signature certificate changed");
        }
    }

    /** The certificate of the signed file, Base64 (default flags) encoded. */
    public static String getFileSignature(File file) throws CacheException {
        return new String(Base64.encode(getCertificate(file), Base64.DEFAULT));
    }

    /** The one certificate all entries of the archive are signed with, encoded. */
    private static byte[] getCertificate(File archive) throws CacheException {
        if (archive == null || !archive.isFile()) {
            throw new CacheException(100, "Package file does not exist: " + archive);
        }
        Certificate signer = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(archive, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || name.startsWith("META-INF/")) {
                    continue;
                }
                // The certificates are known only after the entry was read to its end, which
                // also checks its digest.
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // read through
                    }
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    throw new CacheException(CODE_SIGNATURE_INVALID, "Unsigned entry " + name);
                }
                if (signer == null) {
                    signer = certs[0];
                } else if (!signer.equals(certs[0])) {
                    throw new CacheException(CODE_SIGNATURE_INVALID, "Entries signed by different certificates");
                }
            }
            if (signer == null) {
                throw new CacheException(CODE_SIGNATURE_INVALID, "Package has no signed entry");
            }
            return signer.getEncoded();
        } catch (SecurityException | IOException | CertificateEncodingException e) {
            LogUtils.logWarning(TAG, "signature check failed: " + archive, e);
            throw new CacheException(CODE_SIGNATURE_INVALID, "Package signature invalid", e);
        }
    }

    private static byte[] readFile(File file) throws CacheException {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new CacheException(CODE_SIGNATURE_IO, "Cannot read signature " + file, e);
        }
    }
}
