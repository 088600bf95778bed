// Stand-in for com.vivo.ic.webkit.GeolocationPermissions of the vendor web view SDK.
package com.vivo.ic.webkit;

public class GeolocationPermissions {

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
