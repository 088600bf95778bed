// Stand-in for com.vivo.mobilead.id.union.IdUtil of the vendor's device-identifier (OAID/VAID) SDK,
// which no registry serves: no identifier service here, so every id is "" and the status says not
// supported.
package com.vivo.mobilead.id.union;

import android.content.Context;

public class IdUtil {
    private static final IdUtil INSTANCE = new IdUtil();

    public static IdUtil from() {
        return INSTANCE;
    }

    public void update(Context context) {
    }

    public String getOaid() {
        return "";
    }

    public String getVaid() {
        return "";
    }

    /** -1: the identifier service is not supported. */
    public int getOaidStatus() {
        return -1;
    }
}
