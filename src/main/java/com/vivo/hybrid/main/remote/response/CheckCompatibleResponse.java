/*
 * Tells a remote caller whether a named interface is supported by looking for a matching class in
 * this response package. The name becomes a class name by upper-casing its first character and
 * appending "Response", so "cardStatistics" is looked up as
 * com.vivo.hybrid.main.remote.response.CardStatisticsResponse. An empty name is answered with
 * -501. Otherwise the caller gets code 0 with the text "true" or "false".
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

public class CheckCompatibleResponse extends Response {
    private static final String PACKAGE_RESPONSE_CLASS = "com.vivo.hybrid.main.remote.response.";
    private static final String SUFIX_RESPONSE_CLASS = "Response";
    /**
     * A per-instance cache that only stores names that were found, so a miss is looked up again on
     * every call.
     */
    private final List<String> mInterfaceHolders = new ArrayList<>();

    public CheckCompatibleResponse(Context context, RemoteRequest request,
                                   ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void checkCompatible(@RemoteParam(key = "interfaceName",
            paramType = 1) String interfaceName) {
        if (TextUtils.isEmpty(interfaceName)) {
            callback(-501, null);
            return;
        }
        if (isCompatible(interfaceName)) {
            callback(0, "true");
        } else {
            callback(0, "false");
        }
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
        // Only the first character is upper-cased, in the default locale. For "a", prefix is "a"
        // and sufix is null, giving ...response.AResponse.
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
            // The one-argument Class.forName also initializes a class that it finds, which runs
            // its static initializers.
            Class.forName(stringBuilder.toString());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
