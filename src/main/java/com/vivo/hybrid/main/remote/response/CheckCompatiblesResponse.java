/*
 * Tells a remote caller which interfaces in a comma-separated list are supported, using the same
 * class-name test as the single-name check: the first character is upper-cased and "Response" is
 * appended. Names found are sent back with code 0, joined by commas in input order. An empty list
 * is answered with -501, and a list with no matches is answered with code 0 and a null message.
 * Entries are not trimmed or deduplicated: " cardStatistics" is looked up with its leading space
 * and fails, and "cardStatistics,cardStatistics" comes back with both entries. Names found are
 * cached on this instance.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.ArrayList;
import java.util.List;

public class CheckCompatiblesResponse extends Response {
    private static final String PACKAGE_RESPONSE_CLASS = "com.vivo.hybrid.main.remote.response.";
    private static final String SUFIX_RESPONSE_CLASS = "Response";
    private final List<String> mInterfaceHolders = new ArrayList<>();

    public CheckCompatiblesResponse(Context context, RemoteRequest request,
                                    ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void checkCompatibles(@RemoteParam(key = "interfaceList",
            paramType = 1) String interfaceList) {
        if (TextUtils.isEmpty(interfaceList)) {
            callback(-501, null);
            return;
        }
        // String.split drops trailing empty strings, and the isEmpty check skips empty entries in
        // the middle, so "a,,b," is tested as just "a" and "b".
        String[] array = interfaceList.split(",");
        List<String> results = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            if (!TextUtils.isEmpty(array[i]) && isCompatible(array[i])) {
                results.add(array[i]);
            }
        }
        // No match still counts as success here; only the empty-input case above gets -501.
        if (results.size() == 0) {
            callback(0, null);
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            stringBuilder.append(results.get(i));
            // The comma goes between entries only, so results ["a","b"] become "a,b".
            if (i != results.size() - 1) {
                stringBuilder.append(",");
            }
        }
        callback(0, stringBuilder.toString());
    }

    private boolean isCompatible(String interfaceName) {
        if (mInterfaceHolders.contains(interfaceName)) {
            return true;
        }

        if (isContainClass(interfaceName)) {
            mInterfaceHolders.add(interfaceName);
            return true;
        }
        return false;
    }

    private boolean isContainClass(String interfaceName) {
        // substring(0, 1) is safe here because checkCompatibles never passes an empty entry.
        String prefix = interfaceName.substring(0, 1);
        int middle = prefix.length();
        String sufix = interfaceName.length() > middle
                ? interfaceName.substring(middle, interfaceName.length()) : null;
        StringBuilder stringBuilder = new StringBuilder(PACKAGE_RESPONSE_CLASS);
        stringBuilder.append(prefix.toUpperCase());
        if (!TextUtils.isEmpty(sufix)) {
            stringBuilder.append(sufix);
        }
        stringBuilder.append(SUFIX_RESPONSE_CLASS);
        try {
            Class.forName(stringBuilder.toString());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
