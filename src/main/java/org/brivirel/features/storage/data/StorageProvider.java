package org.brivirel.features.storage.data;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.brivirel.AbstractContentProvider;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.webviewfeature.data.internal.LocalStorage;
import org.brivirel.webviewfeature.data.internal.StorageManager;

/**
 * The apps' system.storage stores for the other processes (the card runtime's ProviderStorage):
 * call(method, package, extras) with method get, set, delete, clear, key, length or entries works
 * on the store of the package, and answers under the method's name. A caller isCallerAllowed
 * refuses gets null.
 */
public class StorageProvider extends AbstractContentProvider {

    /** Whether the calling process may use the stores: the platform's own uid. */
    protected boolean isCallerAllowed(Context context) {
        return Binder.getCallingUid() == Process.myUid();
    }

    @Override
    public Bundle doCall(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(arg) || !isCallerAllowed(getContext())) {
            return null;
        }
        LocalStorage storage = StorageManager.getInstance()
                .forRequest(new ApplicationContext(getContext(), arg));
        String key = extras == null ? null : extras.getString("key");
        Bundle result = new Bundle();
        switch (method) {
            case "get":
                result.putString(method, storage.get(key));
                break;
            case "set":
                result.putBoolean(method, storage.set(key, extras.getString("value")));
                break;
            case "delete":
                storage.delete(key);
                result.putBoolean(method, true);
                break;
            case "clear":
                storage.clear();
                result.putBoolean(method, true);
                break;
            case "key":
                List<String> keys = new ArrayList<>(storage.entries().keySet());
                Collections.sort(keys);
                int index = extras == null ? -1 : extras.getInt("index", -1);
                result.putString(method, index >= 0 && index < keys.size() ? keys.get(index) : null);
                break;
            case "length":
                result.putInt(method, storage.length());
                break;
            case "entries":
                result.putSerializable(method, new HashMap<>(storage.entries()));
                break;
            default:
                return null;
        }
        return result;
    }
}
