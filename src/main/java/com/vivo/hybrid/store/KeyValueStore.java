/*
 * Declares a store that sets per-application values and answers key, version and code checks.
 */
package com.vivo.hybrid.store;

public interface KeyValueStore {
    void setValue(String applicationId , String key , Object o);
    boolean isEnabled(String key);
    boolean checkVersion(String applicationId , int major , int minor);
    boolean isValid(String key);
    int getCode(String s);
}
