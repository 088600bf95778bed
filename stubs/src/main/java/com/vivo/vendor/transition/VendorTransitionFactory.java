// Stand-in for com.vivo.vendor.transition.VendorTransitionFactory of the vendor video transition
// pack, which no registry serves. The pack is not here ("not supported"): there is no transition
// for any id (null).
package com.vivo.vendor.transition;

public class VendorTransitionFactory {

    public static <T> T create(String transitionId) {
        return null;
    }
}
