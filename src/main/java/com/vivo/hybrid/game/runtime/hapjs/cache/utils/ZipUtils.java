package com.vivo.hybrid.game.runtime.hapjs.cache.utils;

import com.vivo.logging.LogUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Extraction of zip archives (game packages, subpackages, plugins, the script's zip files). */
public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Extracts src into dstDir: with zip4j, and when zip4j cannot read the archive, entry by entry
     * with java.util.zip. No entry may land outside dstDir. state, when given, tells which way ran.
     */
    public static boolean unzip(File src, File dstDir, ZipState state) {
        if (src == null || !src.isFile() || dstDir == null) {
            return false;
        }
        try {
            new ZipFile(src).extractAll(dstDir.getAbsolutePath());
            if (state != null) {
                state.setUnzipUseZip4j(true);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logWarning(TAG, "zip4j unzip failed, trying java.util.zip: " + src, e);
        }
        try (InputStream in = new FileInputStream(src)) {
            unzip(in, dstDir);
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "unzip failed: " + src, e);
            return false;
        }
    }

    /** Throws when an entry of the archive zip would land outside dstDir once extracted there. */
    public static void checkFileHeaders(File zip, String dstDir) throws IOException {
        String root = new File(dstDir).getCanonicalPath() + File.separator;
        for (FileHeader header : new ZipFile(zip).getFileHeaders()) {
            if (!new File(dstDir, header.getFileName()).getCanonicalPath().startsWith(root)) {
                throw new IOException("zip entry outside the target dir: " + header.getFileName());
            }
        }
    }

    /** Extracts the zip stream into dstDir, refusing entries that would land outside it. */
    static void unzip(InputStream in, File dstDir) throws IOException {
        String root = dstDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        boolean anyEntry = false;
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                anyEntry = true;
                File target = new File(dstDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        if (!anyEntry) {
            // ZipInputStream reads anything that is no zip as an archive without entries.
            throw new IOException("not a zip archive");
        }
    }
}
