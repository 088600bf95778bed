package org.dornetor.statistics;

import java.util.Map;

/**
 * Holds statistics params. getParams looks them up by token, while getParam looks up a single
 * value by key.
 */
public interface ParamsStore {
    /**
     * Returns the params associated with the given token.
     */
    Map<String, String> getParams(String token);

    /**
     * Put params in the store.
     */
    void putParams(Map<String, String> params);

    /**
     * Returns the param value of the given key.
     *
     * @param key   the key to find the param.
     */
    String getParam(String key);

    /**
     * clear all data
     */
    void clear();
}
