package com.vivo.hybrid.game.runtime.hapjs.cache.utils;

/** How ZipUtils.unzip went: whether zip4j did the extraction. */
public class ZipState {

    private boolean mUnzipUseZip4j;

    public boolean isUnzipUseZip4j() {
        return mUnzipUseZip4j;
    }

    void setUnzipUseZip4j(boolean unzipUseZip4j) {
        mUnzipUseZip4j = unzipUseZip4j;
    }
}
