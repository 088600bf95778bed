/*
 * Process-wide key-to-object map, created lazily by the holder class, with each get and put locked
 * on the instance.
 */
package com.vivo.hybrid.game.inspector;

import android.util.ArrayMap;

import java.util.Map;

public class SharedObjectStore {

    private Map<String, Object> store = new ArrayMap<>();

    public static SharedObjectStore getInstance(){
        return SharedObjectStore.SingletonHolder.INSTANCE;
    }

    private SharedObjectStore(){
    }

    public synchronized  <T> T get(String key){
        // Unchecked cast, so a wrong T fails only where the caller uses the value.
        return (T )store.get(key);
    }

    public synchronized void put(String key, Object value){
        store.put(key, value);
    }

    private static class SingletonHolder {
        private static final SharedObjectStore INSTANCE = new SharedObjectStore();
    }
}
