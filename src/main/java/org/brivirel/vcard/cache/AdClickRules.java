package org.brivirel.vcard.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A card package archive (zip), opened for extraction into a directory.
 */
public class AdClickRules {

    private final File archive;

    private AdClickRules(File archive) {
        this.archive = archive;
    }

    public static AdClickRules open(File archive) throws FileNotFoundException {
        if (archive == null || !archive.isFile()) {
            throw new FileNotFoundException("Package file does not exist: " + archive);
        }
        return new AdClickRules(archive);
    }

    /**
     * Writes every entry under dir, creating it; an entry naming a path outside dir makes the
     * package invalid (102, as an archive that does not unzip).
     */
    public void extractTo(File dir) throws IOException, CacheMissingException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new CacheMissingException(102, "Bad entry name: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
