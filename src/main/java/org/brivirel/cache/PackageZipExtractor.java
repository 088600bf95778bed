package org.brivirel.cache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The default extractor of a package archive: create(zipFile) makes one, extract(dest) extracts the archive
 * into dest entry by entry, leaving out .DS_Store entries and any entry whose path would end up
 * outside dest.
 */
public class PackageZipExtractor {
    private final File zipFile;

    private PackageZipExtractor(File zipFile) {
        this.zipFile = zipFile;
    }

    public static PackageZipExtractor create(File zipFile) {
        return new PackageZipExtractor(zipFile);
    }

    public void extract(File dest) throws IOException {
        if (zipFile == null || dest == null) {
            throw new IOException("Failed to extract " + zipFile);
        }
        String base = dest.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                String name = entry.getName();
                File file = new File(dest, name);
                String path = file.getCanonicalPath();
                if (name.indexOf("DS_Store") > 0 || !(path.equals(base) || path.startsWith(prefix))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Failed to create dir " + file);
                    }
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Failed to create dir " + parent);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = zipStream.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                }
                zipStream.closeEntry();
            }
        }
    }
}
