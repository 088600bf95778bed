// Stand-in for com.vivo.ic.multiwebview.NotCompatiblityHandler of the vendor web view SDK: told when
// the page calls a bridge method no handler serves.
package com.vivo.ic.multiwebview;

public interface NotCompatiblityHandler {

    void catchNotCompatiblityByLocal(String jsb, Exception e);

    void catchNotCompatiblityByWeb(String jsb, String jsResponseCallback);
}
