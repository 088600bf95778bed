/*
 * Reports and sets whether a cache is available, and whether its update is in progress or has
 * finished.
 */
package org.brivirel.vcard.cache;

public interface CacheStatus {
    /**
     * 是否可用
     */
    boolean isAvailable();

    /**
     * 设置为可用或不可用
     *
     * @param available
     */
    boolean setAvailable(boolean available);

    /**
     * 是否正在更新
     */
    boolean isUpdating();

    /**
     * 更新是否完成
     */
    boolean isCompleted();
}
