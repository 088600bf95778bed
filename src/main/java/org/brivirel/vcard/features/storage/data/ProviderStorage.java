/*
 * Client side of a key-value store served by a content provider. Every operation packs its
 * arguments into a Bundle and calls ContentResolver.call with a method name ("get", "set",
 * "entries", "key", "length", "delete", "clear"), passing the stripped package name as the call
 * argument. It reads the reply under a key equal to that method name. A null reply maps to null,
 * false or 0.
 */
package org.brivirel.vcard.features.storage.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.brivirel.vcard.bridge.ApplicationContext;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.RuntimeEnvironment;

public class ProviderStorage {
    private ApplicationContext host;
    private String packageName;

    public ProviderStorage(ApplicationContext host) {
        this.host = host;
        this.packageName = host.getPackage();
    }

    public synchronized String getValue(String key) {
        Bundle arg = new Bundle();
        arg.putString("key", key);
        Bundle ret = callProvider("get", arg);
        // A missing key yields null from Bundle.getString, the same as a null reply.
        return ret != null ? ret.getString("get") : null;
    }

    public boolean setValue(String key, String value) {
        Bundle arg = new Bundle();
        arg.putString("key", key);
        arg.putString("value", value);
        Bundle ret = callProvider("set", arg);
        return ret != null ? ret.getBoolean("set") : false;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getEntries() {
        Bundle ret = callProvider("entries", null);
        // The provider must return a serializable Map under "entries"; anything else would fail
        // this cast with a ClassCastException.
        return ret != null ? (Map<String, String>) ret.getSerializable("entries") : null;
    }

    public String getKey(int index) {
        Bundle arg = new Bundle();
        arg.putInt("index", index);
        Bundle ret = callProvider("key", arg);
        return ret != null ? ret.getString("key") : null;
    }

    public int getLength() {
        Bundle ret = callProvider("length", null);
        // Returns 0 both when the store is empty and when the provider gives no reply, so callers
        // cannot tell the two apart.
        return ret != null ? ret.getInt("length") : 0;
    }

    public boolean removeValue(String key) {
        Bundle arg = new Bundle();
        arg.putString("key", key);
        Bundle ret = callProvider("delete", arg);
        return ret != null ? ret.getBoolean("delete") : false;
    }

    public boolean clear() {
        Bundle ret = callProvider("clear", null);
        return ret != null ? ret.getBoolean("clear") : false;
    }

    public ApplicationContext getHost() {
        return host;
    }

    /**
     * The authority comes from the StorageAuthority holder, so it is fixed by the first call in
     * the process; the package name is stripped of its card suffix before it is passed as the call
     * argument.
     */
    private Bundle callProvider(String method, Bundle arg) {
        return host.getContext().getContentResolver().call(
                StorageProvider.getContentUri(StorageAuthority.authority), method,
                PackageUtils2.stripCardSuffix(packageName), arg);
    }

    /**
     * Resolved once, on the first callProvider. The runtime package name is used, or the application
     * context's when that is null or empty. For example, "com.example.host" gives
     * "com.example.host.storage".
     */
    private static class StorageAuthority {
        static final String authority;

        static {
            String packageName = RuntimeEnvironment.getInstance().getPlatform();
            if (TextUtils.isEmpty(packageName)) {
                packageName = ApplicationDelegate.getInstance().getContext().getPackageName();
            }
            authority = packageName + ".storage";
        }
    }
}
