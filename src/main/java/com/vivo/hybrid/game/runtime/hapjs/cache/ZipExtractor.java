package com.vivo.hybrid.game.runtime.hapjs.cache;

import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Extracts one downloaded package archive. */
public class ZipExtractor {

    private final File mArchiveFile;

    private ZipExtractor(File archiveFile) {
        mArchiveFile = archiveFile;
    }

    public static ZipExtractor create(File archiveFile) throws FileNotFoundException {
        if (archiveFile == null || !archiveFile.isFile()) {
            throw new FileNotFoundException("no archive: " + archiveFile);
        }
        return new ZipExtractor(archiveFile);
    }

    /** Extracts the archive into dir. */
    public void extract(File dir) throws IOException {
        if (!ZipUtils.unzip(mArchiveFile, dir, null)) {
            throw new IOException("unzip failed: " + mArchiveFile);
        }
    }
}
