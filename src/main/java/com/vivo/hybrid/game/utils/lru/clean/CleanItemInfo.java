/*
 * Per-package cleaning task that GameStorageCleaner builds during a scan, stores as a JSON list in
 * MMKV and reloads on later passes. cleanFile and cleanCache mark which directory went over its
 * size limit. Each is cleared once that directory has been cleaned, and a task with both cleared
 * is dropped from the stored list.
 */
package com.vivo.hybrid.game.utils.lru.clean;

public class CleanItemInfo {
    String pkg;
    // 清理文件目录
    boolean cleanFile = false;
    // 清理缓存目录
    boolean cleanCache = false;

    // 允许清理的标识，Front 为 true 时游戏运行中也可清理
    boolean allowCleanFileBack = false;
    /**
     * Either the Back or the Front flag lets a task skip the last-open-time check. Back still
     * keeps the running-game guard in place.
     */
    boolean allowCleanCacheBack = false;
    boolean allowCleanFileFront = false;
    boolean allowCleanCacheFront = false;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public boolean isCleanFile() {
        return cleanFile;
    }

    public void setCleanFile(boolean cleanFile) {
        this.cleanFile = cleanFile;
    }

    public boolean isCleanCache() {
        return cleanCache;
    }

    public void setCleanCache(boolean cleanCache) {
        this.cleanCache = cleanCache;
    }

    public boolean isAllowCleanFileBack() {
        return allowCleanFileBack;
    }

    public void setAllowCleanFileBack(boolean allowCleanFileBack) {
        this.allowCleanFileBack = allowCleanFileBack;
    }

    public boolean isAllowCleanCacheBack() {
        return allowCleanCacheBack;
    }

    public void setAllowCleanCacheBack(boolean allowCleanCacheBack) {
        this.allowCleanCacheBack = allowCleanCacheBack;
    }

    public boolean isAllowCleanFileFront() {
        return allowCleanFileFront;
    }

    public void setAllowCleanFileFront(boolean allowCleanFileFront) {
        this.allowCleanFileFront = allowCleanFileFront;
    }

    public boolean isAllowCleanCacheFront() {
        return allowCleanCacheFront;
    }

    public void setAllowCleanCacheFront(boolean allowCleanCacheFront) {
        this.allowCleanCacheFront = allowCleanCacheFront;
    }
}
