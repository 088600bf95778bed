/*
 * Keeps prepared NSR sessions grouped by key, with at most two keys and at most maxPerType
 * sessions per key. put evicts the oldest key and the oldest sessions to stay within those limits.
 * trimTo drops and removes every key that no valid preload item backs, and clearAll drops every
 * session and empties the map. The LinkedHashMap keeps insertion order, which makes its first
 * entry the oldest key.
 */
package com.vivo.i.nsr;

import android.text.TextUtils;

import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.i.model.PreloadItem;
import com.vivo.turbo.util.NsrLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class NsrCache<T extends CommonWebView> {

    // key 是类型 现在就是一个url
    protected final LinkedHashMap<String, ArrayList<NsrSession<T>>> typeMap = new LinkedHashMap<>();

    /**
     * Returns false and stores nothing for an empty key or a null session.
     */
    protected synchronized boolean put(String key, NsrSession<T> value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (value == null) {
            return false;
        }
        ArrayList<NsrSession<T>> list = typeMap.get(key);
        if (list == null) {
            // 新增key时，类型数达到上限则移除最早加入的类型
            while (typeMap.size() >= 2) {
                Iterator<Entry<String, ArrayList<NsrSession<T>>>> iterator = typeMap
                    .entrySet().iterator();
                Entry<String, ArrayList<NsrSession<T>>> entry = iterator.next();
                String rk = entry.getKey();
                ArrayList<NsrSession<T>> remove = typeMap.remove(rk);
                if (remove != null) {
                    if (NsrConfiguration.getInstance().isDebug()) {
                        NsrLog.debug("TurboNsrCache",
                            "nsr type map overflow remove ：" + rk);
                    } else {
                        NsrLog.debug("TurboNsrCache", "nsr type map overflow ");
                    }

                }
            }
            list = new ArrayList<>();
        }
        // Index 0 is the oldest session in the list. With maxPerType 1, a new session for a key
        // replaces the one already there.
        while (list.size() >= NsrConfiguration.getInstance().maxPerType) {
            NsrSession<T> remove = list.remove(0);
            NsrLog.debug("TurboNsrCache",
                "nsr type list overflow remove 【" + remove.hashCode() + "]");
        }
        list.add(value);
        // Needed for a new list; for an existing key it stores the same list again.
        typeMap.put(key, list);
        if (NsrConfiguration.getInstance().isDebug()) {
            NsrLog.debug("TurboNsrCache",
                "nsr " + value.hashCode() + " save in cache " + key + " size "
                    + list.size());
        } else {
            NsrLog.debug("TurboNsrCache",
                "nsr " + value.hashCode() + " save in cache");
        }
        return true;
    }

    /**
     * Returns the live list, not a copy, or null for an empty or unknown key.
     */
    protected ArrayList<NsrSession<T>> get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return typeMap.get(key);
    }

    protected void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        typeMap.remove(key);
    }

    /**
     * Each session is dropped before the map is cleared.
     */
    protected void clearAll() {
        NsrLog.debug("TurboNsrCache", "nsr cache clear");
        Set<String> strings = typeMap.keySet();
        for (String key : strings) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            ArrayList<NsrSession<T>> nsrSessions = typeMap.get(key);
            if (nsrSessions != null) {
                for (NsrSession<T> nsrSession : nsrSessions) {
                    nsrSession.drop();
                }
            }
        }
        typeMap.clear();
    }

    /**
     * Example: with keys A and B and a list holding only a valid item whose URL is A, B's sessions
     * are dropped and B is removed. Null or invalid items protect no key. Removal goes through the
     * iterator, so the map can change during the loop.
     */
    protected void trimTo(List<PreloadItem> list) {
        Iterator<Entry<String, ArrayList<NsrSession<T>>>> iterator = typeMap.entrySet()
            .iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<NsrSession<T>>> tmp = iterator.next();
            boolean need = true;
            for (PreloadItem item : list) {
                if (item != null && item.isValid() && item.url
                    .equals(tmp.getKey())) {
                    need = false;
                    break;
                }
            }
            if (need) {
                ArrayList<NsrSession<T>> value = tmp.getValue();
                if (value != null) {
                    for (NsrSession<T> nsrSession : value) {
                        nsrSession.drop();
                    }
                }
                iterator.remove();
            }
        }

    }

    /**
     * Logs one line per key, listing each session's hash and state; does nothing outside debug
     * mode.
     */
    public void printCache() {
        // 非debug模式不打印
        if (!NsrConfiguration.getInstance().isDebug()) {
            return;
        }
        for (Entry<String, ArrayList<NsrSession<T>>> entry : typeMap.entrySet()) {
            ArrayList<NsrSession<T>> list = typeMap.get(entry.getKey());
            if (list != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("nsr cache print ");
                sb.append("[type = " + entry.getKey() + "] ");
                sb.append("[total " + list.size() + "] ");
                for (NsrSession<T> session : list) {
                    sb.append("[").append(session.hashCode()).append(" status ")
                        .append(session.getState()).append("] ");
                }
                NsrLog.info("TurboNsrCache", sb.toString());
            }
        }

    }
}
