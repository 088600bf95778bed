/*
 * Process-wide singleton map from string keys to arbitrary objects. The get and put methods
 * synchronize on the store, and get casts to whatever type the caller expects, so a type mismatch
 * fails only where the result is used.
 */
package org.brivirel.vcard.runtime;

import android.util.ArrayMap;

import java.util.Map;

public class SharedObjectStore {
    private Map<String, Object> store = new ArrayMap<>();

    private static class StoreHolder{
        private final static SharedObjectStore instance = new SharedObjectStore();
    }

    public static SharedObjectStore getInstance(){
        return StoreHolder.instance;
    }

    private SharedObjectStore(){

    }

    public synchronized <T> T get(String key){
        return (T) this.store.get(key);
    }

    public synchronized void put(String key, Object object){
        this.store.put(key, object);
    }
}
