// Stand-in for com.vivo.v5.webkit.GeolocationPermissions of the vendor V5 web view kernel (not present here).
package com.vivo.v5.webkit;

public class GeolocationPermissions {

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
